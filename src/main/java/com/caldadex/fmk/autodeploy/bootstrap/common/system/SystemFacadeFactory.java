/*
 * Works out which SystemFacade the current thread should use. Lookups run in a fixed order: the
 * thread-local binding, then a class named by the systemFacade system property, then the same key
 * in the meta properties that Utility reads for this class, and last a class in a fixed package
 * named by the assetClass property. Each fallback makes a new instance through the no-argument
 * constructor on every call, and any failure is wrapped by ExceptionUtils.wrapThrowable.
 */
package com.caldadex.fmk.autodeploy.bootstrap.common.system;

import com.caldadex.ana.utils.exception.ExceptionUtils;
import com.caldadex.fmk.autodeploy.bootstrap.common.Utility;

import java.util.Properties;

/**
 * Centralized implementation-swapping and binding point for {@link SystemFacade}.
 *
 */
public class SystemFacadeFactory {

   public static final String PROPERTY_NAME = "systemFacade";

   /**
    * Inheritable, so a thread started after a facade is bound here sees that facade. get() never
    * stores into it, so only code that calls FACADE.set gets one shared instance.
    */
   public static final ThreadLocal<SystemFacade> FACADE = new InheritableThreadLocal<SystemFacade>();

   public static SystemFacade get() {
      SystemFacade facade = FACADE.get();
      if ( facade != null ) {
         return facade;
      }

      // The system property takes priority over the meta properties file, so a launch flag can
      // override a packaged setting.
      String fullSystemName = System.getProperty( PROPERTY_NAME );

      if(fullSystemName != null ) {
         try {
            return (SystemFacade) Class.forName( fullSystemName ).newInstance();
         }
         catch(Exception e) {
            throw ExceptionUtils.wrapThrowable( e );
         }
      }

      Properties properties = Utility.readMetaProperties( SystemFacadeFactory.class );

      if(properties.getProperty( PROPERTY_NAME ) != null ) {
         try {
            return (SystemFacade) Class.forName( properties.getProperty( PROPERTY_NAME ) ).newInstance();
         }
         catch(Exception e) {
            throw ExceptionUtils.wrapThrowable( e );
         }
      }

      String systemName = System.getProperty( "assetClass", "Generic"); //Generic is the default implementation

      try{
         // For example, assetClass=Foo loads com.caldadex.jtt.client.autodeploy.Foo.
         return (SystemFacade) Class.forName( "com.caldadex.jtt.client.autodeploy." + systemName).newInstance();
      }
      catch(Exception ex){
            throw ExceptionUtils.wrapThrowable( ex );
      }

   }

}
