/*
 * Lazily builds one shared client-side configuration holder. On first access it loads an
 * environment-specific properties file layered over the JVM system properties, preloads themes,
 * resolves the code base and captures proxy defaults. Later lookups read from that loaded config,
 * and some values fall back through system properties, environment variables and theme settings.
 * The local store directory is computed on first request from the theme, production mode, WebStart
 * state and a log root taken from config, CM_LOG_ROOT or user.home. WebStart status can be forced
 * through a system property.
 */
package com.caldadex.ts.credit.client.autodeploy.common;

import com.caldadex.ana.utils.config.ConfigurationException;
import com.caldadex.ana.utils.config.TypedProperties;
import com.caldadex.ana.utils.text.StringUtils;
import com.caldadex.ana.utils.text.TextTemplate;
import com.caldadex.ana.web.WebStartService;
import com.caldadex.fmk.autodeploy.bootstrap.common.LoginAndConnectionSettings;
import com.caldadex.ts.credit.theme.CreditTheme;
import com.caldadex.ts.credit.theme.CreditThemeConfigParser;
import com.caldadex.ts.credit.theme.CreditThemeLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to retrieve resources and properties at the client side.
 *
 */
public class ClientResourceManager {

	private final Logger logger = LogManager.getLogger(getClass());
	/**
	 * System property that, when "true" in any case, makes isInWebStart report true even when
	 * WebStart is not running.
	 */
	public static final String WEBSTART_OVERRIDE_PROPERTY = "ClientResourceManager.webstart";

	/**
	 * Replaced in the constructor by readProperties, whose result uses system properties as
	 * defaults, so keys missing from the file fall through to them.
	 */
	private TypedProperties config = new TypedProperties();
	
	/**
	 * Key looked up first as a system property and then in config to build the fallback code base
	 * URL.
	 */
	public static final String WEBSTART_OVERRIDE_CODEBASE_PROPERTY = "codebase";
	
    private URL codeBase;
    /**
     * Null until getLocalStoreDir first computes it, then cached.
     */
    private String localStoreDir;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    protected static volatile ClientResourceManager instance;

    public static ClientResourceManager getInstance() {
        // The first check skips locking once the instance is set. The second check, inside the
        // lock, stops two threads that both saw null from each building an instance. Constructor
        // exceptions are wrapped in RuntimeException.
        if(null == instance) {
            synchronized (ClientResourceManager.class) {
                if(instance == null) {
                	try {
                		instance = new ClientResourceManager();
                	} catch (Exception e) {
                		throw new RuntimeException("Unable to initialize", e);
                	}
                }
            }
        }
        return instance;
    }

    /**
     * Order matters: config must be loaded before determineCodeBase, which can fall back to the
     * codebase key in config.
     */
    protected ClientResourceManager() throws Exception {
		config = readProperties("/resources/", "client", System.getProperties());
		
		themesPreinit("/resources/");
        codeBase = determineCodeBase();
        this.defaultHttpHost = System.getProperty("http.proxyHost", "");
        // Proxy defaults become "" and "80" when http.proxyHost and http.proxyPort are unset.
        this.defaultHttpPort = System.getProperty("http.proxyPort", "80");
    }

    /**
     * Reads properties from the environment-specific resource file.
     */
	protected TypedProperties readProperties(String resourceBase, String name, Properties defaults)
			throws Exception {
		TypedProperties props = new TypedProperties(defaults);

        // For example, base "/resources/", env "qa" and name "client" give
        // "/resources/qa/client.properties". With no env property the folder is "unknown".
        String configFile = resourceBase + getEnvName() + '/' + name + ".properties";

		URL url = getClass().getResource(configFile);
		logger.info("reading properties from " + url);
		if (url == null) {
			throw new IOException("resource not found: " + configFile);
		}
		
		TextTemplate tt = new TextTemplate(url);
		InputStream is = tt.getInputStream(defaults);
		props.load(is);

        // Runs after loading, so it sees the file values and can overwrite them before props are
        // returned.
        customiseConfig(props);

        // output props to log using the 'debug' log level
		if (logger.isDebugEnabled()) {
			logger.debug(String.valueOf(new TreeMap<Object,Object>(props))); // sorted
		}
		return props;
	}

    // Loads the pre-configured themes early, unless themes have already been registered
    private void themesPreinit (String resourceBase) {
        CreditThemeLoader themeLoader = CreditThemeLoader.getInstance();
        // Returns early if the loader already holds themes, so themes registered before
        // construction are kept.
        if (!themeLoader.isEmpty()) return;

        try {
            CreditThemeConfigParser parser = new CreditThemeConfigParser();
            themeLoader.setThemesMap(parser.themesFromResource(resourceBase + "theme-config.xml"));
        } catch (ConfigurationException e) {
            // The error is printed and swallowed, so construction continues without preloaded
            // themes.
            e.printStackTrace();
        }
    }

    // Adjusts the loaded config; subclasses may override it.
    // It's called from readProperties(), see above
    protected void customiseConfig(TypedProperties config) {
        // Both feed hosts take their value from the jms.host system property.
        replaceFeedProperty(config, "feed.sconnect.host", "jms.host");
        replaceFeedProperty(config, "feed.fconnect.host", "jms.host");
    }

    private void replaceFeedProperty(TypedProperties config, String propToReplace, String replacement) {

        // If the property is set to ReplaceInCustomiseConfig in client.properties,
        // replace it with the value of the given system property
        String currentValue = config.getProperty(propToReplace);
        // Only this exact marker triggers replacement. If the system property is absent, the
        // marker stays in config.
        if ("ReplaceInCustomiseConfig".equals(currentValue)) {

            String host = System.getProperty(replacement);
            if (host != null) {
                config.setProperty(propToReplace, host);
            }
        }
    }

    public final String getLocalStoreDir() {
		if (localStoreDir == null) {
			this.localStoreDir = determineLocalStoreDir();
		}
		return localStoreDir;
	}

    // return value of "env" system property, or "unknown" if not defined
	public String getEnvName() {
		return System.getProperty("env", "unknown");
	}

    public boolean isProductionMode() {
        // A missing property counts as "no". Only "yes", in any case, enables production mode.
        return "yes".equalsIgnoreCase(config.getProperty("production.mode", "no"));
    }

    private CreditTheme getTheme() {
        // Null when the theme property is unset, and it is passed on unchanged.
        String themeName = System.getProperty("theme");
        logger.info("getTheme(): " + themeName);

        return CreditThemeLoader.getInstance().getThemeByName(themeName);
    }

	/**
	 * Determines local store dir: a directory for downloaded files.
	 */
	private String determineLocalStoreDir() {
		String basePort = System.getProperty("app.port", "").trim();
        // For example, app.port "8080" becomes "-8080", while "80" and "" both become "", so the
        // default port adds no suffix.
        if (basePort.equals("80")) // this is default port
            basePort = "";
        else if (!basePort.isEmpty()) // add dash and port number
            basePort = '-' + basePort;

        CreditTheme theme = getTheme();

        // White-label themes supply the vendor and app folders. Otherwise they come from config,
        // defaulting to "GFI" and "CTS".
        String vendorDir = theme.isUsingWLDir() ? theme.getVendor(): config.getProperty("vendor", "GFI");
        String appDir = theme.isUsingWLDir() ? theme.getAppDir(): config.getProperty("app.name", "CTS");

        // Production clients outside WebStart use a fixed subfolder. Otherwise the subfolder is
        // app.host, else env, else "default", plus the port suffix. For example, non-production
        // with env "qa" and port 8080 gives "qa-8080".
        String logSubdir = (isProductionMode() && !isInWebStart()) ?
                (theme.isUsingWLDir() ? theme.getAppDir().toLowerCase(): "creditmatch") :
                config.getProperty("app.host", config.getProperty("env", "default")) + basePort;

        // The result ends with a separator, for example root/GFI/CTS/qa-8080/.
        return getLogRootFolder() + File.separator + vendorDir + File.separator + appDir
                + File.separator + logSubdir + File.separator;
	}


	/**
	 * Non-greedy, so in "{A}/{B}" each braced name matches separately.
	 */
	private static final Pattern VAR_PATTERN = Pattern.compile("\\{(.+?)}");

	private String getLogRootFolder() {
		logger.info("Calculating log root folder");
		// Try for a 'log' property, if it exists
		String logRootFolder = config.getProperty("log");
		if (!isEmpty(logRootFolder)) {
			logger.info("Found property log=" + logRootFolder);
			logRootFolder = StringUtils.expandEnvironmentVars(logRootFolder, VAR_PATTERN); // vars are written as {NAME}
			logger.info("Expanded property log=" + logRootFolder);
			if (!isEmpty(logRootFolder)) {
				// Collapses doubled backslashes left in the expanded value into single ones.
				logRootFolder = logRootFolder.replace("\\\\", "\\");
				logger.info("Using log root folder: " + logRootFolder);
			}
		} else {
			logger.info("No 'log' property found");			
		}
		// Try for an environment variable, if it exists
		if (isEmpty(logRootFolder)) {
			logRootFolder = System.getenv("CM_LOG_ROOT");
			if (logRootFolder == null || logRootFolder.trim().isEmpty()) {
				logger.info("No environment variable CM_LOG_ROOT found");
			} else {
				logger.info("Found environment variable CM_LOG_ROOT=" + logRootFolder);
				logger.info("Using log root folder: " + logRootFolder);
			}
		}
		// Set the default, if all else fails
		if (isEmpty(logRootFolder) || logRootFolder.equalsIgnoreCase("default")) {
			logRootFolder = config.getProperty("user.home");
			logger.info("Using default log root folder: " + logRootFolder);
		}
		return logRootFolder;
	}

	private boolean isEmpty(String logRootFolder) {
		return logRootFolder == null || logRootFolder.trim().isEmpty();
	}


	public URL getResourceURL(String resourceName)  {
        return instanceGetResourceURL(resourceName);
    }

    public URL instanceGetResourceURL(String resourceName)  {
        // The resource name is a config key whose value is the class-path location. A missing key
        // logs an error, with a NullPointerException for the stack trace, and returns null.
        String resource = getProperty(resourceName);
        if (resource == null) {
            logger.error("instanceGetResourceURL() failed", new NullPointerException("No resource for " + resourceName));
            return null;
        }
        // Resolved relative to this class, so a value starting with "/" is taken from the
        // class-path root.
        return ClientResourceManager.class.getResource(resource);
    }

	public String getProperty(String name) {
		return config.getProperty(name);
	}

	/**
	 * @return the configuration.
	 */
	public Properties getConfig() {
		// Returns the live config object, so changes made by callers affect later lookups.
		return config;
	}

	private String getDisplayEnvironmentInfo() {
		String envName = getEnvName();
		// Only the listed environment names appear in the window title. Any other name gives "".
		if("local".equals(envName) ||  "devtsapp01".equals(envName) || "devtsapp02".equals(envName) ||
           "cdevapp05".equals(envName) || "cdevapp06".equals(envName) || "stageapp02".equals(envName) ||
           "stg2app04".equals(envName) || "stgapp04".equals(envName) || "qatsapp01".equals(envName) ||
           "qatsapp02".equals(envName) || "qatsapp03".equals(envName) || "qatsapp04".equals(envName))
			return envName;
		else
			return "";
	}

	public String getMainFrameTitle(CreditTheme creditTheme) {
		// For an unlisted environment the title ends with a trailing space.
		return creditTheme.getTitle() + " " + getDisplayEnvironmentInfo();
	}

	private URL determineCodeBase() {
		// Uses the WebStart code base when it is running. On failure it logs and falls through to
		// the default.
		if (WebStartService.isRunning()) {
			try {
				return WebStartService.getCodeBase();
			} catch (Exception e) {
				logger.warn("cannot determine WebStart codebase: " + e);
			}
		}
		return getDefaultCodeBase();
	}
	
	private URL getDefaultCodeBase() {
		// A system property takes precedence over the property file. A malformed URL is logged and
		// yields null.
		String codebase = System.getProperty(WEBSTART_OVERRIDE_CODEBASE_PROPERTY); // try from Java arguments
		if (codebase == null)
			codebase = getProperty(WEBSTART_OVERRIDE_CODEBASE_PROPERTY); // try from property file
		if (codebase != null) {
			try {
				return new URL(codebase);
			} catch (MalformedURLException e) {
				logger.warn("cannot determine default codebase: " + e);
			}
		}
		return null;
	}
	
	public URL getCodeBase() {
		// May be null when no code base could be determined.
		return codeBase;
	}
	
	public String getClientType() {
		if (isInWebStart())
			return "WS";
		else
			return "PKG";
	}

	/**
	 * Boolean.valueOf is true only for "true", ignoring case, so an unset property gives false.
	 */
	private static boolean getWebstartOverride(){ return Boolean.valueOf(System.getProperty(WEBSTART_OVERRIDE_PROPERTY)).booleanValue(); }

    public static boolean isInWebStart() {
        return getWebstartOverride() || WebStartService.isRunning();
    }

    private String defaultHttpHost;
    private String defaultHttpPort;

    public String getDefaultHttpHost() {
        return defaultHttpHost;
    }

    public String getDefaultHttpPort() {
        return defaultHttpPort;
    }

    /**
     * Returns the system property value if set, else the ConnectionSettings property value,
     * else the Client properties value.
     */
    public String getPropertyFormOneOf3Sources(LoginAndConnectionSettings settings, String key)
    {
        String resource;
        // Precedence is system property, then the connection settings, then the client config. The
        // first non-null value wins, and the result is null only if all three lack the key.
        resource = System.getProperty(key);
        if (resource != null)
            return resource;

        resource = settings.getProperty(key);
        if (resource != null)
            return resource;

        resource = this.getProperty(key);
        return resource;
    }
}
