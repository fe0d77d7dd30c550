/*
 * Collects what a client sends when logging in: a SecureLoginRequest holding the credentials, and
 * a Properties map of client settings keyed by the string constants below. The argument
 * constructors first call init, which fills the map from system properties, the local address
 * lookup, locale and time zone. They then build the request, with the client key unless nullKey is
 * set, and store the version. Nearly every getter and setter reads or writes that one map, so it
 * is the single store of settings and is what gets serialized and cloned alongside the request.
 */
package com.caldadex.fmk.spine.cache.replication.slave;

import com.caldadex.ana.utils.crypto.CryptoManager;
import com.caldadex.ana.utils.crypto.SecureLoginRequest;
import com.caldadex.ana.utils.io.NetUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Key;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LoginInfo for client 
 */
public class LoginInfo implements Serializable, Cloneable {

	public static final String CLIENT_LOGIN_MANUAL_CLICK = "client.login.manual.click";
	
	public static final String CM_GUI_MANUAL_START = "cm.gui.manual.start";

	/**
	 * Transient, so it is null after deserialization until readObject recreates it;
	 * setManualLogin, getManualLogin and getClientKey log through it.
	 */
	protected transient Logger logger = LoggerFactory.getLogger(getClass());
	private static final long serialVersionUID = -4989710943402695481L;
	
	//client settings
    public static final String CLIENT_HOST_NAME = "client.internal.host";
    public static final String CLIENT_IP_ADDRESS = "client.internal.ip";
    public static final String CLIENT_TYPE = "client.type";
    public static final String CLIENT_JVM_VENDOR = "client.jvm.vendor";
    public static final String CLIENT_JVM_VERSION = "client.jvm.version";
    public static final String CLIENT_JVM_BITS = "client.jvm.bits";
    public static final String CLIENT_WEBSTART_VERSION = "client.javaws.version";
    public static final String CLIENT_AUTO_LOGIN = "client.auto.login";
    public static final String CLIENT_AUTO_LAUNCH = "windows.autostart.on";
    public static final String CLIENT_VERSION = "client.version";
    public static final String CLIENT_TIMEZONE = "client.timezone";
    public static final String CLIENT_LOCALE = "client.locale";
	public static final String CLIENT_PROXY_SETTING = "proxy.setting";
	public static final String CLIENT_PROXY = "proxy";
	public static final String CLIENT_CONNECT_MSGVIP = "connect.msgvip";
	public static final String CLIENT_CONNECT_MSGVIP_OVERHOST = "connect.msgvip.overhost";
	public static final String CONNECT_NEWPROXY = "connect.newproxy";

	public static final String CLIENT_CONNECT_INFO = "client.connect.info";
    
	//client types
    public static final String  WEBSTART_CLIENT = "WS";
    public static final String  PACKAGED_CLIENT = "PKG";
    public static final String  API_CLIENT = "API";
    public static final String  FIX_CLIENT = "FIX";
    public static final String  WEB_INSTALL = "WEB";
    
    public static final String FIX_COMP_ID = "fix.comp.id";
    public static final String LOAD_LISTENER_CLIENT = "LoadListener";
    public static final String LOAD_LOGIN_CLIENT = "LoadLLogin";
    public static final String LOADTEST_PUBLISH_MODE = "LoadInj";
    
    public static final String CLIENT_REASON = "client.login.reason";
    public static final String REASON_NORMAL = "normal";
    public static final String REASON_RECONNECT = "reconnect";
    
    public static final String NO_VERSION_CHECK_AUTH_FLAG = "NO_VERSION_CHECK";
    public static final String BOOTSTRAPPER_VERSION = "client.bootstraper.version";
    public static final String PACKAGE_GENERATION_NUMBER = "package.type.version";
    public static final String PACKAGE_BUILD_VERSION = "package.build.version";
    public static final String NO_DD = "sun.java2d.noddraw";

    public static final String SOURCE_BROKER_NAME = "SOURCE_BROKER_NAME";
    public static final String BAS_URL_OVERRIDE = "BAS_URL_OVERRIDE";
    public static final String CURRENT_SESSION_ID = "CURRENT_SESSION_ID";
    public static final String RECONNECT_COUNT = "RECONNECT_COUNT";
    //Low Level Server
    public static final String LOW_LEVEL_SERVER_ID = "LOW_LEVEL_BROKER_ID";
    public static final String VIA_GRANULATOR = "VIA_GRANULATOR";
    public static final String VIA_FIX = "VIA_FIX";

    public static final String GATEWAY_ADMIN_ACCESS = "GW_ADMIN";

    /**
     * Stays null after the no-argument constructor until setSecureLoginRequest is called, and
     * getRealLoginName and clone dereference it without a check.
     */
    private SecureLoginRequest secureLoginInfo = null;      //login info for session
    private Properties miscProperties = new Properties();   //properties to configure client
    /**
     * Transient, so a deserialized copy reads false. It only affects getClientKey calls made after
     * setTestOnly, so a request already built by a constructor keeps whatever key it got.
     */
    private transient boolean testOnly; // when set, no client key is used

    /**
     * Leaves the map empty and the request null; init is not run, so no environment keys or reason
     * are present.
     */
    public LoginInfo()
    {}

    public LoginInfo(String loginName, String loginIdentity, String version) {
        this(loginName, loginIdentity, version, false);
    }

    /**
     * @param nullKey  if true, then do NOT encrypt secure login info
     */
    public LoginInfo(String loginName, String loginIdentity, String version, boolean nullKey) {
        // init runs first so the reason and environment keys exist before the request and version
        // are added.
        init();
        secureLoginInfo = new SecureLoginRequest(loginName, loginIdentity, nullKey? null : 
                                                    getClientKey()); 
        setVersion(version);
        // copy no dd system property
        setProperty(LoginInfo.NO_DD, System.getProperty(LoginInfo.NO_DD));

    }

    /**
     * Unlike the four-argument constructor without a password, this one does not copy the noddraw
     * system property into the map.
     */
    public LoginInfo(String loginName, String loginIdentity, String curPassword, String version, boolean nullKey) {
        init();
        secureLoginInfo = new SecureLoginRequest(loginName, loginIdentity, curPassword, nullKey ? null : 
            getClientKey()); 
        setVersion(version);
    }

    public LoginInfo(String loginName, String loginIdentity, String curPassword, String version) {
        this(loginName, loginIdentity, curPassword, version, false);
    }

    public void init() {
        setReason(REASON_NORMAL);
        // Each copy below goes through setProperty, so a system property the JVM does not define
        // leaves its key absent rather than stored as null.
        discoverLocalIPAndHost();
        setProperty("client.external.ip", System.getProperty("remote.ip"));
        setProperty("client.external.host", System.getProperty("remote.host"));
        setProperty("client.jvm.vendor", System.getProperty("java.vendor"));
        setProperty("client.jvm.version", System.getProperty("java.version"));
        setProperty("client.jvm.bits", System.getProperty("sun.arch.data.model"));
        setProperty("client.javaws.version", System.getProperty("javawebstart.version"));
        setProperty("client.locale",Locale.getDefault().toString());
        // The daylight flag is taken for the current instant so the name matches the season, e.g.
        // Central Daylight Time in summer and Central Standard Time in winter for the same zone.
        boolean daylight = TimeZone.getDefault().inDaylightTime(new Date());
        setProperty("client.timezone", TimeZone.getDefault().getDisplayName(daylight, TimeZone.LONG, Locale.US));
        setPackageGeneration();
    }
    
    /**
     * The system property with the same key always wins, and the default applies only when it is
     * missing. Example: version=ignore and no package.type.version gives "0"; neither property set
     * gives null, so the key is skipped and nothing is logged.
     */
    private void setPackageGeneration(){
    	String defaultPackageVersion = null;
    	// 0 should mean ignore package version
    	if("ignore".equals(System.getProperty("version"))){
    		defaultPackageVersion = "0";
    	}
        String packageGeneration = System.getProperty(PACKAGE_GENERATION_NUMBER, defaultPackageVersion);
        setProperty(PACKAGE_GENERATION_NUMBER, packageGeneration);
        if (packageGeneration != null) logger.info("Package generation " + packageGeneration);

        String packageBuildVersion = System.getProperty(PACKAGE_BUILD_VERSION);
        if(packageBuildVersion != null) {
            setProperty(PACKAGE_BUILD_VERSION, packageBuildVersion);
            logger.info("Package build version " + packageBuildVersion);
        }
    }

    /**
     * Writes straight to the map, so a null reason throws NullPointerException from Properties
     * instead of being ignored as setProperty would; the same holds for the other setters that
     * call miscProperties.setProperty directly.
     */
    public void setReason(String reason) {
        miscProperties.setProperty(CLIENT_REASON, reason);
    }

    public String getReason() {
        return miscProperties.getProperty(CLIENT_REASON);
    }

    public void setStoredPassword(boolean b) {
        setProperty(CLIENT_AUTO_LOGIN,Boolean.toString(b));
    }

    public String getVendor()
    {
        return miscProperties.getProperty(CLIENT_JVM_VENDOR);
    }

    public String getVersion()
    {
        return miscProperties.getProperty(CLIENT_VERSION);
    }

    public String getJavaVersion()
    {
        return miscProperties.getProperty(CLIENT_JVM_VERSION);
    }

    public String getJavaBits()
    {
        return miscProperties.getProperty(CLIENT_JVM_BITS);
    }

    public String getWebstartVersion()
    {
        return miscProperties.getProperty(CLIENT_WEBSTART_VERSION);
    }

    public String getPackageVersion(){
        return miscProperties.getProperty(PACKAGE_GENERATION_NUMBER);
    }


    public String getBasUrlOverride() {
        return miscProperties.getProperty(BAS_URL_OVERRIDE);
    }

    public String getSourceServerId(){
        return miscProperties.getProperty(SOURCE_BROKER_NAME);
    }

    public void setSourceServerId( String sourceBrokerName ){
         miscProperties.setProperty(SOURCE_BROKER_NAME, sourceBrokerName );
    }

    public void setVersion(String argversion)
    {
        setProperty(CLIENT_VERSION, argversion);
    }

    /**
     * Returns null without throwing, both in test-only mode and when the CryptoManager lookup
     * fails; the failure is only logged, so a constructor then builds the request as if nullKey
     * were true.
     */
    public Key getClientKey() {
        if ( testOnly ) return null;

        Key clientSessionKey = null;
        if (logger.isDebugEnabled()){
            logger.debug("getting client Session Key");
        }
        try
        {
            // client session key
            clientSessionKey = CryptoManager.getInstance().getKey((byte) 2);
        }
        catch (Exception e)
        {
            logger.error("Error in getClientKey: ", e);
        }
        return clientSessionKey;
    }

    /**
    * Set the site secure login info
    */

    public void setSecureLoginRequest(SecureLoginRequest argSecureLoginInfo)
    {
        this.secureLoginInfo = argSecureLoginInfo;
    }

    public SecureLoginRequest getSecureLoginRequest()
    {
        return secureLoginInfo;
    }

    /**
     * With the constant on the left, these checks return false instead of throwing when no client
     * type has been set.
     */
    public boolean isAPIClient() {
        return API_CLIENT.equals(miscProperties.getProperty(CLIENT_TYPE));
    }

    public boolean isFIXClient() {
        return FIX_CLIENT.equals(miscProperties.getProperty(CLIENT_TYPE));
    }

    public boolean isPackagedClient() {
        return PACKAGED_CLIENT.equals(miscProperties.getProperty(CLIENT_TYPE));
    }

    public boolean isWebStartClient() {
        return WEBSTART_CLIENT.equals(miscProperties.getProperty(CLIENT_TYPE));
    }

    public boolean isWebInstallClient() {
        return WEB_INSTALL.equals(miscProperties.getProperty(CLIENT_TYPE));
    }

    public void setClientType(String type) {
        setProperty(CLIENT_TYPE, type);
    }

    public String getJMSConnection() {
        return miscProperties.getProperty("client.jms.connection");
    }

    public void setJMSConnection(String jmsConnection) {
        setProperty("client.jms.connection", jmsConnection);
    }

    public void setSuppressVersionCheckFlag(boolean value){
        miscProperties.setProperty(NO_VERSION_CHECK_AUTH_FLAG, Boolean.toString(value));
    }

    /**
     * Boolean.valueOf of a missing value is false, so an unset flag reads as false.
     */
    public boolean getSuppressVersionCheckFlag(){
        return Boolean.valueOf( miscProperties.getProperty(NO_VERSION_CHECK_AUTH_FLAG));
    }

    public void setBootstrapperVersion(String bootstrapperVersion){
        miscProperties.setProperty(BOOTSTRAPPER_VERSION, bootstrapperVersion);
    }

    public void setConnectInfo(String connectInfo){
        setProperty(CLIENT_CONNECT_INFO, connectInfo);
    }

    public String getConnectInfo() {
        return miscProperties.getProperty(CLIENT_CONNECT_INFO);
    }

    public String getConnectNewProxy() {
	    return miscProperties.getProperty(CONNECT_NEWPROXY);
    }

	public void setConnectNewProxy(String val) {
		setProperty(CONNECT_NEWPROXY, val);
	}

    public String getBootstrapperVersion(){
        return miscProperties.getProperty(BOOTSTRAPPER_VERSION);
    }

    /**
     * Null values are dropped rather than stored, since Properties cannot hold null, and any
     * existing value for the name stays unchanged.
     */
    public void setProperty(String name, String value) {
        if (value != null) {
            miscProperties.setProperty(name, value);
        }
    }

    /**
     * Returns the live map, not a copy, so changes made through it are seen by every getter and
     * travel with serialization and clone.
     */
    public Properties getProperties() {
        return miscProperties;
    }

    public void setTestOnly() {
        testOnly = true;
    }

    /**
     * defaultReadObject restores the map and request; the logger must be recreated here because it
     * is transient and would otherwise be null.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        logger = LoggerFactory.getLogger(getClass());
    }

    /**
     * On UnknownHostException the IP is recorded as "Unknown" and the host name key stays unset.
     */
    private void discoverLocalIPAndHost() {
        try {
            String hostAddress = InetAddress.getLocalHost().getHostAddress();

            setProperty(CLIENT_IP_ADDRESS, hostAddress);
            setProperty(CLIENT_HOST_NAME,NetUtils.getNameForIP(hostAddress, 300L));
        } catch (UnknownHostException e) {
            setProperty(CLIENT_IP_ADDRESS, "Unknown");
        }
    }


    /**
     * Uses the real user name when the request is an alternate login, otherwise the plain login
     * name; requires a non-null request.
     */
    public String getRealLoginName() {
        final String result;
        if (secureLoginInfo.isAlternateLogin()) {
            result = secureLoginInfo.getRealLoginUserName();
        } else {
            result = secureLoginInfo.getLogin();
        }
        return result;
    }

    public String getCurrentSessionId() {
        return(miscProperties.getProperty(CURRENT_SESSION_ID));
    }

    /**
     * Set the session id of this login object
     * @param sessionId the new session id
     * @return if session changed since last set
     */
    public boolean setCurrentSessionId(String sessionId) {
        // Properties.setProperty returns the previous value. So the first call returns true,
        // setting "A" again returns false, and then "B" returns true. A null id throws before the
        // comparison.
        Object prevId = miscProperties.setProperty(CURRENT_SESSION_ID, sessionId);
        return !sessionId.equals(prevId);
    }

    public int getReconnectCount() {
        // A missing count reads as 0; a stored value that is not numeric makes Integer.valueOf
        // throw NumberFormatException.
        String rec = miscProperties.getProperty(RECONNECT_COUNT,"0");
        return(Integer.valueOf(rec));
    }

    /**
     * Reads the count, adds one and stores it back as text: from unset, the first call returns 1
     * and the second returns 2.
     */
    public int incrementReconnectCount() {
        int rc = getReconnectCount() + 1;
        miscProperties.setProperty(RECONNECT_COUNT, Integer.toString(rc));
        return(rc);
    }

    public String getLowLevelServerId() {
        return miscProperties.getProperty(LOW_LEVEL_SERVER_ID);
    }

    public void setLowLevelServerId(String serverId) {
        miscProperties.setProperty(LOW_LEVEL_SERVER_ID, serverId);
    }

    @Override
    public LoginInfo clone() {
        try {
            LoginInfo that = (LoginInfo) super.clone();
            that.miscProperties = new Properties();
            that.miscProperties.putAll(this.miscProperties);
            that.secureLoginInfo = this.secureLoginInfo.clone();
            that.setManualLogin( this.getManualLogin() );
            return that;
        } catch (CloneNotSupportedException e) {
            // Object.clone only throws this when Cloneable is missing, which this class
            // implements; wrapping it keeps clone free of checked exceptions.
            throw new RuntimeException(e);
        }
    }
    
	public void setProxyAddress( final String proxyAddress ) {
		setProperty(CLIENT_PROXY, proxyAddress);
	}
    

	/**
	 * Stores the flag as the text "true" or "false" so getManualLogin can parse it back.
	 */
	public void setManualLogin(boolean flag) {
		logger.info("setManualLogin({})", flag);
		setProperty(CLIENT_LOGIN_MANUAL_CLICK, Boolean.toString(flag));
	}

	public boolean getManualLogin() {
		boolean result = false;
		// A missing, blank or whitespace-only value gives false; otherwise Boolean.parseBoolean
		// accepts "true" in any letter case and treats anything else as false.
		if(null != miscProperties && miscProperties.containsKey(CLIENT_LOGIN_MANUAL_CLICK)) {
			String str = miscProperties.getProperty(CLIENT_LOGIN_MANUAL_CLICK);
			if(str != null && str.trim().length() > 0) {
				result = Boolean.parseBoolean(str);
			}
		}
		logger.info("getManualLogin() returning: {}", result);
		return result;
	}

}
