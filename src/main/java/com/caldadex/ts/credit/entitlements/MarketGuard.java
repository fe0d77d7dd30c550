/*
 * Decides whether a viewing user may take an Action on trader-related data, on one side of a
 * trade, or on a session order. Each check receives the user and the Action. The trade check also
 * takes a Side, which can be buy, sell or any. ASLEEP returns true from all three checks, so using
 * it turns enforcement off. There are four actions: updating, viewing, and acting as initiator or
 * aggressor.
 */
package com.caldadex.ts.credit.entitlements;

import com.caldadex.ts.credit.data.market.SessionOrder;
import com.caldadex.ts.credit.data.market.Trade;
import com.caldadex.ts.credit.data.market.TraderRelated;

public interface MarketGuard {

    enum Action {
        UPDATE, VIEW,
        ACT_AS_INITIATOR,
        ACT_AS_AGGRESSOR
    }

    enum Side {
        BUY, SELL, ANY
    }

    boolean isPermitted(String viewingUser, Action action, TraderRelated traderRelated);

    boolean isPermitted(String viewingUser, Action action, Trade trade, Side side);

    boolean isPermitted(String viewingUser, Action action, SessionOrder sessionOrder);

    /**
     * Permits any action in any situation
     */
    MarketGuard ASLEEP = new MarketGuard() {
        @Override
        public boolean isPermitted(final String viewingUser, final Action action, final TraderRelated traderRelated) {
            return true;
        }

        @Override
        public boolean isPermitted(final String viewingUser, final Action action, final Trade trade, final Side side) {
            return true;
        }

        @Override
        public boolean isPermitted(final String viewingUser, final Action action, final SessionOrder sessionOrder) {
            return true;
        }
    };

}
