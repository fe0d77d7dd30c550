/*
 * Turns a configured class name into a LogonStrategy. detectClassName reads the name from the
 * bootstrapper.logonstrategy.class property, the constructor resolves the class and its settings
 * constructor once, and createLogonStrategy builds a fresh instance on each call. Every failure is
 * logged and ends in the shared null strategy instead of an exception, so createLogonStrategy
 * never returns null.
 */
package com.caldadex.ts.credit.client.autodeploy.common;

import com.caldadex.core.msg.MsgCode;
import com.caldadex.fmk.autodeploy.bootstrap.common.AbstractFileSource;
import com.caldadex.fmk.autodeploy.bootstrap.common.LoginAndConnectionSettings;
import com.caldadex.fmk.autodeploy.bootstrap.phase1.Downloader;
import com.caldadex.fmk.autodeploy.bootstrap.phase1.PrepackedSnapshot;

import java.lang.reflect.Constructor;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Creates the configured LogonStrategy implementation, whose class name is given by the
 * property bootstrapper.logonstrategy.class. The class must offer a public constructor taking
 * LoginAndConnectionSettings. If it cannot be loaded or instantiated, a null strategy is returned
 * that rejects all operations.
 */
public class LogonStrategyFactory {
    private final Logger logger = LogManager.getLogger(getClass());
    /**
     * Kept only to name the class when instantiation fails; it is null exactly when constructor is
     * null.
     */
    private final Class<? extends LogonStrategy> clazz;
    private final Constructor<? extends LogonStrategy> constructor;

    @SuppressWarnings("unchecked")
    public LogonStrategyFactory(String className) {
        Class<? extends LogonStrategy> cl;
        Constructor<? extends LogonStrategy> cr;
        try {
            // The cast is unchecked, so a class that does not implement LogonStrategy passes here;
            // the mismatch surfaces as a ClassCastException inside createLogonStrategy's try block
            // and yields the null strategy.
            cl = (Class<? extends LogonStrategy>) Class.forName(className);
            cr = cl.getConstructor(LoginAndConnectionSettings.class);
        } catch (Exception e) {
            logger.warn("Configuration failure: class " + className + " is not a valid LogonStrategy impl", e);
            cl = null;
            cr = null;
        }
        this.clazz = cl;
        this.constructor = cr;
    }

    public LogonStrategy createLogonStrategy(final LoginAndConnectionSettings overrideConnectionSettings) {
        // Each call creates a new instance; exceptions thrown by the strategy's own constructor
        // arrive wrapped and are caught below.
        if (constructor != null) {
            try {
                return constructor.newInstance(overrideConnectionSettings);
            } catch (Exception e) {
                logger.warn("Failed to instantiate " + clazz.getSimpleName(), e);
            }
        }
        return NULL_LOGON_STRATEGY;
    }

    public static String detectClassName(final LoginAndConnectionSettings connectionSettings) {
        return ClientResourceManager.getInstance().getPropertyFormOneOf3Sources(connectionSettings,
                ResourceHelper.PropertyKey.BOOTSTRAPPER_LOGON_STRATEGY_CLASS_NAME);
    }

    /**
     * Every method throws UnsupportedOperationException except disambiguateError, which returns
     * BOOTSTRAPPER_ERR_CONFIG_2 whatever throwable it is given.
     */
    private static final LogonStrategy NULL_LOGON_STRATEGY = new LogonStrategy() {
        @Override
        public void init() throws Exception {
            throw new UnsupportedOperationException();
        }

        @Override
        public void cleanup() {
            throw new UnsupportedOperationException();
        }

        @Override
        public AutoDeployLoginHelper.Result sendLogonRequest(final String username, final String password, final String bootstrapperVersion,
                                                             final boolean autoLogin, final String relaunchLatencyToReport, final boolean manualClicked) throws Exception {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean sendLogoutRequest(String bootstrapVersion) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Downloader createDownloader(final AbstractFileSource destination, final PrepackedSnapshot prepackedSnapshot,
                                           final String cleanedUserLoginName, final String bootstrapVersion) {
            throw new UnsupportedOperationException();
        }

        @Override
        public MsgCode disambiguateError(final Throwable e) {
            return MsgCode.BOOTSTRAPPER_ERR_CONFIG_2;
        }
    };
}
