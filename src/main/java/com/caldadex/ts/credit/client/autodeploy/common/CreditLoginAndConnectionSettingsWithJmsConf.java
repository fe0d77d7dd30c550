package com.caldadex.ts.credit.client.autodeploy.common;

import com.caldadex.ana.utils.collections.JrCollections;
import com.caldadex.fmk.messaging.jms.client.JMSConfig;
import com.caldadex.fmk.messaging.jms.client.JMSConfigSource;
import com.caldadex.fmk.messaging.jms.client.ProxyConfigurator15;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.LoggerFactory;

/**
 * Extension of <code>CreditLoginAndConnectionSettings</code> that loads "feeds" - physical connection configurations.
 *
 */
public class CreditLoginAndConnectionSettingsWithJmsConf extends CreditLoginAndConnectionSettings implements JMSConfigSource {

    public static final String AUTO_MODE = "auto";
    private static final String DEFAULT_PROXY = "default";
    public static final String NEW_JMS_MODE_PROP = "gfi.credit.conn.jms.mode.new";

    /**
     * Insertion order matters. The first configured feed is the default feed, the display fallback
     * and the first entry tried in loop mode.
     */
    protected Map<String, JMSConfig> feedConfigs_ = new LinkedHashMap<>();
    private final Map<String, String> defaultFeedHosts_ = new HashMap<>();
    private static final Map<Byte, String> oldFeedNumbersToNames__ = JrCollections.toMap(
            (byte) 0, null,
            (byte) 1, "tcp",
            (byte) 3, "sconnect");

    /**
     * Runs before any constructor body, so feedConfigs_ is still empty here; parsing uses only the
     * static number map. An unset jms.protocol gives null.
     */
    private String connectMode_ = parseConnectMode(System.getProperty("jms.protocol"));

    // Initialize the JVM-wide proxy configuration from system properties.
    static {
        // A failure here is only logged; the class still loads. Both proxy ports default to "80".
        try {
            JMSConfig.setProxyConfig(new JMSConfig.ProxyConfig(new ProxyConfigurator15(),
                    System.getProperty("http.proxyHost", ""), System.getProperty("http.proxyPort", "80"),
                    System.getProperty("https.proxyHost", ""), System.getProperty("https.proxyPort", "80")));
        } catch (Exception e) {
            LoggerFactory.getLogger(CreditLoginAndConnectionSettingsWithJmsConf.class)
                    .error("Failed to initialize proxy configurator", e);
        }
    }

    /**
     * Protected constructor for internal use by inheritors
     */
    protected CreditLoginAndConnectionSettingsWithJmsConf() {

    }

    /**
     * This constructor holds main logic that fills internal structures from properties. Make sure this works correctly
     * if you attempt to change this code.
     *
     * @param localStoreDir local storage directory passed to the parent settings.
     * @param properties core properties holding static configuration.
     */
    public CreditLoginAndConnectionSettingsWithJmsConf(String localStoreDir, Properties properties) {
        super(localStoreDir);

        // Must run before processPreferences, because setConnectMode only accepts names already in
        // feedConfigs_.
        readConfiguration(properties);

        processPreferences(super.getConnectionProperties());

        // Runs after processPreferences has set the proxy type. Any type other than 2 (custom)
        // resets the stored proxy port to "0". The other constructor skips this step.
        setValidProxy();
    }

    /**
     * This constructor holds main logic that fills internal structures from properties. Make sure this works correctly
     * if you attempt to change this code.
     *
     * @param coreProperties core properties holding static configuration.
     * @param preferences preferences presumably taken from user storage.
     */
    public CreditLoginAndConnectionSettingsWithJmsConf(Properties coreProperties, Properties preferences) {
        super();

        readConfiguration(coreProperties);
        processPreferences(preferences);
    }

    private void readConfiguration(Properties props) {
        // feeds.list is required; without it this throws NullPointerException. Names are not
        // trimmed, so "tcp, sconnect" yields a feed named " sconnect". A repeated name overwrites
        // the earlier config but keeps its first position.
        String[] feedNames = props.getProperty("feeds.list").split(",");
        for (int i = 0; i < feedNames.length; i++) {
            JMSConfig feedConfig = JMSConfig.makeConfig(props, feedNames[i]);
            feedConfigs_.put(feedNames[i], feedConfig);
            defaultFeedHosts_.put(feedNames[i], getHostAndPort(feedConfig));
        }
    }

    /**
     * Process deprecated 0/1/3 style of connection mode settings or auto/custom. May be called during construction.
     *
     * @param oldStyle deprecated connection mode
     * @return new style connection mode
     */
    private String parseConnectMode(String oldStyle) {
        return parseConnectMode(null, oldStyle);
    }

    /**
     * Process deprecated 0/1/3 style of connection mode settings or auto/custom.
     *
     * @param newStyle new style connection mode (custom/auto) or null
     * @param oldStyle old style connection mode (auto/numeric) if newStyle is null
     * @return new style connection mode
     */
    private String parseConnectMode(String newStyle, String oldStyle) {
        if (newStyle != null) {
            // A new-style value wins whenever it is present. It is returned as is even if no such
            // feed exists; setConnectMode rejects unknown names.
            return AUTO_MODE.equals(newStyle) ? null : newStyle;
        }

        try {
            Byte number = new Byte(oldStyle);
            // "0" means auto and gives null. "1" maps to "tcp" and "3" to "sconnect". Any other
            // number in byte range, such as "2", is absent from the map and also gives null.
            return number == 0 ? null : oldFeedNumbersToNames__.get(number);
        } catch (NumberFormatException e) {
            return AUTO_MODE.equals(oldStyle) ? null : oldStyle;
        }
    }

    private void setValidProxy() {
        if (JMSConfig.getProxyConfig().getType() != 2) {
            super.setProperty("gfi.credit.conn.proxy.port", "0");
        }
    }

    /**
     * This is a core of this class - it fills all JMS settings based on stored user preferences.
     */
    private void processPreferences(Properties prefs) {
        // Extract connection mode and select the correct feed config
        setConnectMode(parseConnectMode(
                prefs.getProperty(NEW_JMS_MODE_PROP),
                prefs.getProperty("gfi.credit.conn.jms.mode")));

        // The proxy config is JVM-wide, so this changes it for every instance. A non-numeric type
        // throws NumberFormatException.
        JMSConfig.getProxyConfig().setType(
                Byte.parseByte(prefs.getProperty("gfi.credit.conn.proxy.type",
                String.valueOf(0))));
        JMSConfig.getProxyConfig().setCustom(
                prefs.getProperty("gfi.credit.conn.proxy.host"),
                prefs.getProperty("gfi.credit.conn.proxy.port"));

        // The default argument is evaluated even when the host preference is present.
        String preferredHost = prefs.getProperty("gfi.credit.conn.jms.host", getHostAndPort(getFeedForDisplay()));
        boolean jmsOverrideProperty = Boolean.parseBoolean(prefs.getProperty("gfi.credit.conn.jms.override"));
        setHostOverride(jmsOverrideProperty, preferredHost);
    }

    /**
     * Sets the host override flag and override host in one method.
     *
     * @param override <code>true</code> if override is needed, <code>false</code> otherwise.
     * @param inJmsHost string with a proposed JMS host. It may have the format host or host:port. Note it is set only if override is needed.
     */
    public void setHostOverride(boolean override, String inJmsHost) {
        // When override is false only the flag is cleared; the previously stored override host is
        // left in place.
        String overriddenHost = override ? inJmsHost : null;
        super.setShouldOverrideHost(override);
        if (override && overriddenHost != null) {
            super.setOverrideHost(overriddenHost);
        }
    }

    /**
     * Chooses which feed to use as a sample in UI: the selected feed, or the first configured one
     * if no mode is selected.
     *
     * @return feed configuration to display
     */
    private JMSConfig getFeedForDisplay() {
        // With no selected mode the first feed is used. An empty feed map makes next() throw
        // NoSuchElementException.
        return connectMode_ != null ? feedConfigs_.get(connectMode_) :
                feedConfigs_.values().iterator().next();
    }

    @Override
    public String getConnectMode() {
        return connectMode_;
    }

    /**
     * Extracts configured JMS host and port from either override host or default one.
     *
     * @return string with JMS host.
     */
    public String displayHostAndPort() {
        return displayHostAndPort(null);
    }

    /**
     * Sets the BAS override flag and override BAS URL in one method.
     *
     * @param override <code>true</code> if override is needed, <code>false</code> otherwise.
     * @param basUrl string with a proposed BAS URL. Note it is set only if override is needed.
     */
    public void setBasOverride(boolean override, String basUrl) {
        String overriddenHost = override ? basUrl : null;
        super.setOverrideBas(override);
        if (override && overriddenHost != null) {
            super.setOverrideBASUrl(overriddenHost);
        }
    }

    /**
     * Sets the Rates PAC file URL and whether it should be used.
     *
     * @param enable
     *            <code>true</code> if PAC file URL should be used,
     *            <code>false</code> otherwise.
     * @param ratesPacFileUrl
     *            string with a proposed rates PAC file URL. Note it is set only
     *            the file will actually be used.
     */
    public void setRatesPacFileUrl(boolean enable, String ratesPacFileUrl) {
        String pacFileUrl = enable ? ratesPacFileUrl : null;
        super.enableRatesPacUrl(enable);
        if (enable && pacFileUrl != null) {
            super.setRatesPacUrl(pacFileUrl);
        }
    }

    /**
     * Extracts configured JMS host and port from either override host or default one.
     *
     * @param selectedFeed feed name, may be a custom one
     * @return string with JMS host.
     */
    public String displayHostAndPort(String selectedFeed) {
        return super.getShouldOverrideHost() ? super.getOverrideHost() :
                getHostAndPort(selectedFeed != null ? feedConfigs_.get(selectedFeed) : getFeedForDisplay());
    }

    public String getDefaultFeedHost() {
        // Returns the host:port recorded when the configuration was read, so later host or port
        // changes are not reflected. Gives null when the mode is null or unknown.
        return defaultFeedHosts_.get(connectMode_);
    }

    /**
     * @return default connection feed name
     */
    protected String getDefaultFeedName() {
        // "sconnect" is the fallback only when no feeds are configured.
        return feedConfigs_.isEmpty() ? "sconnect" : feedConfigs_.keySet().iterator().next();
    }

    private JMSConfig prepareCopy(JMSConfig config, boolean ignoreOverriddenPort) {
        // Host, port and authenticator are set on the clone, not on the entry held in
        // feedConfigs_.
        JMSConfig copy = (JMSConfig) config.clone();
        String overrideHost = super.getShouldOverrideHost() ? super.getOverrideHost() : null;
        if (overrideHost != null) {
            // Example: "srv:8443" sets host "srv" and port "8443". "srv" alone keeps the feed's
            // port. With more than one colon the port is kept and only the first segment becomes
            // the host.
            String[] portAndHost = overrideHost.split(":");
            // If ignorePort is set, user should specify the port manually.
            if (!ignoreOverriddenPort && portAndHost.length == 2) {
                copy.setPort(portAndHost[1]);
            }
            copy.setHost(portAndHost[0]);
        }
        // The authenticator is applied even when the host is not overridden.
        copy.setAuthenticator(getProxyAuthenticator());
        return copy;
    }

    @Override
    public Map<String, JMSConfig> getAllFeedConfigs() {
        // Returns the live map, so caller changes alter this object's feeds.
        return feedConfigs_;
    }

    @Override
    public Map<String, JMSConfig> getSelectedConfigs() {
        return getSelectedConfigs(connectMode_, false);
    }

    @Override
    public Map<String, JMSConfig> getSelectedConfigs(String connectMode, boolean ignoreOverriddenPort) {
        Map<String, JMSConfig> autoLoopFeeds = new LinkedHashMap<>();
        if (connectMode == null) { // (auto-)loop mode
            // We add enabled feeds
            for (Map.Entry<String, JMSConfig> entry : feedConfigs_.entrySet()) {
                JMSConfig jmsConfig = entry.getValue();
                // A null disabled marker means the feed is enabled; disabled feeds are left out of
                // loop mode.
                if (jmsConfig.getFeedDisabled() == null) {
                    autoLoopFeeds.put(entry.getKey(), prepareCopy(jmsConfig, ignoreOverriddenPort));
                }
            }
        } else {
            // Single (possibly custom or disabled) feed is used, including overridden port and host.
            autoLoopFeeds.put(connectMode, prepareCopy(feedConfigs_.get(connectMode), ignoreOverriddenPort));
        }
        return autoLoopFeeds;
    }

    /**
     * Validates the given connect mode against the configured feeds.
     * @param newMode feed name to check.
     * @return error message regarding mode as passed as parameter newMode. Null if no error.
     */
    @Override
    public String switchConnectMode(String newMode) {
        // Only validates the mode and never changes it. Disabled feeds still pass.
        return !feedConfigs_.containsKey(newMode) ? "Feed " + newMode + " is unknown to this client" : null;
    }

    /**
     * Sets connection mode directly. inJmsConnMode can be either null (default feed) or a feed name.
     */
    @Override
    public void setConnectMode(String inJmsConnMode) {
        if (inJmsConnMode != null) {
            JMSConfig jmsConfig = feedConfigs_.get(inJmsConnMode);
            // An unknown or disabled mode keeps the previous mode and leaves the stored property
            // untouched.
            if (jmsConfig == null || jmsConfig.getFeedDisabled() != null) {
                logger.warn("Connection mode [" + inJmsConnMode + "] is undefined or is disabled");
                return;
            }
        } else {
            // After this branch connectMode_ is never null.
            inJmsConnMode = getDefaultFeedName();
        }
        connectMode_ = inJmsConnMode;
        // Stored under the new-style key so the next read of the preferences takes the newStyle
        // path in parseConnectMode.
        super.setProperty(NEW_JMS_MODE_PROP, connectMode_);
    }

    public void setProxyType(byte inProxyType) {
        // The assertion is checked only when assertions are enabled.
        assert inProxyType != 2 : "Custom proxy has no defaults";
        setProxyType(inProxyType, DEFAULT_PROXY, "0");
    }

    public void setProxyType(byte inProxyType, String inProxyHost, String inProxyPort) {
        JMSConfig.getProxyConfig().setType(inProxyType);
        JMSConfig.getProxyConfig().setCustom(inProxyHost, inProxyPort);
        super.setProperty("gfi.credit.conn.proxy.type", String.valueOf(inProxyType));
        super.setCustomProxyHost(inProxyHost);
        super.setCustomProxyPort(inProxyPort);
    }

    /**
     * Returns the host of the proxy used for connecting to feed servers.
     *
     * @return string with proxy host.
     */
    public String displayProxyHost() {
        return JMSConfig.getProxyConfig().getHost(false);
    }

    /**
     * Returns the port of the proxy used for connecting to feed servers.
     *
     * @return string with proxy port.
     */
    public String displayProxyPort() {
        return String.valueOf(JMSConfig.getProxyConfig().getPort(false));
    }

    private String getHostAndPort(final JMSConfig jmsConfig) {
        return jmsConfig.getHost() + ':' + jmsConfig.getPort();
    }

    /**
     * Fills correctly JMS properties according to currently set system properties.
     */
    public void applySystemProperties() {
        // An unset or "auto" jms.protocol gives null, which is never a key, so it throws below.
        connectMode_ = parseConnectMode(System.getProperty("jms.protocol"));

        if (!feedConfigs_.containsKey(connectMode_)) {
            throw new IllegalArgumentException("Feed " + System.getProperty("jms.protocol") + " is not found");
        }

        // Changes the stored config in place rather than a copy. An unset jms.host sets the host
        // to null.
        JMSConfig selectedConfig = feedConfigs_.get(connectMode_);
        selectedConfig.setHost(System.getProperty("jms.host"));

        // The port is replaced only for the tcp and sconnect feeds; other feeds keep their
        // configured port.
        if ("tcp".equals(connectMode_)) {
            selectedConfig.setPort(System.getProperty("jms.tcp.port"));
        }

        if ("sconnect".equals(connectMode_)) {
            selectedConfig.setPort(System.getProperty("jms.https.port"));
        }
    }
}
