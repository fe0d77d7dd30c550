/*
 * Base for downloaders that fill a staging destination. syncStage resets the counters, runs the
 * subclass's syncDir, and then reports the elapsed time and counts to BootstrapProgressDispatcher.
 * If syncDir fails, it reports the failure instead and rethrows. Subclasses may call
 * primeEmptyStaging to seed an empty staging directory from the prepacked snapshot, and
 * setProgress to pass progress to every registered monitor. getSyncStats copies the current
 * counters into a SyncStats value.
 */
package com.caldadex.fmk.autodeploy.bootstrap.phase1;

import com.caldadex.ana.utils.io.JrIOUtils;
import com.caldadex.ana.utils.io.ProgressMonitor;
import com.caldadex.fmk.autodeploy.bootstrap.common.AbstractFileSource;
import com.caldadex.fmk.autodeploy.bootstrap.common.BootstrapProgressDispatcher;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One should extend this in order to write new downloaders. Extension must implement synching method.
 */
public abstract class AbstractDownloader implements Downloader {

    protected Logger logger = LoggerFactory.getLogger(getClass());

    private String bootstrapVersion;

    private PrepackedSnapshot prepackedSnapshot;

    private final AbstractFileSource destination;

    /**
     * The counts are atomic and the other stats volatile, so values written during a sync are
     * visible to other threads.
     */
    protected final AtomicInteger baseCopyCount = new AtomicInteger();
    protected final AtomicInteger downloadCount = new AtomicInteger();
    protected volatile long downloadSize;
    protected volatile int filesRemovedCount;
    /**
     * resetStats does not clear this, so once priming sets it, it stays true for the life of this
     * instance.
     */
    protected volatile boolean fullDownload = false;

    /**
     * A copy-on-write set ignores duplicate monitors, and setProgress iterates over a snapshot, so
     * monitors can be added or removed while progress is being sent.
     */
    private final Collection<ProgressMonitor> progressMonitors;

    public AbstractDownloader(AbstractFileSource destination){
        this.destination = destination;
        prepackedSnapshot = new DirBasedPrepackedSnapshotImpl();//to avoid npe by default
        progressMonitors = new CopyOnWriteArraySet<ProgressMonitor>();
    }

    protected AbstractFileSource getDestination() {
        return destination;
    }

    public PrepackedSnapshot getPrepackedSnapshot() {
        return prepackedSnapshot;
    }

    public void setPrepackedSnapshot(PrepackedSnapshot prepackedSnapshot) {
        assert prepackedSnapshot!=null;
        this.prepackedSnapshot = prepackedSnapshot;
    }

    /**
     * Seeds staging only when the directory has no entries and the snapshot is available. It
     * copies every snapshot resource, adds the copied count to baseCopyCount and marks the sync as
     * a full download. The directory must already exist, which BaseDownloader.syncDir ensures with
     * mkdirs.
     */
    protected void primeEmptyStaging() throws IOException {

        File stagingDirectory = getDestination().getFile("");

        if(stagingDirectory.list().length==0 && prepackedSnapshot.isAvailable()) {
            fullDownload = true;
            logger.info("Priming staging... ["+prepackedSnapshot.getClass().getSimpleName()+"]");
            Collection<URL> urls = prepackedSnapshot.getAllResources();
            int i = JrIOUtils.copyFiles(urls, stagingDirectory.getAbsolutePath());
            logger.info("Done priming staging, "+i+" files copied");
            baseCopyCount.addAndGet(i);
        }
    }

    public SyncStats getSyncStats() {
        return new SyncStats(baseCopyCount.intValue(), filesRemovedCount, downloadCount.intValue(), downloadSize, fullDownload);
    }

    /**
     * The counters are reset before syncDir, so the reported numbers cover this run only. The time
     * is wall-clock milliseconds around syncDir.
     */
    public String syncStage() throws Exception {
        try {
            logger.info("Syncing stage...");
            long t0 = System.currentTimeMillis();

            resetStats();
            String retVal = syncDir();

            long t1 = System.currentTimeMillis();
            BootstrapProgressDispatcher.notifyDownloadFinished(t1-t0, baseCopyCount.get(), downloadCount.get(), downloadSize, filesRemovedCount);

            return retVal;
        } catch (Exception e) {

            BootstrapProgressDispatcher.notifyDownloadFailed(e);
            throw e;
        }

    }

    public void addProgressMonitor(ProgressMonitor progressMonitor) {
        progressMonitors.add(progressMonitor);
    }

    public void removeProgressMonitor(ProgressMonitor progressMonitor) {
        progressMonitors.remove(progressMonitor);
    }

    /**
     * Each monitor gets the value scaled into its own range. With totalSize 0, scale divides by
     * zero.
     */
    protected final void setProgress(long downloaded, long totalSize) {
        for(ProgressMonitor progressMonitor : progressMonitors){
            long scaled = scale(downloaded, totalSize, progressMonitor.getMinimum(), progressMonitor.getMaximum());
            progressMonitor.setProgress(scaled);
        }
    }

    /**
     * Scales into the monitor's range. For example, 50 of 200 with a range of 0..100
     * gives 25. oldMax must be non-zero, or this throws ArithmeticException.
     */
    private long scale(long oldValue, long oldMax, long newMin, long newMax){
        return  newMin + (newMax - newMin)*oldValue/oldMax ;
    }

    protected abstract String syncDir() throws Exception;

    /**
     * Clears the per-run counters but leaves fullDownload and the snapshot as they are.
     */
    protected void resetStats() {
        baseCopyCount.set(0);
        downloadCount.set(0);
        downloadSize = 0;
        filesRemovedCount = 0;
    }

    public String getBootstrapVersion() {
        return bootstrapVersion;
    }

    public void setBootstrapVersion(String bootstrapVersion) {
        this.bootstrapVersion = bootstrapVersion;
    }
}
