package com.caldadex.ts.credit.client.autodeploy.common;

import com.caldadex.ts.credit.autodeploy.BootstrapSharedConsts;

import java.awt.Frame;

import org.slf4j.LoggerFactory;

/**
 * Definitions and helpers shared between the bootstrapper and the bootstrap client.
 */
public class BootstrapClientSharedConsts implements BootstrapSharedConsts {

    /**
     * Name of the fake login frame created by the bootstrapper.
     */
    public static final String FAKE_DIALOG_NAME = "Phase1LoginFrameHandle";

    /**
     *
     * @return the fake login dialog if it was found, null otherwise.
     */
    public static Frame findFakeLoginDialog() {
        Frame[] frames = Frame.getFrames();
        // Matches by name among every frame the application knows of, and returns the first match.
        for (Frame frame : frames) {
            if (FAKE_DIALOG_NAME.equals(frame.getName())) {
                return frame;
            }
        }
        return null;
    }

    /**
     * Hides and disposes of the fake login frame, if there is one.
     */
    public static void disposeOfFakeLoginFrameIfExists() {
        try {
            // Look the fake frame up by name rather than relying on a saved handle.
            Frame loginFrame = BootstrapClientSharedConsts.findFakeLoginDialog();
            if (loginFrame != null) {
                // The frame is hidden before it is disposed. Any exception is logged without its
                // stack trace and not rethrown, so callers can invoke this unconditionally.
                loginFrame.setVisible(false);
                loginFrame.dispose();
            }
        } catch (Exception e) {
            LoggerFactory.getLogger(BootstrapClientSharedConsts.class).warn("Problem while disposing of Phase1LoginFrameHandle window");
        }
    }

    /**
     * Property set to the real version of the client.
     */
    public static final String REAL_CLIENT_VERSION_PROPERTY = "client.version.real";

    /**
     * Sets the given version as the "real client version" system property. Unless the "version" system property is
     * "ignore", the "version" property is also replaced by the given version when it is not null.
     *
     * @param realVer the real client version, trad or base.
     */
    public static void applyRealClientVersionFromConfig(String realVer) {
        // An unset "version" property defaults to "unknown" here, so it is overwritten. Only the
        // value "ignore" keeps it. A null realVer changes neither property.
        if (!"ignore".equals(System.getProperty("version", "unknown")) && realVer != null) {
            System.setProperty("version", realVer);
        }
        if (realVer != null) {
            System.setProperty(REAL_CLIENT_VERSION_PROPERTY, realVer);
        }
    }


    public static final String BOOTSTRAPPER_VERSION_PROPERTY = "bootstrapper.version";

    /**
     * Saves the given version in the preferences.
     */
    public static void storeRealClientVersionToPrefs(CreditLoginAndConnectionSettings prefs, String version) {
        prefs.setProperty("gui.credit.bootstrapper.app.version", version);
    }


    /**
     * Missing or blank values read as null. Others come back trimmed, so " 1.2 " gives "1.2".
     */
    public static String readRealClientVersionFromPrefs(CreditLoginAndConnectionSettings prefs) {
        String v = prefs.getProperty("gui.credit.bootstrapper.app.version");
        if (v == null) {
            return null;
        } else {
            if (v.trim().length() == 0) {
                return null;
            } else {
                return v.trim();
            }
        }
    }

}
