/*
 * Sets up file logging for the bootstrap through the Log4j 2 core API, keeping the appender, its
 * file name and a configured flag in static fields. configureLogging adds a timestamped file
 * appender to the root logger once; later calls do nothing. destroy removes the appender but
 * leaves the flag set, so reconfigureLogging then builds an appender on the same file in append
 * mode and attaches it again. Each change to the root logger config is followed by updateLoggers
 * so existing loggers pick it up.
 */
package com.caldadex.fmk.autodeploy.bootstrap.common;

import com.caldadex.ana.utils.logging.Log4j2Wrappers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.impl.Log4jContextFactory;
import org.apache.logging.log4j.core.layout.PatternLayout;

public class BasicLogConfigurator
{
   private static final Layout<String> layout;

   static
   {
      // Set before the layout is built and before any context is requested here, so Log4j uses its
      // core context factory, which the core LoggerContext calls below rely on.
      System.setProperty("log4j2.loggerContextFactory", Log4jContextFactory.class.getName());
      layout = PatternLayout.newBuilder()
                            .withPattern("%d{ISO8601} [%t] %-5p %c{2} %x - %m%n")
                            .build();
   }
   /**
    * Stays true after destroy; only configureLogging sets it.
    */
   private static boolean loggingConfigured = false;
   private static Appender appender;
   private static String fileName;

   public static String getFileName()
   {
      return fileName;
   }

   private BasicLogConfigurator()
   {
      //to preclude instantiation
   }

   public synchronized static void configureLogging(String logFolder)
   {
      configureLogging(logFolder, null);
   }

   public synchronized static void configureLogging(String logFolder, String token)
   {
      if (loggingConfigured == true)
      {
         //Logging is already established
         return;
      }
      // Folder F with token "brm" gives F/<yyyyMMdd-HHmmss-SSS>.brm.log; without a token the name
      // ends in ".log".
      fileName = generateLogFileName(logFolder, (token != null ? (token + ".") : "") + "log");
      // Append is false, so an existing file with that name would be truncated.
      appender = createSimpleFileAppender("file", 
                                          fileName, 
                                          layout, false);
      
      // Appenders aren't added to the root logger by default, so add it manually.
      final LoggerConfig root = getRootLoggerConfig();
      // The level comes from the loglevel system property, defaulting to info; the null is the
      // filter argument.
      root.addAppender(appender, getDefaultLevel(), null);
      
      updateLoggers();

      loggingConfigured = true;
   }

   public synchronized static void reconfigureLogging(String logFolder)
   {
      if (loggingConfigured == true)
      {
         final LoggerConfig root = getRootLoggerConfig();
         
         // The appender is rebuilt when destroy has cleared it or when the root config no longer
         // lists one under its name.
         if (appender == null || 
             root.getAppenders().get(appender.getName()) == null)
         {
            // Reuses the first file name with append true, so output continues in the same file
            // instead of starting a new one.
            appender = createSimpleFileAppender("file", 
                                                fileName,
                                                layout,
                                                true);
            
            root.addAppender(appender, getDefaultLevel(), null);
            updateLoggers();
         }
      }
      else
      {
         // Nothing configured yet, so a fresh file without a token is created.
         configureLogging(logFolder);
      }
   }

   private static LoggerConfig getRootLoggerConfig()
   {
      final LoggerContext ctx = LoggerContext.getContext(false);
      final Configuration config = ctx.getConfiguration();
      return config.getRootLogger();
   }
   
   
   private static void updateLoggers()
   {
      //Apply changes to root
      final LoggerContext ctx = LoggerContext.getContext(false);
      ctx.updateLoggers(); 
   }
   
   
   public static void destroy()
   {
      try
      {
         if (appender != null)
         {
            // Removal goes through Log4j2Wrappers; any failure is printed to standard error and
            // not rethrown.
            Log4j2Wrappers.removeWithPrejudice(appender);
            //Apply changes to root
            updateLoggers();
            appender = null;
         }
      }
      catch (Throwable e)
      {
         e.printStackTrace();
      }
   }

   public static boolean isLoggingConfigured()
   {
      return loggingConfigured;
   }

   private static Level getDefaultLevel()
   {
      return Level.toLevel(System.getProperty("loglevel", "info"));
   }
   
   private static String generateLogFileName(String logFolder, String suffix)
   {
      return logFolder + File.separator + (new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date())) + "." + suffix;
   }
   
   private static Appender createSimpleFileAppender(final String name, final String filename, 
                                                    final Layout<String> layout, final boolean append)
   {
      final FileAppender.Builder builder = FileAppender.newBuilder();
      
      builder.setName(name);
      builder.setLayout(layout);
      builder.withFileName(filename);
      builder.withAppend(append);
     
      final FileAppender appender = builder.build();
      // Started before being wrapped and returned, since an appender must be started before it
      // accepts events.
      appender.start();
      return Log4j2Wrappers.wrapAsync(appender);
   }
}
