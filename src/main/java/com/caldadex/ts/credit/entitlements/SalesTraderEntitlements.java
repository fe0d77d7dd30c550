package com.caldadex.ts.credit.entitlements;

import java.util.Set;

/**
 * Entitlements of a sales trader who may act on behalf of customer traders.
 */
public interface SalesTraderEntitlements {
    /**
     * Returns customer trader codes that can be acted on-behalf of by a sales trader
     *
     * @return set of customer trader codes
     */
    Set<String> getCustomerTraders();
}
