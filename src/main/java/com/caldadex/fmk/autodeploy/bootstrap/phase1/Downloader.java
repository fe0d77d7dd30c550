/*
 * Contract for the component that brings the staging area up to date: syncStage does the work and
 * returns the cache descriptor that picks and feeds the phase 2 class, getSyncStats reports the
 * result afterwards, and progress monitors are attached only around syncStage.
 */
package com.caldadex.fmk.autodeploy.bootstrap.phase1;

import com.caldadex.ana.utils.io.ProgressMonitor;
import com.google.common.base.Objects;

public interface Downloader {

    /**
     * Immutable counters from one sync; downloadSize above zero is what marks a real download
     * elsewhere.
     */
    class SyncStats {

        public final int baseCopyCount;
        public final int downloadCount;
        public final long downloadSize;
        public final int filesRemovedCount;
        public final boolean fullDownload;

        /**
         * Parameter order differs from field order: filesRemovedCount comes second, before
         * downloadCount and downloadSize.
         */
        public SyncStats(int baseCopyCount, int filesRemovedCount,
            int downloadCount, long downloadSize,
            boolean fullDownload) {
            this.baseCopyCount = baseCopyCount;
            this.downloadCount = downloadCount;
            this.downloadSize = downloadSize;
            this.filesRemovedCount = filesRemovedCount;
            this.fullDownload = fullDownload;
        }

        @Override
        public String toString() {
            return Objects.toStringHelper(this)
                    .add("baseCopyCount", baseCopyCount)
                    .add("downloadCount", downloadCount)
                    .add("downloadSize", downloadSize)
                    .add("filesRemovedCount", filesRemovedCount)
                    .add("fullDownload", fullDownload).toString();
        }

    }

    /**
     * The returned descriptor is passed to applyPatches and becomes the first argument of the
     * default patch applicator.
     */
    String syncStage() throws Exception;

    Downloader.SyncStats getSyncStats();

    void addProgressMonitor(ProgressMonitor progressMonitor);

    void removeProgressMonitor(ProgressMonitor progressMonitor);

}
