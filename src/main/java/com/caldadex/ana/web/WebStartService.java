/*
 * Reports whether the program runs under web start and forwards calls to the JNLP BasicService.
 * The service is looked up once, by reflection, when the class initializes. A null result makes
 * isRunning false, and getCodeBase and showDocument then throw IllegalStateException.
 */
package com.caldadex.ana.web;

import java.lang.reflect.Method;
import java.net.URL;

import javax.jnlp.BasicService;

public class WebStartService
{
   /**
    * Initialized only when one of its methods first runs, which happens after ensureUnderWebStart
    * has confirmed a service exists, so the cast to BasicService is reached only then.
    */
   private static class BasicServiceHolder
   {
      private static final BasicService basicService = (BasicService) WebStartService.basicService;

      public static URL getCodeBase() throws Exception
      {
         return basicService.getCodeBase();
      }

      public static void showDocument(URL url)
      {
         basicService.showDocument(url);
      }
   }

   private static final Object basicService = lookupBasicService();

   private static Object lookupBasicService()
   {
      try
      {
         Class<?> serviceManagerClass = Class.forName("javax.jnlp.ServiceManager");
         Method lookupMethod = serviceManagerClass.getDeclaredMethod("lookup", String.class);
         // Any exception, such as ServiceManager not being found, yields null rather than failing
         // class initialization.
         return lookupMethod.invoke(null, "javax.jnlp.BasicService");
      }
      catch (Exception e)
      {
         return null;
      }
   }

   private static void ensureUnderWebStart()
   {
      if (!isRunning())
      {
         throw new IllegalStateException("Not running under WebStart");
      }
   }

   public static boolean isRunning()
   {
      return basicService != null;
   }

   public static URL getCodeBase() throws Exception
   {
      ensureUnderWebStart();
      return BasicServiceHolder.getCodeBase();
   }

   public static void showDocument(URL url)
   {
      ensureUnderWebStart();
      BasicServiceHolder.showDocument(url);
   }
}
