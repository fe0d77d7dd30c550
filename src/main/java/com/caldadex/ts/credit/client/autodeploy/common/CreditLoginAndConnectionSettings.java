/*
 * Keeps a client's connection preferences in one Properties object, loaded from
 * connection.properties under a home folder or, when that file is missing, from a location found
 * by an alternative finder, and exposes typed getters and setters over fixed keys. Passwords are
 * encrypted with CryptoManager id 5 when set and decrypted when read, while -Dlogin and -Dpassword
 * system properties take precedence over stored values. Most setters change memory only;
 * storeCurrentEnvironmentConnectionProperties writes the file, and storing the proxy password
 * writes it at once. After loading, proxy and protocol defaults taken from system properties fill
 * keys the file lacks, and configureProxy pushes the resulting proxy settings and an authenticator
 * into the shared ProxyConfig.
 */
package com.caldadex.ts.credit.client.autodeploy.common;

import com.caldadex.ana.gui.LoginAuthenticator;
import com.caldadex.ana.utils.crypto.CryptoManager;
import com.caldadex.fmk.autodeploy.bootstrap.common.LoginAndConnectionSettings;
import com.caldadex.fmk.autodeploy.bootstrap.common.Utility;
import com.caldadex.fmk.messaging.jms.client.ProxyConfig;
import com.caldadex.fmk.messaging.jms.client.ProxyType;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract public class CreditLoginAndConnectionSettings implements LoginAndConnectionSettings {
	
	/**
	 * Read once when the class loads and used only in the header line written by
	 * storeCurrentEnvironmentConnectionProperties, so changing these system properties later has
	 * no effect.
	 */
	private static final String org__ = System.getProperty("vendor", "GFI");
	private static final String app__ = System.getProperty("app.name", "CTS");

	/**
	 * getClass() names the logger after the concrete subclass, not this abstract class.
	 */
	protected final Logger						logger	= LoggerFactory.getLogger(getClass());

	/**
	 * Null when the no-argument constructor is used; getResouceFileName then returns null and
	 * storing throws IllegalStateException.
	 */
	private String								homeFolder;

	/**
	 * The single in-memory store behind every getter and setter; set in both constructors, so it
	 * is never null afterwards.
	 */
	private Properties							connectionProperties;

	private RestartTokenManager restartTokenManager;

	/**
	 * Set to true only by establishConnectionProps, and only when a file was actually read.
	 */
	private boolean hasConnectionFile;

	/*
	 * Leaves the connection properties empty; no file is loaded.
	 */
	protected CreditLoginAndConnectionSettings () {
		connectionProperties = new Properties();
	}
	public CreditLoginAndConnectionSettings (String homeFolder) {
		this.homeFolder = homeFolder;
		// homeFolder must be assigned first because establishConnectionProps resolves the file
		// path from it; that method also calls the overridable
		// createAlternativeConnectionPropFinder and populate methods, which therefore run before
		// any subclass fields are initialised.
		connectionProperties = establishConnectionProps();
	}

	public String getUserLoginName() {
		// Priority to -Dlogin=<user> over connection prop
		String autoLogin = System.getProperty("login");
		if (autoLogin != null) {
			return autoLogin;
		}
		// Null when neither -Dlogin nor a stored last user name exists.
		return connectionProperties.getProperty("LAST_LOGIN_USER_NAME");
	}

	public void setUserLoginName(String name) {
		// Properties rejects null values, so a null name throws here before the bootstrapper
		// system property is updated.
		connectionProperties.setProperty("LAST_LOGIN_USER_NAME", name);
		setUsernameFromBootsrapper(name);
	}

	public String getUserAutoLoginPassword()  {
		// priority to -Dpassword=<pwd> over connection prop
		String autoPassword = System.getProperty("password");
		if (autoPassword != null) {
			return autoPassword;
		}
		
		// A stored value that fails to decrypt also yields null, because decodePassword logs and
		// returns null on GeneralSecurityException.
		String encodedPassword = getUserAutoLoginPasswordValue();
		if(encodedPassword == null) { return null;}
		return decodePassword(encodedPassword);
	}

	/** Decrypts a saved password with the CryptoManager using encryption id 5. */
	protected String decodePassword(String encodedPassword) {
		try {
			return CryptoManager.getInstance().decrypt(encodedPassword, (byte) 5);
		} catch (GeneralSecurityException e) {
			logger.error("failed to decrypt passwd", e);
			return null;
		}
	}

	public boolean isAnyConnectionPasswordSaved() {
		// Either value may come from -Dlogin or -Dpassword, so this can be true even when nothing
		// is stored in the properties.
		return (getUserLoginName() != null) && (getUserAutoLoginPassword() != null);
	}

	public boolean isAutoLoginPasswordSaved() {
		// Checks only the stored encrypted value; it neither decrypts it nor looks at -Dpassword.
		return (getUserAutoLoginPasswordValue() != null);
	}

	public Boolean wasAutoLaunched() {
		// Boolean.valueOf yields TRUE only for "true" in any case; an absent property gives FALSE.
		return Boolean.valueOf(System.getProperty("autolaunch"));
	}

	protected String getUserAutoLoginPasswordValue() {
		return connectionProperties.getProperty("connection.password");
	}

	public void setUserAutoLoginPassword(String password) {
		try {
			// Clearing removes the key instead of storing an empty string; neither branch writes
			// the file.
			if (Utility.emptyString(password)) {
				connectionProperties.remove("connection.password");
				return;
			}

			connectionProperties.setProperty("connection.password", CryptoManager.getInstance().encrypt(password, (byte) 5));
		} catch (GeneralSecurityException e) {
			// On encryption failure the previous stored value is left in place.
			logger.error("Failed to encrypt saved password", e);
		}
	}

	public void setProxyAuthenticatorUser(String user) {
		if (Utility.emptyString(user)) {
			connectionProperties.remove("connection.proxyauth.user");
		} else {
			connectionProperties.setProperty("connection.proxyauth.user", user);
		}
	}

	public void setProxyAuthenticatorPassword(String password) {
		// Unlike the other setters, this one persists the whole file immediately through
		// storePasswd.
		storePasswd("connection.proxyauth.password", password);
	}

	public String getProxyAuthenticatorUser() {
		return connectionProperties.getProperty("connection.proxyauth.user");
	}

	public String getProxyAuthenticatorPassword() {
		String password = connectionProperties.getProperty("connection.proxyauth.password");
		if (password != null) {
			return decodePassword(password);
		} else {
			return null;
		}
	}

	public boolean proxyCredentialsExist() {
		// True when either part is present; the password check decrypts the stored value, so an
		// undecryptable password alone counts as absent.
		return (getProxyAuthenticatorUser() != null) || (getProxyAuthenticatorPassword() != null);
	}

	public void setUpgradeUserPasswordPlusConn(String password) {
		throw new UnsupportedOperationException();
	}	
	
	protected String getPasswordFromBootsrapper() {
		return System.getProperty("credit.bootstrapper.launch.password");
	}
	
	protected String getUsernameFromBootsrapper() {
		return System.getProperty("credit.bootstrapper.launch.user");
	}
	
	protected void setPasswordFromBootsrapper(String encryptedPassword) {
		if ( encryptedPassword == null ) {
			logger.warn("variable encryptedPassword is null and will cause NPE; use empty str instead");
			encryptedPassword = "";
		}		
		// System.setProperty rejects null, hence the empty-string substitution above; the same
		// pattern is used in the next two setters.
		System.setProperty("credit.bootstrapper.launch.password", encryptedPassword); // setProperty(key, value) requires 'value' to not be null
	}	

	protected void setUsernameFromBootsrapper(String username) {
		if ( username == null ) {
			logger.warn("variable username is null and will cause NPE; use empty str instead");
			username = "";
		}
		System.setProperty("credit.bootstrapper.launch.user", username);
	}
	
	public void setBootStrapperTheme(String themeName) {
		if ( themeName == null ) {
			logger.warn("variable themeName is null and will cause NPE; use empty str instead");
			themeName = "";
		}
		String old = System.getProperty("theme");
		System.setProperty("theme", themeName);
		logger.info("setBootStrapperTheme: old value: " + old + ", new value: " + themeName );
	}

	public Authenticator getProxyAuthenticator() {
		// A new instance on each call, so its request counter starts again at zero.
		return new ProxyAuthenticator();
	}

	private void storePasswd(String propertyName, String password) {
		try {
			if (Utility.emptyString(password)) {
				connectionProperties.remove(propertyName);
			} else {
				// The whole file is stored after either branch; an IOException is logged inside
				// storeCurrentEnvironmentConnectionProperties, while an encryption failure skips
				// the store.
				connectionProperties.setProperty(propertyName, CryptoManager.getInstance().encrypt(password, (byte) 5));
			}

			storeCurrentEnvironmentConnectionProperties();
		} catch (GeneralSecurityException e) {
			logger.error("execute", e); //$NON-NLS-1$
		}
	}	

	public String getCustomProxyHost() {
		return connectionProperties.getProperty("gfi.credit.conn.proxy.host");
	}

	public void setCustomProxyHost(String customProxyHost) {
		if (Utility.emptyString(customProxyHost)) {
			connectionProperties.remove("gfi.credit.conn.proxy.host");
		} else {
			connectionProperties.setProperty("gfi.credit.conn.proxy.host", customProxyHost);
		}
	}

	public String getCustomProxyPort() {
		return connectionProperties.getProperty("gfi.credit.conn.proxy.port");
	}

	public void setCustomProxyPort(String customProxyPort) {
		if (Utility.emptyString(customProxyPort)) {
			connectionProperties.remove("gfi.credit.conn.proxy.port");
		} else {
			connectionProperties.setProperty("gfi.credit.conn.proxy.port", customProxyPort);
		}
	}	

	public String getOverrideHost() {
		return connectionProperties.getProperty("gfi.credit.conn.jms.host");
	}

	public void setOverrideHost(String overrideHost) {
		if (Utility.emptyString(overrideHost)) {
			connectionProperties.remove("gfi.credit.conn.jms.host");
		} else {
			connectionProperties.setProperty("gfi.credit.conn.jms.host", overrideHost);
		}
	}

	public String getOverrideExternalURL() {
		return connectionProperties.getProperty("connection.override.externalurl");
	}

	public void setOverrideExternalURL(String overrideExternalURL) {
		if (Utility.emptyString(overrideExternalURL)) {
			connectionProperties.remove("connection.override.externalurl");
		} else {
			connectionProperties.setProperty("connection.override.externalurl", overrideExternalURL);
		}
	}	

	public ProxyType getProxyType() {
		//Defaults
		String value = connectionProperties.getProperty("gfi.credit.conn.proxy.type");
		if ( value == null ) {
			return ProxyType.DEFAULT;
		}
		try {
			return ResourceHelper.proxyValueOf(value);
		} catch (Throwable e) {
			return ProxyType.DEFAULT;
		}		
	}

	public boolean shouldOverrideBAS() {
		String value = connectionProperties.getProperty("gfi.credit.bas.override");
		// Boolean.parseBoolean is true only for "true" ignoring case; a missing key reads as
		// false. The other boolean flags below follow the same rule.
		return Boolean.parseBoolean(value);		
	}

	public String getBASUrlOverride() {
		return connectionProperties.getProperty("gfi.credit.bas.url");
	}

	public void setOverrideBas(boolean overrideBas) {
		// Stored as the text "true" or "false" so it round-trips through shouldOverrideBAS.
		connectionProperties.setProperty("gfi.credit.bas.override", String.valueOf(overrideBas));
	}

	public void setOverrideBASUrl(String overrideHost) {
		if ( Utility.emptyString(overrideHost) ) {
			connectionProperties.remove("gfi.credit.bas.url");
		} else {
			connectionProperties.setProperty("gfi.credit.bas.url", overrideHost);
		}		
	}	

	public boolean isRatesPacUrlEnabled() {
		String value = connectionProperties.getProperty("gfi.credit.rates.pac.enabled");
		return Boolean.parseBoolean(value);		
	}

	public void enableRatesPacUrl(boolean ratesPacProxyEnabled) {
		connectionProperties.setProperty("gfi.credit.rates.pac.enabled", String.valueOf(ratesPacProxyEnabled));		
	}

	public String getRatesPacUrl() {
		return connectionProperties.getProperty("gfi.credit.rates.pac.url");
	}

	public void setRatesPacUrl(String ratesPacUrl) {
		if ( Utility.emptyString(ratesPacUrl) ) {
			connectionProperties.remove("gfi.credit.rates.pac.url");
		} else {
			connectionProperties.setProperty("gfi.credit.rates.pac.url", ratesPacUrl);
		}
	}	

	public boolean getShouldOverrideHost() {
		String value = connectionProperties.getProperty("gfi.credit.conn.jms.override");
		return Boolean.parseBoolean(value);		
	}

	public void setShouldOverrideHost(boolean shouldOverrideHost) {
		connectionProperties.setProperty("gfi.credit.conn.jms.override", String.valueOf(shouldOverrideHost));		
	}
	
	public boolean getShouldOverrideExternalURL() {
		String value = connectionProperties.getProperty("connection.shouldOverrideExternalURL");
		return Boolean.parseBoolean(value);		
	}

	public void setShouldOverrideExternalURL(boolean shouldOverrideExternalURL) {
		connectionProperties.setProperty("connection.shouldOverrideExternalURL", String.valueOf(shouldOverrideExternalURL));		
	}

	private String getResouceFileName() {
		// Example: home folder /opt/app gives /opt/app followed by the platform separator and
		// connection.properties.
		if (homeFolder != null) {
			return homeFolder + File.separator + "connection.properties";
		}
		return null;
	}	

	public void storeCurrentEnvironmentConnectionProperties() {
		try {
			String resourceFile = getResouceFileName();
			// IllegalStateException is not an IOException, so it is not caught below and reaches
			// the caller.
			if (resourceFile == null) { throw new IllegalStateException("No path for file"); }
			
			// Writes every key held in memory, including encrypted passwords and any defaults
			// filled in from system properties during loading.
			Utility.storePropertiesToFile(connectionProperties, resourceFile,
					"#!!! " + org__ + ' ' + app__ + " Connection Preferences - Don't modify !!!");

		} catch (IOException e) {
			logger.error("Unable to store ConnectionPreferences", e);
		}
	}

	public String getProperty(String key) {
		return connectionProperties.getProperty(key);
	}

	public String getProperty(String key, String defaultValue) {
		return connectionProperties.getProperty(key, defaultValue);
	}

	public boolean containsKey(String key) {
		return connectionProperties.containsKey(key);
	}

	public void setProperty(String key, String value) {
		// Properties cannot hold null, so null means removal; unlike the typed setters an empty
		// string is stored as is.
		if (value == null) {
			connectionProperties.remove(key);
		} else {
			connectionProperties.setProperty(key, value);
		}
	}	

	protected Properties getConnectionProperties() {
		// Returns the live object, so changes made by a subclass are seen by every getter here.
		return connectionProperties;
	}

	/** Indicates whether we are using alternative location to load connection preferences. */
	protected boolean altConfigRequired () {
		// True in production mode or when config.use_alt_config_as_default equals "true" in any
		// case.
		return ClientResourceManager.getInstance().isProductionMode() ||
				"true".equalsIgnoreCase(System.getProperty("config.use_alt_config_as_default"));
	}

	/**
	 * Gets the helper for finding the connection plus preferences.
	 */
	protected AlternativeConnectionPropertiesFileFinderHelper createAlternativeConnectionPropFinder () {
		return new AlternativeConnectionPropertiesFileFinderHelper();
	}

    private Properties establishConnectionProps() {
        Properties props;
        // Lookup order: the file in the home folder, then the alternative finder, then empty
        // properties.
        try {
            String resourceFile = getResouceFileName();
            // Past this check homeFolder is non-null, so the else-if below always takes the
            // alternative lookup when the home file is missing.
            if (resourceFile == null) { throw new IllegalStateException( "No path for file" );}
            logger.info("Loading Connection Preferences from " + resourceFile);
            File file = new File(resourceFile);
            if (file.exists()) {
				//Connection props (and password) are flushed under the Home directory
                props = Utility.loadPropertiesFromFile(file);
                hasConnectionFile = true;
            } else if (homeFolder != null) {
				logger.info("connection.properties file not found, trying to pick up from alternative location");
				AlternativeConnectionPropertiesFileFinderHelper altConfigLookup = createAlternativeConnectionPropFinder();
				File altConfig = altConfigLookup.lookup(homeFolder, "connection.properties");
				if ( (altConfig != null) && (altConfig.exists()) ){
					props = Utility.loadPropertiesFromFile(altConfig);
					logger.info("Successfully picked up from " + altConfig.getAbsolutePath());
					hasConnectionFile = true;
				} else {
					props = new Properties();
				}
            } else {
                props = new Properties();
            }

        } catch (IOException e) {
            // A load failure leaves empty properties but still continues to the default population
            // below.
            props = new Properties();
            logger.warn("Using defaults. Unable to load ConnectionPreferences :" + e.getMessage());
        }
        if (logger.isDebugEnabled()) {
            logger.debug("ConnectionPreferences: " + props);
        }
        // Defaults run after loading on every path, so values read from a file always take
        // precedence over system properties.
        populateSystemProxyDefaults(props);
        populateSystemConnectionProtocolDefaults(props);
        return props;
    }
    
    /**
     * Loads system properties about proxy config into {@code props} if props does not have the proxy type set.
     * If the last proxy configuration is saved, we will not set anything in props that is related to proxy since we use what we have in 'Proxy Setting Dialog' instead @see {@link #getProxyType()}
     * @param props
     */
    protected void populateSystemProxyDefaults(Properties props) {
    	
    	// Skips when the loaded file already fixes a proxy type, or when no -Djms.proxy.type was
    	// given.
    	if((props.getProperty("gfi.credit.conn.proxy.type") != null) || (System.getProperty("jms.proxy.type") == null)) {
    		return;
    	}
		String proxyTypeParam = null;
		ProxyType proxyType = null;
		try {
			// Upper-casing lets "custom" match CUSTOM; an unknown name throws, is logged with the
			// valid names, and leaves props untouched.
			proxyTypeParam = System.getProperty("jms.proxy.type").toUpperCase();
			proxyType = ProxyType.valueOf(proxyTypeParam);
		} catch (Exception e) {
			logger.warn("Unknown proxy type value: -Dproxy.type=" + proxyTypeParam + ". Expected values: " + getValidProxyTypeNames());
			return;
		}

		// Codes written: DEFAULT as "0", NONE as "1", CUSTOM as "2"; these are the text values
		// getProxyType later hands to ResourceHelper.proxyValueOf.
		switch (proxyType) {
			case DEFAULT:
				props.setProperty("gfi.credit.conn.proxy.type", String.valueOf(0));
			break;
			case NONE:
				props.setProperty("gfi.credit.conn.proxy.type", String.valueOf(1));
			break;
			case CUSTOM:
				// CUSTOM needs a host; without one nothing is written and getProxyType later falls
				// back to DEFAULT.
				String jmsProxyHost = System.getProperty("jms.proxy.host");
				if (jmsProxyHost == null) {
					logger.warn("Unable to configure Custom Proxy. Required argument is missing: -Djms.proxy.host");
					return;
				}
				String jmsProxyPort = System.getProperty("jms.proxy.port");
				if (jmsProxyPort != null) {
					try {
						// Parsed only to validate; for example -Djms.proxy.port=80x is rejected,
						// and since the return comes before any setProperty, no partial custom
						// settings are left behind.
						Integer.valueOf(jmsProxyPort);
					} catch (Exception e) {
						logger.warn("Unable to configure System Proxy Defaults. Malformed port number -Djms.proxy.port=" + jmsProxyPort);
						return;
					}
				}

				props.setProperty("gfi.credit.conn.proxy.type", String.valueOf(2));				
				props.setProperty("gfi.credit.conn.proxy.host", jmsProxyHost);
				if (jmsProxyPort != null) {
					props.setProperty("gfi.credit.conn.proxy.port", jmsProxyPort);
				}
			break;
			// Reached for any ProxyType constant other than the three handled above.
			default:
				logger.warn("Unable to configure System Proxy Defaults. Unknown proxy type -Djms.proxy.type=" + proxyType);
			break;
		}
    }

	private static List<String> getValidProxyTypeNames() {
		ProxyType[] types = ProxyType.values();
		final List<String> typeNames = new ArrayList<String>(types.length);
		for(int i = 0; i < types.length; i++) {
			// Names follow enum declaration order and feed only the warning message.
			typeNames.add(types[i].name());
		}
		return typeNames;
	}    
    
    protected void populateSystemConnectionProtocolDefaults(Properties props) {

    	String defaultConnectionProtocol = System.getProperty("jms.protocol");
    	// A mode already in the file wins; otherwise -Djms.protocol is copied verbatim, and
    	// nothing is set when it is absent.
    	if (props.getProperty("gfi.credit.conn.jms.mode") != null) {
    		return;
    	} if (defaultConnectionProtocol != null) {
			props.setProperty("gfi.credit.conn.jms.mode", defaultConnectionProtocol);
		} else {
			return;
		}
    }    
	
	/**
	 * Answers proxy credential requests: stored credentials are offered once, and later requests
	 * defer to LoginAuthenticator, whose answer is saved for next time.
	 */
	private class ProxyAuthenticator extends LoginAuthenticator {

		/**
		 * Per-instance count of requests answered from stored credentials; it only increases while
		 * stored credentials exist.
		 */
		private int credentialRequestCount = 0;

		@Override
		protected Component getParent() {
			return null;
		}

		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			// The counter increments only when credentials exist: first call returns the stored
			// pair (count 0 to 1), a second call falls through to super; without stored
			// credentials every call goes to super and the count stays 0.
			if (proxyCredentialsExist() && credentialRequestCount++ == 0) {
				return new PasswordAuthentication(getProxyAuthenticatorUser(),
						getProxyAuthenticatorPassword() == null ? new char[0] : getProxyAuthenticatorPassword().toCharArray());
			} else {
				PasswordAuthentication auth = super.getPasswordAuthentication();

				// A null answer saves nothing and is returned unchanged.
				if (auth != null) {
					saveToConnectionSettings(auth);
				}

				return auth;
			}
		}

		private void saveToConnectionSettings(PasswordAuthentication auth) {
			// The user is set first because the password setter writes the file, so both values
			// reach disk in that single write.
			setProxyAuthenticatorUser(auth.getUserName());
			setProxyAuthenticatorPassword(new String(auth.getPassword()));
		}
	}

	public void configureProxy() {
		// The proxy type is read again on the next line; both reads use the current properties, so
		// a change between them would be seen.
		ProxyConfig.getProxyConfig().setType(getProxyType());
		if (getProxyType() == ProxyType.CUSTOM) {
			// Host and port are passed only for CUSTOM; other types leave any earlier custom
			// settings in ProxyConfig untouched.
			ProxyConfig.getProxyConfig().setCustom(getCustomProxyHost(), getCustomProxyPort());
		}
		ProxyConfig.getProxyConfig().setProxyAuthenticator(getProxyAuthenticator());
		logger.info("Proxy Config : " + ProxyConfig.getProxyConfig());
	}
	
	protected RestartTokenManager getRestartTokenManager() {
		if ( restartTokenManager == null ) {
			// Created on first use and then reused; homeFolder is fixed at construction, so later
			// calls see the same manager.
			restartTokenManager = new RestartTokenManager(homeFolder, "restart.token.");
			// 10 * 60 * 1000 gives a lifespan value of 600000.
			restartTokenManager.setLifespan(10 * 60 * 1000);
		}
		
		return restartTokenManager;		
	}

	public void clearSavedPassword() {
		// Removes the stored password in memory only; the file keeps it until the properties are
		// stored again.
		setUserAutoLoginPassword(null);
		// Removes -Dpassword so it no longer takes priority over the cleared stored value.
		System.clearProperty("password");
		if (wasAutoLaunched()) {
			// Passing null takes the substitution path, logging a warning and setting the
			// bootstrapper password property to an empty string.
			setPasswordFromBootsrapper(null);
		}
	}

	/**
	 * If a connection file was loaded, either from the home folder or from the alternative location.
	 */
	public boolean isHasConnectionFile() {
		return hasConnectionFile;
	}
}
