/*
 * Lists the possible results of a permission check. Each pairs a granted flag with a text
 * description that repeats the constant's name.
 */
package com.caldadex.ts.credit.entitlements;

public enum Permission {
    /**
     * Granted is the only constant whose flag is true. Every other constant names a reason for
     * refusal, so callers can test granted() rather than comparing against Granted.
     */
    Granted(true, "Granted"),
    NotEntitled(false, "NotEntitled"),
    InsufficientInteractiveAccess(false, "InsufficientInteractiveAccess"),
    NotRitEntitled(false, "NotRitEntitled"),
    RestrictedByProfile(false, "RestrictedByProfile"),
    RestrictedByProfileJurisdictionIssue(false, "RestrictedByProfileJurisdictionIssue"),
    NotClearingVenueEntitled(false, "NotClearingVenueEntitled"),
    UnknownAction(false, "UnknownAction"),
    UnknownProductView(false, "UnknownProductView"),
    UnknownTrader(false, "UnknownTrader");

    Permission(boolean granted, String description) {
        this.granted = granted;
        this.description = description;
    }

    public boolean granted() {
        return granted;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Both fields are set once, in the constructor, and no method changes them afterwards.
     */
    private boolean granted;
    private String description;
}
