/*
 * Declares a manager for ClientPreferences, built on TxTreeManager, that hands out ClientPA
 * objects for read-only use or for checkout followed by checkin or revert. It also offers tree
 * deltas, default price-filter ids per blotter type, persistence tasks run before logout, and
 * batched updates through UpdateJob.
 */
package com.caldadex.ts.credit.client.forestry;

import com.caldadex.fmk.forestry.slave.TxTreeManager;
import com.caldadex.fmk.forestry.tree.TreeDelta;
import com.caldadex.ts.credit.data.preferences.ClientPA;
import com.caldadex.ts.credit.data.preferences.ClientPreferences;

import java.util.Observer;

public interface ClientPreferencesManager extends TxTreeManager<ClientPreferences> {

    
    /**
     * All three hooks default to doing nothing, so a job overrides only the ones it needs.
     */
    abstract class UpdateJob {
        public void preUpdate() { } // optional
        public void update(ClientPA cpa) { } // optional
        public void postUpdate() { } // optional
    }
    
    ClientPA getReadOnlyCPA ();
    ClientPA getReadOnlyCPA (boolean allowBlank);
    
    ClientPA checkoutWithCPA ();
    void checkinWithCPA (ClientPA cpa);
    void revertWithCPA (ClientPA cpa);

    TreeDelta getDelta (ClientPA cpa);
    
    int getDefaultPriceFilterId(int blotterTypeId);
    
    void addPersistTaskBeforeLogout(Observer persister);    
    void persistStateBeforeLogout();
    
    void resetToDefaultForLiveTradeDialog ();
    
    
    
    void update(UpdateJob updateJob);
}
