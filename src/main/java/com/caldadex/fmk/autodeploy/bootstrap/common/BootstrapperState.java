package com.caldadex.fmk.autodeploy.bootstrap.common;

/**
 * Where the bootstrapper stands after an attempt. The launcher hands it to the SystemFacade, which
 * decides from it whether to retry (and with which downloader) and what to tell the user.
 */
public enum BootstrapperState
{
   /** No attempt has failed yet. */
   firstAttempt,
   /** Another process held the cache lock. */
   couldNotAcquireLock,
   /** The staging folder could not be synchronised. */
   failedToSyncStage,
   /** The cache descriptor (cache.xml) is not well formed. */
   failedToParseCacheDescriptor,
   /** Phase 2 failed while applying staging to the cache. */
   failedToSyncCache,
   /** A file listed by the cache descriptor could not be downloaded, or did not match it. */
   failedToDownloadFile,
   /** The cache descriptor (cache.xml) could not be downloaded. */
   failedToDownloadCacheDescriptor,
   /** The phase 2 class could not be found. */
   phase2NotFound,
   maxAttemptReached,
   unknownProblem,
   /** The application main class could not be started. */
   failedToLaunch,
   /** The application main threw. */
   failedWhileLaunching,
   fatalProblem,
   /** The home folder (or a folder under it) could not be set up. */
   failedBadHomePath
}
