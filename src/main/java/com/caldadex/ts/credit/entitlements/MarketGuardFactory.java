/*
 * Builds a MarketGuard matching the requested Type, such as ASLEEP.
 */
package com.caldadex.ts.credit.entitlements;

public interface MarketGuardFactory {

    MarketGuard create(Type type);

    enum Type {
        STRICT, GROUP, SITE, GROUP_OR_SITE, ASLEEP;
    }

}
