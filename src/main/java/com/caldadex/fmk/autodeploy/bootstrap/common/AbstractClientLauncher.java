/*
 * Runs client startup steps once, in a static initializer, when this class is first initialized,
 * and offers helpers to build a config resource path from command-line arguments and to stop
 * logging.
 */
package com.caldadex.fmk.autodeploy.bootstrap.common;

import com.caldadex.ana.utils.config.ArgumentParser;
import com.caldadex.ana.utils.logging.LogConfigurator;

/**
 * Perform standard client launch tasks and ensure they are executed statically
 */
public class AbstractClientLauncher
{
   static
   {
      try
      {
         // A refusal is reported on standard error and startup continues.
         System.setSecurityManager(null);
      }
      catch (SecurityException e)
      {
         System.err.println("Failed to set SecurityManager!!!!!!!!!!!!!");
      }
      Utility.transformSecureJNLPProperties();
      LogConfigurator.init();
      // Touching INSTANCE forces BasicResourceManager to be constructed, which creates the client
      // folders and configures file logging.
      BasicResourceManager.INSTANCE.isInitialized();
   }

   public static String getConfig(String [] args)
   {
      ArgumentParser parser = new ArgumentParser(args, new String[] {"-config"});
      String env = Utility.getEnv();
      String config = parser.getOption("-config");
      if (config == null)
      {
         throw new IllegalArgumentException("No -config argument specified");
      }
      // For example, environment "prod" with "-config app.xml" gives "/env/prod/config/app.xml".
      String result = "/env/" + env + "/config/" + config;
      return result;
   }
   
   public static void shutdownLogging()
   {
      LogConfigurator.shutdown();
      LogConfigurator.destroy();
   }
}
