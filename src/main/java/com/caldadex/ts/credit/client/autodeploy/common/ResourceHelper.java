/*
 * Collects the key names used to read bootstrapper settings, split into system property keys and
 * configuration property keys, and converts proxy types to and from their stored string form.
 * proxyValueOf accepts only the numbers 0, 1 and 2, while formatProxy writes the enum ordinal.
 */
package com.caldadex.ts.credit.client.autodeploy.common;

import com.caldadex.fmk.messaging.jms.client.ProxyType;

public class ResourceHelper {
    public static final String HELP_FILE_NAME = "resource.help.properties";
    
    /**
     * Keys looked up as system properties; interface fields are implicitly public static final
     * constants.
     */
    public interface SystemPropertyKey {
        String BOOTSTRAPPER_LAUNCH_USERNAME = "credit.bootstrapper.launch.user";
        String BOOTSTRAPPER_LAUNCH_MANUAL = "credit.bootstrapper.launch.manual";
        String BOOTSTRAPPER_LAUNCH_PASSWORD = "credit.bootstrapper.launch.password";
        String BOOTSTRAPPER_LAUNCH_THEME = "theme";
        String DOWNLOAD_TIMEOUT_PROPERTY = "bootstrapper.jms.timeout";
        String RELAUNCH_PATH_PROPERTY = "bootsrapper.relaunch.executable";
        String RELAUNCH_PATH_INSTALL4J_PROPERTY = "exe4j.moduleName";
        String INSTALL4J_PACKAGE_VERSION_PROPERTY = "package.type.version";
    }
    
    /**
     * Keys for configuration properties; USER_MANUAL_LOGIN uses the same key string as
     * SystemPropertyKey.BOOTSTRAPPER_LAUNCH_MANUAL.
     */
    public interface PropertyKey {
        String LAST_LOGIN_USER_NAME = "LAST_LOGIN_USER_NAME";
        String USER_MANUAL_LOGIN = "credit.bootstrapper.launch.manual";
        String AUTOLOGIN_PASSWORD = "connection.password";
        String PROXY_AUTHENTICATION_USER = "connection.proxyauth.user";
        String PROXY_AUTHENTICATION_PASSWORD = "connection.proxyauth.password";
        String JMS_MODE_PROP = "gfi.credit.conn.jms.mode";
        String JMS_HOST_PROP = "gfi.credit.conn.jms.host";
        String JMS_OVERRIDE_PROP = "gfi.credit.conn.jms.override";
        String PROXY_TYPE_PROP = "gfi.credit.conn.proxy.type";
        String PROXY_HOST_PROP = "gfi.credit.conn.proxy.host";
        String PROXY_PORT_PROP = "gfi.credit.conn.proxy.port";
        String FAKE_VERSION_PROP = "gui.credit.bootstrapper.app.version";
        String BOOTSTRAPPER_FAILOVER_MODE = "gui.credit.bootstrapper.failover.on";
        /**
         * Read by LogonStrategyFactory.detectClassName to pick the LogonStrategy implementation
         * class.
         */
        String BOOTSTRAPPER_LOGON_STRATEGY_CLASS_NAME = "bootstrapper.logonstrategy.class";
        String BOOTSTRAPPER_STRONG_AUTHENTICATION_PROPERTY = "bootstrapper.authentication.strong";
        String BOOTSTRAPPER_SKIP_DOWNLOAD_CHECK = "gui.credit.bootstrapper.skipdownloadcheck";
        String BOOTSTRAPPER_DOWNLOAD_CHECK_THRESHOLD = "gui.credit.bootstrapper.downloadthreshold";
        String LOGIN_UI_VERSION_HIDE_PROPERTY = "login.ui.version.hide";
        String WINDOWS_AUTOLAUNCH_REG_KEY_NAME_PROPERTY = "windows.autolaunch.registry.keyname";
        String WRAPPED_TABLE_DEBUG_MODE = "wrappedTable.debug";
        String BAS_OVERRIDE_PROP = "gfi.credit.bas.override";
        String BAS_OVERRIDE_URL = "gfi.credit.bas.url";
        String RATES_PAC_ENABLED_PROP = "gfi.credit.rates.pac.enabled";
        String RATES_PAC_URL = "gfi.credit.rates.pac.url";
    }
    
    /**
     * Maps 0 to DEFAULT, 1 to NONE and 2 to CUSTOM; null, any other number such as "7" and
     * unparsable text such as "abc" all give DEFAULT, so the method never throws.
     */
    public static ProxyType proxyValueOf(String value) {
        if (value == null) {
            return ProxyType.DEFAULT;
        }
        try {
            int type = Integer.parseInt(value);
            switch (type) {
                case 0:
                    return ProxyType.DEFAULT;
                case 1:
                    return ProxyType.NONE;
                case 2:
                    return ProxyType.CUSTOM;
            }
        }
        catch (Throwable e) {
            // unparsable value falls back to the default proxy type
        }
        return ProxyType.DEFAULT;
    }
    
    /**
     * Writes the enum ordinal, so the result round-trips through proxyValueOf only while the
     * ordinals of DEFAULT, NONE and CUSTOM are 0, 1 and 2; a null type throws
     * NullPointerException.
     */
    public static String formatProxy(ProxyType type) {
        return String.valueOf(type.ordinal());
    }
}
