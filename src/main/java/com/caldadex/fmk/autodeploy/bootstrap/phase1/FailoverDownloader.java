/*
 * Downloader that fetches nothing and replays the cache.xml already in the cache: its constructor
 * reads and parses that file, syncStage returns the stored text, stats are all zero, and progress
 * monitors are ignored.
 */
package com.caldadex.fmk.autodeploy.bootstrap.phase1;

import com.caldadex.ana.utils.io.ProgressMonitor;
import com.caldadex.fmk.autodeploy.bootstrap.common.FileSource;
import com.caldadex.fmk.autodeploy.bootstrap.common.SyncUtils;
import com.caldadex.fmk.autodeploy.bootstrap.common.Utility;

public class FailoverDownloader implements Downloader {

    private String cacheDescriptor;

    /**
     * Any failure while reading or parsing propagates, so no instance exists without a parsed
     * descriptor.
     */
    public FailoverDownloader() throws Exception {
        byte[] file =
            Utility.getBytesFromFile(FileSource.cache.getFile("cache.xml"),
                500000);

        FileSource.staging.getClassLoader();

        // Decoded with the platform default charset.
        cacheDescriptor = new String(file);

        SyncUtils.parseToDOM(cacheDescriptor);
    }

    public String syncStage() throws Exception {
        return cacheDescriptor;
    }

    /**
     * All zero, so callers see downloadSize 0 and take the no-download progress and flag paths.
     */
    public SyncStats getSyncStats() {
        return new SyncStats(0, 0, 0, 0, false);
    }

    public void addProgressMonitor(ProgressMonitor progressMonitor) {
    }

    public void removeProgressMonitor(ProgressMonitor progressMonitor) {
    }
}
