package com.caldadex.ts.credit.client.autodeploy.common;

import com.caldadex.ana.utils.io.ProgressMonitor;
import com.caldadex.fmk.autodeploy.bootstrap.phase1.Downloader;
import com.caldadex.fmk.autodeploy.bootstrap.phase1.UrlDownloader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Make sure calls to logoutRequest and cleanup happen once a call to the delegate's syncStage() method ends,
 * whether it succeeds or fails.
 *
 * Must be initialized and wrapped around an UrlDownloader object to be used
 *
 */
public class CleaningDownloader implements Downloader {
    protected Logger logger = LogManager.getLogger(getClass());

    private final UrlDownloader delegate;
    private final LogonStrategy logonStrategy;

    public CleaningDownloader(UrlDownloader delegate, LogonStrategy logonStrategy) {
        this.delegate = delegate;
        this.logonStrategy = logonStrategy;
    }

    @Override
    public String syncStage() throws Exception {
        try {
            return delegate.syncStage();
        } finally {
            try {
                logonStrategy.sendLogoutRequest(delegate.getBootstrapVersion());
            } catch (Exception e) {
                // Only a message is logged here; the exception itself is dropped.
                logger.warn("Failed to log out");
            }
            try {
                logonStrategy.cleanup();
            } catch (Exception e) {
                logger.warn("Failed to cleanup");
            }
        }
    }

    @Override
    public SyncStats getSyncStats() {
        return delegate.getSyncStats();
    }

    @Override
    public void addProgressMonitor(ProgressMonitor progressMonitor) {
        delegate.addProgressMonitor(progressMonitor);
    }

    @Override
    public void removeProgressMonitor(ProgressMonitor progressMonitor) {
        delegate.removeProgressMonitor(progressMonitor);
    }
}
