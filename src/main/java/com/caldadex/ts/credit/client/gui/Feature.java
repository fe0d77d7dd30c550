/*
 * Declares a single accessor that returns an integer feature id.
 */
package com.caldadex.ts.credit.client.gui;

public interface Feature {
    int getFeatureId();
}
