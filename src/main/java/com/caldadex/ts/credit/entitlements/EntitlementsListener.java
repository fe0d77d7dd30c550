/*
 * A callback run, with no arguments, when permissions change.
 */
package com.caldadex.ts.credit.entitlements;

public interface EntitlementsListener {
    void permissionsChanged();
}
