package com.caldadex.fmk.autodeploy.bootstrap.common;

public interface BootstrapperConst
{
   /**
    * Name of the system property flagging that the application was launched
    * by the bootstrapper.
    */
   public static final String BOOTSTRAPPER_FLAG_PROPERTY = "autolaunch";

   /**
    * Whether bootstrap should skip filtering.
    */
   public static final String SKIP_ENABLED_FLAG = "SkipFilter.engage";

   /**
    * This is a JVM-wide system property, so every class in the process sees it.
    */
   public static final String SYNC_DOWNLOADED_SOMETHING = "syncDownloadedSomething";

   public static class DownloadedSomething
   {
      public static void set()
      {
         //Indicate that the sync downloaded something
         System.setProperty(SYNC_DOWNLOADED_SOMETHING, "true");
      }

      public static void unset()
      {
         System.clearProperty(SYNC_DOWNLOADED_SOMETHING);
      }

      public static boolean isSet()
      {
         // Only "true", in any case, counts. An absent property reads as false.
         return Boolean.parseBoolean(System.getProperty(SYNC_DOWNLOADED_SOMETHING));
      }
   }
}
