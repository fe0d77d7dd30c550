/*
 * Finds the javaws executable of the running deployment runtime by reflection on
 * com.sun.deploy.config.Config, so this class loads even where that internal API is absent.
 * getJavawsPath appends extra javaws flags only when detectRelaunchWhenLockedProblem reports both
 * missing pointer information and a listed javaws version. WebBrowserLauncher.showJNLPDocument
 * uses the result and treats null as not found.
 */
package com.caldadex.ana.web;

import java.awt.MouseInfo;
import java.awt.PointerInfo;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebStartDirectLauncher
{
   private static final Logger logger_ = LoggerFactory.getLogger(WebStartDirectLauncher.class);
   /**
    * The leading space matters: the string is concatenated directly onto the path, and callers
    * split the combined string on whitespace.
    */
   private static final String BUGFIX_EXTRA_JAVAWS_PARAMETERS = " -installer -silent";
   /**
    * Matched exactly against the javawebstart.version property, so any version string not in this
    * list counts as not susceptible.
    */
   private static final Collection<String> relaunchProblemSusceptibleVersions = Arrays.asList("javaws-1.6.0_01",
                                                                                              "javaws-1.6.0_02",
                                                                                              "javaws-1.6.0_03",
                                                                                              "javaws-1.6.0_04",
                                                                                              "javaws-1.6.0_05",
                                                                                              "javaws-1.6.0_06",
                                                                                              "javaws-1.6.0_07");

   static public String getJavawsPath()
   {
      try
      {
         Class wsConfigClass = Class.forName("com.sun.deploy.config.Config");
         Method getInstanceMethod = wsConfigClass.getDeclaredMethod("getInstance");
         Method getSystemJavawsPathMethod = wsConfigClass.getDeclaredMethod("getSystemJavawsPath");
         // getInstance is static, so it is invoked with a null target.
         Object wsConfigInstance = getInstanceMethod.invoke(null);

         Object result = getSystemJavawsPathMethod.invoke(wsConfigInstance);
         String javaWSPath = result.toString();
         if (detectRelaunchWhenLockedProblem())
         {
            javaWSPath = javaWSPath + BUGFIX_EXTRA_JAVAWS_PARAMETERS;
         }
         return javaWSPath;
      }
      catch (ClassNotFoundException e)
      {
         // A missing class is logged at info and any other failure as a warning; both paths return
         // null.
         logger_.info("com.sun.deploy.config.Config does not exist");
      }
      catch (Throwable e)
      {
         logger_.warn("Failed to get javaws path", e);
      }
      return null;
   }

   /**
    * Detects whether the mouse pointer information is unavailable while
    * running under a javaws version susceptible to the relaunch-when-locked
    * problem.
    *
    * @return <tt>true</tt> if no mouse pointer information is available and a
    *         susceptible javaws version has been detected.
    */
   public static boolean detectRelaunchWhenLockedProblem()
   {
      try
      {
         // invalid pointer info to detect the pointer locked problem.
         PointerInfo pointerInfo = java.awt.MouseInfo.getPointerInfo();
         // Any available pointer information ends the check at once, so the version is read only
         // when it is null.
         if (pointerInfo != null)
         {
            return false;
         }

         String wsVersion = System.getProperty("javawebstart.version", null);
         if (wsVersion == null || ! relaunchProblemSusceptibleVersions.contains(wsVersion))
         {
            return false;
         }

         logger_.info("detectRelaunchWhenLockedProblem() detected mouse coordinates missing and a susceptible version "+wsVersion);
         return true;
      }
      catch (Throwable t)
      {
         // Any Throwable counts as no problem detected, so the caller keeps the plain javaws path.
         logger_.error("This was unexpected", t);
         return false;
      }
   }
}
