package com.caldadex.fmk.ui;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class encapsulates the access to the Microsoft Windows OS registry (calls to it)<br>
 */
public class RegistryAccessConfig {

  private final Logger logger = LogManager.getLogger( getClass() );
  
  private String mode;
  
  /*
  registry.calls is the jvm parameter that selects how registry calls are made.
  
  Default value is used when it is not set or when its value it not expected (bypass/default/async)
  bypass value means that calls (like to access the registry) are bypassed i.e. never being made
  default means that regular mode is used i.e. calls are made in the same thread where code is invoked
  async means that calls are made asynchronously 
  
  */
  
  /**
   * Registry calls JVM parameter 
   */
  public static final String REGISTRY_CALLS_MODE = "registry.calls";

  /**
   * Constructor of the RegistryAccessConfig class
   */
  public RegistryAccessConfig() {
    try {
      // System.getProperty can throw a SecurityException; the catch falls back to "default" so
      // mode is never null afterwards.
      mode = (System.getProperty(REGISTRY_CALLS_MODE, "default"));
    } catch (Exception exception) {
      logger.error("failed to get jvm parameter " + "REGISTRY_CALLS_MODE", exception);
      mode = "default"; // Set default mode
    }
  }
  
  /**
   * Method commands registry calls to be bypassed (no make calls to access windows OS registry)
   * 
   * @return true if registry calls should bypassed
   */
  public boolean isBypassMode() {
    logger.info("Windows registry call mode: {}", mode);
    // The comparison is case-sensitive, so "Bypass" or "BYPASS" does not select bypass mode.
    return mode.equals("bypass");
  }
  
  /**
   * Method commands registry calls to be made synchronously
   *
   * @return true if registry calls should made in the calling thread
   */
  public boolean isDefaultMode () {
    logger.info("Windows registry call mode: {}", mode);
    // Any value other than "bypass" or "async" counts as default. This keeps exactly one of the
    // three modes true. Each nested check logs the mode again.
    return mode.equals("default") || !isBypassMode() && !isAsyncMode();
  }
  
  /**
   * Method commands registry calls to be made asynchronously
   *
   * @return true if registry calls should made not in the calling thread (i.e. asynchronously)
   */
  public boolean isAsyncMode() {
    logger.info("Windows registry call mode: {}", mode);
    return mode.equals("async");
  }
}
