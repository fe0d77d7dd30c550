package com.caldadex.ts.credit.client.autodeploy.common;

import com.caldadex.fmk.autodeploy.bootstrap.common.FileSource;

/**
 * Logic to determine the appropriate folder name for the trad or base clients' versions of the bootstrapper given
 * the file system configuration they are presented.
 * <p>
 * In particular, we are striving to support the use case where the same local file system may be used to load different
 * copies or variations of a specific Credit Andromeda client at the same time.  This allows for one user to run an
 * older client from the original installer/download option and another user to concurrently run the latest client from
 * it's associated latest bootstrapper while sharing the same backend database.
 */
public class BaseFolderHelper {

    public static void setDefaultBootstrapPathSuffixForBase() {
        setDefaultBootstrapPathSuffix("base");
    }

    /**
     * userCode must not be null, because it goes straight to replaceAll.
     */
    public static void setDefaultBootstrapPathSuffixForUser(String userCode) {
        setDefaultBootstrapPathSuffix(determineUserBasedPrefix(userCode));
    }

    private static void setDefaultBootstrapPathSuffix(String suffix) {
        FileSource.setDefaultSuffix(suffix);
    }

    /**
     * "u." followed by the user code made into a legal filename, so that different users do not interfere
     */
    public static String determineUserBasedPrefix(String currentUserCode) {
        return "u." + makeIntoALegalFilename(currentUserCode);
    }

    private static String makeIntoALegalFilename(String in) {
        // Each run of characters other than ASCII letters, digits, underscore, dot or hyphen
        // becomes one dot. For example, "J Smith/01" gives "J.Smith.01", and the prefix becomes
        // "u.J.Smith.01".
        final String s = in.replaceAll("[^\\w\\.\\-]+", ".");
        // An input made only of such characters, such as "  ", collapses to "." and is mapped to
        // "", leaving the prefix "u.".
        if (".".equals(s)) return "";
        return s;
    }
}
