package com.caldadex.fmk.realtime.proxies.https;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Calls {@code BrowserIntegrator} through reflection, so that nothing fails when
 * it or the JRE deploy classes are not available.
 */
public class SafeBrowserIntegrator {

    protected final static Logger logger__ = LoggerFactory.getLogger(SafeBrowserIntegrator.class);

    /**
     * Written in the static initializer and under the lock in integrateWithBrowser. isAccessible()
     * reads it without the lock.
     */
    private static boolean isAccessible__;
    private static Method integrateWithBrowserMethod__;

    static {
        // Must run first, because isAccessible__ stays false unless the deploy classes are found.
        checkJreJars();
        if (isAccessible__) {
            try {
                logger__.info("attempting to integrate with browser");
                // BrowserIntegrator is looked up by name and called through reflection.
                Class<?> browserIntegrator = Class.forName("com.caldadex.fmk.realtime.proxies.https.BrowserIntegrator");
                // Looked up by name so this class still loads when BrowserIntegrator cannot. Any
                // failure here turns integration off for good.
                integrateWithBrowserMethod__ = browserIntegrator.getMethod("integrateWithBrowser", boolean.class);
            } catch (Throwable t) {
                logger__.warn("Proxies will not be supported", t);
                isAccessible__ = false;
            }

        }
    }

    /** Whether {@code BrowserIntegrator} could be accessed from this library.
     */
    public static boolean isAccessible() {
        return isAccessible__;
    }

    /** Calls {@code BrowserIntegrator#integrateWithBrowser(boolean)}. If the former
     * is not accessible, then nothing is performed.
     */
    public static synchronized void integrateWithBrowser(boolean useProxy) {
        // After one failed call sets the flag to false, every later call does nothing; there is no
        // retry.
        if (!isAccessible__) return;
        try {
            logger__.info("Trying to integrate with the browser");
            // null receiver because the target is static. useProxy is boxed into a Boolean
            // argument.
            integrateWithBrowserMethod__.invoke(null, useProxy);
            logger__.info("Done trying to integrate with the browser");
        } catch (Throwable t) {
            logger__.error("Hack for packages failed", t);
            isAccessible__ = false;
        }
    }

    /**
     * Only checks that ServiceManager can be loaded. Any Throwable, such as a linkage error, also
     * leaves isAccessible__ false.
     */
    private static void checkJreJars() {
        try {
            Class.forName("com.sun.deploy.services.ServiceManager");
            isAccessible__ = true;
        } catch (ClassNotFoundException e) {
            logger__.warn(
                    "deploy.jar and/or plugin.jar are not present in the classpath, " + "JRE-provided proxies"
                            + " will not be supported");
        } catch (Throwable t) {
            logger__.warn(
                    "failed to test if deploy.jar and/or plugin.jar are present in the classpath. " + "JRE-provided proxies"
                            + " will not be supported",
                    t);
        }
    }
}
