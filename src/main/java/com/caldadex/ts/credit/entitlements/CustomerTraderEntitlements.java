/*
 * Looks up the sales trader code for a given interest.
 */
package com.caldadex.ts.credit.entitlements;

import com.caldadex.ts.credit.data.market.Interest;

public interface CustomerTraderEntitlements {
    String getSalesTrader(Interest interest);
}
