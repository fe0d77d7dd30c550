/*
 * Single shared instance that, when constructed, gets the client home directory from a
 * SystemFacade, creates the logs, cache and staging folders beneath it, starts file logging and
 * loads login and connection settings. Folder paths are built by getFullName as absolute paths
 * under the home directory. Construction stops at the first FileNotFoundException, logging it and
 * leaving initialized false. maybeOverrideExternalURLString reads the loaded settings to swap the
 * host, and the port if given, of an external URL.
 */
package com.caldadex.fmk.autodeploy.bootstrap.common;

import com.caldadex.fmk.autodeploy.bootstrap.common.system.SystemFacade;
import com.caldadex.fmk.autodeploy.bootstrap.common.system.SystemFacadeFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class manages resolving the absolute paths to various needed folders
 * such as logging, caching, home, etc. This class uses the SystemFacade to
 * locate the appropriate folders.
 * <p>
 * Note: all methods returning paths return absolute paths.
 */
public class BasicResourceManager
{

   /**
    * Created during class initialization, so the first use of the class performs the folder and
    * logging setup; AbstractClientLauncher triggers this at startup.
    */
   public static final BasicResourceManager INSTANCE = new BasicResourceManager();
   private final Logger logger = LogManager.getLogger(getClass());

   private String logFolder;
   private String cacheFolder;
   private String stagingFolder;
   private String soundsFolder;
   private String applicationHome;
   /**
    * Field initializers run before the constructor body, so the facade is ready for establishHome.
    */
   private SystemFacade systemFacade = SystemFacadeFactory.get();
   private LoginAndConnectionSettings loginAndConnectionSettings;
   private boolean initialized;

   private BasicResourceManager()
   {
      try
      {
         // Home must come first, because getFullName resolves every other folder against
         // applicationHome and the settings are created from the home folder.
         establishHome();
         establishLogFolder();
         establishCacheFolder();
         establishConnectionProps();
         initialized = true;
      }
      catch (IOException e)
      {
         // Only IOException is caught; initialized stays false and every field set by a later step
         // stays null.
         logger.error("Cannot establish", e);
      }

   }

   private void establishConnectionProps()
   {
      this.loginAndConnectionSettings = systemFacade.createLoginAndConnectionSettingsInstance(getHomefolder());
   }

   public String getLogFileName()
   {
      return BasicLogConfigurator.getFileName();
   }

   private void establishLogFolder() throws FileNotFoundException
   {
      logFolder = getFullName(Folders.LOGS);
      Utility.establishWriteDirectory(new File(logFolder));
      // The token "brm" goes into the log file name; once this has run, further configureLogging
      // calls do nothing.
      BasicLogConfigurator.configureLogging(logFolder, "brm");
   }

   /**
    * Not called by the constructor, so getSoundsFolder returns null until this runs.
    */
   public void establishSoundsFolder() throws FileNotFoundException
   {
      soundsFolder = getFullName(Folders.SOUNDS);
      Utility.establishWriteDirectory(new File(soundsFolder));
   }

   /**
    * Reattaches a file appender to the same log file if destroy removed it; before any
    * configuration it starts a new file in logFolder.
    */
   public void restablishLogging()
   {
      BasicLogConfigurator.reconfigureLogging(logFolder);
   }

   private void establishCacheFolder() throws FileNotFoundException
   {
      cacheFolder = getFullName(Folders.CACHE);
      Utility.establishWriteDirectory(new File(cacheFolder));
      stagingFolder = getFullName(Folders.STAGING);
      Utility.establishWriteDirectory(new File(stagingFolder));
   }

   private void establishHome() throws FileNotFoundException
   {
      applicationHome = systemFacade.getClientHomeDir();
      Utility.establishWriteDirectory(new File(applicationHome));
   }

   public String getHomefolder()
   {
      return applicationHome;
   }

   public String getLockFile()
   {
      return applicationHome + File.separatorChar + "cache.lock";
   }
   public String getRelauncherExe()
   {
      // Unlike the lock files, which sit in the home folder, the relauncher executable is placed
      // in the cache folder.
      return getCacheFolder() + File.separatorChar + "Relauncher.exe";
   }

   public String getRelauncherLockFile()
   {
      return applicationHome + File.separatorChar + "relauncher.lock";
   }
   public String getDyingAppLockFile()
   {
      return applicationHome + File.separatorChar + "dying.lock";
   }

   public String getCacheFolder()
   {
      return cacheFolder;
   }

   public String getLogFolder()
   {
      return logFolder;
   }

   public String getSoundsFolder()
   {
      return soundsFolder;
   }

   public LoginAndConnectionSettings getLoginAndConnectionSettings()
   {
      return loginAndConnectionSettings;
   }

   public static String maybeOverrideExternalURLString(String baseURLString) throws MalformedURLException
   {
      // Requires construction to have reached establishConnectionProps; otherwise the settings are
      // null here.
      if (INSTANCE.getLoginAndConnectionSettings().getShouldOverrideExternalURL())
      {
         URL u = new URL(baseURLString);

         String newHost = INSTANCE.getLoginAndConnectionSettings().getOverrideExternalURL();
         // Starts from the base URL's port, which is -1 when it has none, and the URL constructor
         // then leaves the port out.
         int newPort = u.getPort();
         // Override "hostB" keeps the original port; "hostB:9090" uses 9090; "a:b:c" splits into
         // three parts and throws; a non-numeric port fails in parseInt.
         if (newHost.contains(":"))
         {
            String[] hostAndPort = newHost.split(":");
            if (hostAndPort.length != 2)
            {
               throw new RuntimeException("Both host and port should be supplied if : is present");
            }
            newPort = Integer.parseInt(hostAndPort[1]);
            newHost = hostAndPort[0];
         }
         // getFile keeps the path and query, and the protocol is reused, so only host and port
         // change.
         URL newURL = new URL(u.getProtocol(), newHost, newPort, u.getFile());
         return newURL.toString();
      }
      return baseURLString;
   }


   public interface Folders
   {
      String LOGS = "logs";
      String CACHE = "cache";
      String STAGING = "staging";
      String SOUNDS = "sounds";

   }

   public SystemFacade getSystemFacade()
   {
      return systemFacade;
   }

   private String getFullName(String name)
   {
      // Resolves against applicationHome, so it is only meaningful after establishHome has run.
      return new File(applicationHome, name).getAbsolutePath();
   }

   public boolean isInitialized()
   {
      return initialized;
   }

}
