package com.caldadex.fmk.autodeploy.bootstrap.common;

/**
 * The connection settings the bootstrapper needs: host overrides, proxy set-up and raw properties.
 */
public interface LoginAndConnectionSettings
{
   public boolean getShouldOverrideExternalURL();

   public String getOverrideExternalURL();

   public boolean getShouldOverrideHost();

   /**
    * host or host:port
    */
   public String getOverrideHost();

   public void configureProxy();

   public String getProperty(String key);
}
