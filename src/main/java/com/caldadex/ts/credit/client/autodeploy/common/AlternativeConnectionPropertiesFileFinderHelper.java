/*
 * Looks for a named file in sibling folders of a home directory. It tries each comma-separated
 * folder name in order and returns the first match that exists and is not a directory, or null if
 * there is none.
 */
package com.caldadex.ts.credit.client.autodeploy.common;

import java.io.File;

/**
 * Brute force methods for getting a filename from a list.
 *
 * The list is a comma separated string, by default read from the "config.alternate.paths" property.
 */
public class AlternativeConnectionPropertiesFileFinderHelper {

    protected static final String ALT_CONFIG_NAMES_PROP = "config.alternate.paths";

    protected String[] alternateConfigurationNames;

    public AlternativeConnectionPropertiesFileFinderHelper() {
        this(ClientResourceManager.getInstance().getProperty(ALT_CONFIG_NAMES_PROP));
    }

    public AlternativeConnectionPropertiesFileFinderHelper(String alternateConfigurationNames) {
        // A null list gives no folders, so lookup returns null. Names are split on commas without
        // trimming, so "a, b" makes " b", with its leading space, a folder name.
        this.alternateConfigurationNames = alternateConfigurationNames != null
                ? alternateConfigurationNames.split(",")
                : new String[0];
    }

    public File lookup(String homeDir, String fileToFind) {
        File result = null;
        // The loop stops at the first folder that yields a file.
        for (int i = 0; i < alternateConfigurationNames.length && result == null; i++) {
            result = testName(homeDir, alternateConfigurationNames[i], fileToFind);
        }
        return result;
    }

    private File testName(String homeFolder, String element, String name) {
        // The path climbs one level above homeDir. For example, "/opt/app/home", "alt" and
        // "x.properties" give "/opt/app/home/../alt/x.properties".
        File f = new File(homeFolder + File.separator + ".." + File.separator + element + File.separator + name);
        if (f.exists() && (! f.isDirectory())) return f;
        return null;
    }
}
