/*
 * Static holders that let phase 0 record that it ran and pass key/value data on to later bootstrap
 * phases. The flag and the map are static, so they are shared by all code that uses this same
 * loaded class.
 */
package com.caldadex.fmk.autodeploy.bootstrap.phase0;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Utility for descendants to analyze where their ancestors come from.
 *
 */
public final class OriginsExposer {

    //known well-files names and properties
    public static final String HOME_PATH = "homePath";

    public static final String AUTOUPDATER_PATH_SUFFIX = "autoupdaterPathSuffix";

    public static final String STAGE_PATH = "stagePath";

    public static final String CACHE_PATH = "cachePath";

    /**
     * Only setPhase0Happened sets this, and StrippedDownLauncher calls it just before it starts
     * phase 1.
     */
    private static boolean phase0happened = false;

    /**
     * A plain HashMap, so putting a duplicate key replaces the earlier value. getDataFromAncestors
     * wraps it in a read-only view that still shows later puts.
     */
    private static Map<String, Object> passDownParams = new HashMap<>();

    public static boolean hasPhase0Happened() {
        return phase0happened || hasDevelopmentOverride();
    }

    /**
     * Any value for the property counts, even an empty one, because only its presence is checked.
     */
    public static boolean hasDevelopmentOverride() {
        return System.getProperty("bootstrapper.phase0") != null;
    }

    public static Map<String, Object> getDataFromAncestors() {
        return Collections.unmodifiableMap(passDownParams);
    }

    protected static void setPhase0Happened() {
        OriginsExposer.phase0happened = true;
    }

    public static void leaveDataForDescendants(String key, Object value) {
        passDownParams.put(key, value);
    }
}
