package com.caldadex.ana.utils.logging;

import com.caldadex.ana.utils.collections.FilteredProperties;
import com.caldadex.ana.utils.collections.JrCollections;
import com.caldadex.ana.utils.io.NetUtils;
import com.caldadex.ana.utils.text.StringUtils;
import com.caldadex.ana.utils.threading.AbstractTask;
import com.caldadex.ana.utils.threading.Task;
import com.caldadex.ana.utils.vm.ShutdownHooksPrioritizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AsyncAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.filter.ThresholdFilter;
import org.apache.logging.log4j.core.impl.Log4jContextFactory;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.apache.logging.log4j.jul.LogManager;
import org.apache.logging.log4j.status.StatusLogger;

/**
 * Configures the logging environment.
 * <p>
 * Specifically, the following logging properties are supported:
 * <p>
 * <ul>
 * <li><b>gfi.loghost</b> attaches remote logging appender if set</li>
 * <li><b>gfi.loglevel</b> sets root log level if set</li>
 * <li><b>gfi.loglevel.package.name</b> sets log level on a specific named package</li>
 * <li><b>gfi.log.mode</b> takes an integer that corresponds to one of the logging mode constants.  Defaults to NORMAL_MODE</li>
 * </ul>
 */
public class LogConfigurator
{
    //uses LoggerContext.getContext(false).getConfiguration();

    //-------------------------------------------------------------------
    //-- CONSTANTS
    //-------------------------------------------------------------------
	/** if this system property is set, the LOG_LEVEL is configured for the specified logger */
    public static final String PROP_LIBRARY_LOGGER    = "gfi.library.logger";
    
    /** the log level applied to the library logger */
    public static final String PROP_LIBRARY_LOG_LEVEL = "gfi.library.loglevel";
	
    /** if this system property is set, the LOGGING LEVEL is configured for all loggers */
    public static final String PROP_LOG_LEVEL = "gfi.loglevel";

    /** if. at startup, this system property is set, external logging is configured to send log messages to the specified host */
    public static final String PROP_LOG_HOST  = "gfi.loghost";

    /** This system property determines the logging mode */
    public static final String PROP_LOG_MODE  = "gfi.log.mode";

	/** Normal logging configuration **/
	public final static int NORMAL_MODE    = 0;

    /** Configures appenders for unit tests logging to a file or a std stream */
    public final static int TEST_MODE   = 1;

    /** Configures appenders for command line unit tests that are test slaves */
    public final static int TEST_SLAVE_MODE   = 2;

    /** Configures appenders for library usage **/
    public final static int LIBRARY_MODE = 3;

    //-------------------------------------------------------------------
    //-- SYSTEM PROPERTIES THAT COME INTO PLAY AT STATIC INIT TIME
    //-------------------------------------------------------------------
    static
    {
        // These properties are read when log4j, commons-logging and java.util.logging first pick
        // their implementations, so they only take effect if set before those are first used.
        System.setProperty("log4j2.loggerContextFactory", Log4jContextFactory.class.getName());
        System.setProperty( "org.apache.commons.logging.Log", Log4j2ApacheCommonsLogger.class.getName() );
        System.setProperty("java.util.logging.manager", LogManager.class.getName());
    }


    /**
     * attempt to parse out the desired log mode from -Dgfi.log.mode=X.  If
     * that property is not defined, set the mode to
     * normal.
     * @return int mode
     */
    public static int extractLogModeFromProperties()
    {
        int loggingMode = NORMAL_MODE;
        String logModeStr = System.getProperties().getProperty(PROP_LOG_MODE);
        if (logModeStr != null) {
            try {
                loggingMode = Integer.parseInt(logModeStr);
            } catch (NumberFormatException e) {
                System.err.println("could not parse property [" + PROP_LOG_MODE + "] value [" + logModeStr
                        + "].  Assuming normal logging");
            }
        }
        return loggingMode;
    }

    /**
     * Sets a system property that will cause log configuration to be for library mode
     */
    public static void indicateDesireForLibraryMode()
    {
        System.getProperties().setProperty(PROP_LOG_MODE, String.valueOf(LIBRARY_MODE));
    }

    /**
     * Calls init with mode inferred from system properties and file
     * name defaulting to null
     */
    public static void init()
    {
        int mode = extractLogModeFromProperties();
        if (mode == LIBRARY_MODE) {
            init(LIBRARY_MODE, null);
        } else {
            init(NORMAL_MODE, null);
        }
    }


	/**
	 * Entry point for Logging environment setup.
	 * 
	 * Note: this method may be called multiple times; only the first call
	 * (or the first after {@link #destroy()}) performs the configuration.
	 * 
	 * @param mode
	 *            one of the logging mode constants
	 * @param file
	 *            log file or std stream name used in test mode
	 * @return true - init was performed, false - subsequent re-inits
	 */
    public static synchronized boolean init(int mode, String file)
    {
        // The flag is set before any configuration step runs, so an exception thrown later in this
        // method still leaves it set and further calls return false until destroy().
        if (initted__) {
            return false;
        }
        initted__ = true;

        // Test mode needs a file or stream name, so a blank one falls back to normal mode.
        if (mode == TEST_MODE && StringUtils.isEmptyOrWhitespace(file))
        {
        	mode = NORMAL_MODE;
        }

        logConfiguration__ = new LogConfiguration(mode, file);

        try {
            // Registered under the name "Log", which destroy() uses to remove it.
            ShutdownHooksPrioritizer.addShutdownHook(shutdownTask, "Log", ShutdownHooksPrioritizer.LOG_PRIORITY);
        } catch (SecurityException ex) {
            final String msg = "Cannot add shutdown hook: " + ex + "\n" + "Check your policy file for RuntimePermission shutdownHooks!";
            System.err.println(msg);
        }

        // Checked before configureNormal, because the console appenders it adds would make this
        // always true afterwards. If appenders were already attached by an external configuration,
        // remote logging is skipped in normal mode.
        boolean isAlreadyInitialized = isLog4jInitialized();

        // A mode matching no case adds no appenders and sets no levels; only updateLoggers runs.
        switch(mode)
        {
            case NORMAL_MODE:
                configureNormal();
                configureLogLevels();
                if(isAlreadyInitialized)
                {
                    break;
                }
                configureRemoteLogging();
                break;
            case TEST_MODE:
            {
            	configureForTest(file);
                configureLogLevels(); //user verbosity requests go after the test configuration
                configureRemoteLogging();
                break;
            }
            case TEST_SLAVE_MODE:
            {
            	configureForTestSlave();
                configureLogLevels();
                configureRemoteLogging();
                break;
            }
            case LIBRARY_MODE:
            {
                configureForLibraryUsage();
                break;
            }
        }

        // Appender and level changes made through the configuration reach existing loggers only
        // after this call.
        updateLoggers();

        return true;
    }


	private static void configureRemoteLogging()
	{
		String logHost = System.getProperty(PROP_LOG_HOST);
		if(logHost == null)
		{
			return;
		}

        getInnerLogger().info("connecting to remote logging host");
        // The value is "host" or "host:port", with port 4560 by default. For example
        // "loghost:5000" gives port 5000. A non-numeric port throws NumberFormatException out of
        // init.
        String[] parts = logHost.split(":");
        int port = 4560;
        if(parts.length > 1)
        {
        	port = Integer.parseInt(parts[1]);
        }


	    Appender socketAppender = Log4j2Wrappers.createSocket(parts[0], port, "remote");
	    Appender async = Log4j2Wrappers.wrapAsync(socketAppender);

	    // The DEBUG threshold keeps TRACE events off the remote host.
	    getRootLoggerConfig().addAppender(async, Level.DEBUG, null);
	}


    private static Configuration getConfiguration()
    {
        return LoggerContext.getContext(false).getConfiguration();
    }


    private static void updateLoggers()
    {
        LoggerContext.getContext(false).updateLoggers();
    }

	private static void configureGfiPackageLogLevelsToInfo()
	{
		// Defaults to setting the "com.caldadex" logger to info.
		final String loggerToAdjust = System.getProperty(PROP_LIBRARY_LOGGER, "com.caldadex");
		final String levelName = System.getProperty(PROP_LIBRARY_LOG_LEVEL, "info");

        Configurator.setLevel(loggerToAdjust, Level.toLevel(levelName));
        
        getInnerLogger().info("logger [" + loggerToAdjust + "] set to: " + Level.toLevel(levelName));
	}

    private static void configureLogLevels()
    {
        String levelName = System.getProperty(PROP_LOG_LEVEL, "info");
        // The ".override" property takes precedence over gfi.loglevel. Level.toLevel returns DEBUG
        // for an unknown name.
        if(System.getProperty(PROP_LOG_LEVEL + ".override") != null)
        {
            levelName = System.getProperty(PROP_LOG_LEVEL + ".override");
        }

        Level level = Level.toLevel(levelName);

        Configurator.setRootLevel(level);
        getInnerLogger().info("Root logger set to: " + level);

        // all specific loggers
        FilteredProperties logLevelProperties = new FilteredProperties(System.getProperties(),
                PROP_LOG_LEVEL);

        for(final Enumeration<?> e = logLevelProperties.propertyNames(); e.hasMoreElements();)
        {
            String loggerName = e.nextElement().toString();
            level = Level.toLevel(logLevelProperties.getProperty(loggerName));
            Configurator.setLevel(loggerName, level);
            Logger logger = org.apache.logging.log4j.LogManager.getLogger(loggerName);
            getInnerLogger().info("logger " + logger.getName() + " set to: " + logger.getLevel());
        }
    }


    /**
     * @param levelName - log level string... for example, "trace", "debug", "error", etc.
     */
    public static void setLogLevel(String levelName)
    {
        Configurator.setRootLevel(Level.toLevel(levelName));
    }


    public static void setToInfoLevel()
    {
        setLogLevel("info");
    }


    public static void setToDebugLevel()
    {
        setLogLevel("debug");
    }


    private static void configureNormal()
    {
        // The standard streams are redirected even when log4j was already configured.
        LoggerOutStream.redirectStdStreams();

        // Appenders are only replaced when no logger other than the ignored ones has appenders, so
        // an external log4j configuration is kept.
        if(!isLog4jInitialized()) //if we weren't already added to logger context...
        {
            removeAllNonTestAppendersFromRoot();
            addConsoleAppendersToRoot(getLayout());
        }
    }


    private static void configureForTest(String file)
    {
    	removeAllNonTestAppendersFromRoot();

	    if (isStdStream(file))
	    {
	    	System.out.println("std stream " + file);
	        addSimpleConsoleAppenderToRoot(getLayout(), file);
	    }
	    else
	    {
	        // A null appender means creation failed. The console then takes over, and the error
	        // goes to the status logger because the normal logging path may not be working.
	        boolean addedFile = addRollingFileAppender(getLayout(), file);
	        if (!addedFile)
	        {
	        	addConsoleAppendersToRoot(getLayout());
                StatusLogger.getLogger().error("failed to configure file appender, file=" + file);
	        }
	    }
    }

    private static void configureForTestSlave()
    {
        // The property must be "host:port". Without it, or without a colon, the split or the port
        // lookup below throws.
        final String logHost = System.getProperty("test.logHost");
        // The trailing space separates the host name from the level letter in the %X{hostt} layout
        // prefix.
        ThreadContext.put(MDC_KEY_HOST, NetUtils.getHostName() + ' ');

        //log to a socket for server to aggregate the messages as they arrive
        final String[] logHostAndPort  = logHost.split(":", 2);

        Appender sa = Log4j2Wrappers.createSocket(logHostAndPort[0],
                                                    Integer.parseInt(logHostAndPort[1]),
                                                    "remote-slave");
        Appender asyncAppender = Log4j2Wrappers.wrapAsync(sa);

	    removeAllNonTestAppendersFromRoot();
	    // With no level, every event reaching the root logger goes to the socket.
	    getRootLoggerConfig().addAppender(asyncAppender, null, null);
    }


    private static LoggerConfig getRootLoggerConfig()
    {
        return getConfiguration().getRootLogger();
    }


	private static void configureForLibraryUsage()
	{
		configureGfiPackageLogLevelsToInfo();
	}


    protected static boolean isLog4jInitialized()
    {
        // The logger map is copied before iterating, and each config is locked while its appenders
        // are read.
        Collection<LoggerConfig> allLoggers = new ArrayList<LoggerConfig>(getConfiguration().getLoggers().values());
        for(LoggerConfig logger : allLoggers)
        {
            if(!ignoreInitLoggers__.contains(logger.getName()))
            {
                synchronized(logger) {
                    if(!logger.getAppenders().isEmpty())
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

	/**
	 * Remove all appenders but test appenders from the root logger
	 * @return number of appenders removed from root logger.
	 */
	protected static int removeAllNonTestAppendersFromRoot()
	{
		int appendersRemoved = 0;

		// Appenders are collected first and removed afterwards, so the root's appender map is not
		// changed while it is iterated.
		final List<Appender> tempListOfAppenders = new ArrayList<Appender>();
		for(Appender appender  : getRootLoggerConfig().getAppenders().values())
		{
			if(!isTestAppender(appender))
			{
				tempListOfAppenders.add(appender);
				appendersRemoved += 1;
			}
		}

        for(Appender appender : tempListOfAppenders)
		{
		    Log4j2Wrappers.removeWithPrejudice(appender);
		}
		return appendersRemoved;
	}

	
	private static boolean isTestAppender(Appender appender)
	{
		try
		{
            // Matched by class name, so the test appender class need not be loadable here.
            return appender.getClass().getName().equals("com.caldadex.ana.utils.logging.log4j.UnitTestAppender");
		}
		catch(Exception e)
		{
			return false;
		}
	}




	
	private static boolean addRollingFileAppender(Layout layout, String file)
	{
        Appender roller = Log4j2Wrappers.createSimpleRolling(layout, file, file, 10);
		if (roller != null)
		{
            getRootLoggerConfig().addAppender(roller, null, null);
		}
		
		return roller != null;
	}
	

	
    static boolean isStdStream(String name)
    {
        return "System.err".equals(name) || "System.out".equals(name);
    }


    /**
     * @param layout
     * @param stdStream
     */
    static void addSimpleConsoleAppenderToRoot(Layout layout, String stdStream)
    {
        // Only checked when assertions are enabled.
        assert isStdStream(stdStream);
        Appender appender = Log4j2Wrappers.createConsole(layout, stdStream, stdStream);
        getRootLoggerConfig().addAppender(appender, Level.INFO, null);
    }


    /**
     * attaches separate stdout and stderr appenders to the root logger.
     * The stdout appender only logs messages below warning level,
     * the stderr appender logs warnings and higher
     *
     * @param layout
     */
	static void addConsoleAppendersToRoot(Layout layout)
	{
		Appender stderr = Log4j2Wrappers.createConsole(layout, "System.err", "stderr");
        Appender stdout = Log4j2Wrappers.createConsole(layout, "System.out", "stdout");

	    //stdout appender takes info and below (i.e., no warnings)
		getRootLoggerConfig().addAppender(stdout,
                                          null,
				ThresholdFilter.createFilter(
						Level.WARN,
						Filter.Result.DENY,
						Filter.Result.NEUTRAL));

	    //stderr appender will log warnings and higher
        getRootLoggerConfig().addAppender(stderr, Level.WARN, null);
	}


    /**
     * Removes all async appenders from the root logger and stops them,
     * waiting up to the given timeout in milliseconds.
     */
    protected static void shutdownAllAsyncAppenders(long timeout)
    {
        final List<AsyncAppender> tempListOfAppenders = new ArrayList<>();
        for(Appender appender  : getRootLoggerConfig().getAppenders().values())
        {
            if(appender instanceof AsyncAppender)
            {
                tempListOfAppenders.add((AsyncAppender)appender);
            }
        }

        // Each appender is detached from the root before it is stopped, so no new events reach it
        // while it drains for up to the timeout.
        for (AsyncAppender appender : tempListOfAppenders) {
            getRootLoggerConfig().removeAppender(appender.getName());
            appender.stop(timeout, TimeUnit.MILLISECONDS);
        }
    }


    public static void shutdown()
    {
        getInnerLogger().info("Shutting down logging!");
        LoggerOutStream.resetStdStreams();
    }


    /**
     * Not for use by client code.  Called by restore.
     */
    public static void destroy()
    {
        // Clearing the flag lets the next init() configure again; the root logger config is
        // stopped as well.
        ShutdownHooksPrioritizer.removeShutdownHook("Log");
        initted__ = false;
        getRootLoggerConfig().stop();
    }


    static void restore(LogConfiguration logConfiguration)
    {
        // Saved logging properties overwrite current ones, but properties added since the snapshot
        // are not removed.
        destroy();
        System.getProperties().putAll(logConfiguration.map_);
        init(logConfiguration.mode_, logConfiguration.logFile_);
    }


    static LogConfiguration getLogConfiguration()
    {
        return logConfiguration__;
    }


    private static Logger getInnerLogger()
    {
        if(logger__ == null)
        {
            logger__ = org.apache.logging.log4j.LogManager.getLogger(LogConfigurator.class);
        }

        return logger__;
    }


    private static synchronized Layout getLayout()
    {
        if (layout__ == null)
        {
            // The %X keys must match MDC_KEY_HOST and MDC_KEY_TEST.
            layout__ = PatternLayout.newBuilder().withPattern("%X{hostt}%level{length=1} %d{ISO8601}  %m - [%t] %c{3} %X{test}%n").build();
        }
        return layout__;
    }


    
    static class LogConfiguration
    {
        /**
         * Keeps keys starting with "log4j." or "gfi.loglevel", which includes ".override" and
         * per-package level keys.
         */
        static final String REGEX = "^log4j\\..*|^gfi\\.loglevel.*";
        private final Map<String, String> map_;
        private final String logFile_;
        private final int mode_;


        private LogConfiguration(int mode, String logFile)
        {
            logFile_ = logFile;
            // Snapshot of the system properties at init time, which restore() writes back.
            map_ = new HashMap<String, String>(
                (Map/* raw type */)System.getProperties());
            mode_ = mode;

            // keep only the logging related properties
            final Set<String> keySet = map_.keySet();

            final Collection<String> col = JrCollections.map(
                new JrCollections.RegexTransformFunction(REGEX),
                keySet,
                HashSet.class);
            keySet.retainAll(col);
        }


        Collection<String> getPropertyNames()
        {
            return map_.keySet();
        }


        public String getLogFile()
        {
            return logFile_;
        }


        public int getMode()
        {
            return mode_;
        }
    }


    private static boolean initted__;
    private static LogConfiguration logConfiguration__;

    private static final Task shutdownTask = new AbstractTask("log shutdown")
	{
        public Object execute()
        {
			// Logs the shutdown and restores the original streams before the async appenders are
			// drained for up to 1000 ms. Any Throwable is caught so the hook still returns.
			LogConfigurator.shutdown();
            try
			{
				LogConfigurator.shutdownAllAsyncAppenders(1000L);
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
			return null;
        }
		
		public void cancel()
		{
		}
    };


    private static Logger logger__;
    private static Layout layout__;

	public static final String MDC_KEY_TEST = "test";
	public static final String MDC_KEY_HOST = "hostt";


    /**
     * Loggers named here are ignored when deciding whether log4j is already configured.
     */
    private static final Set<String> ignoreInitLoggers__
    = new HashSet<String>(Collections.singletonList("org.apache.axis.enterprise"));
    
}
