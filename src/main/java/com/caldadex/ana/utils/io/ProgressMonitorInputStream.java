/*
 * Counts the bytes delivered by reads of the wrapped stream and, after each read that returned
 * data, gives the monitor the running total.
 */
package com.caldadex.ana.utils.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells a ProgressMonitor how many bytes have been read so far. The monitor may be null.
 */
public class ProgressMonitorInputStream extends FilterInputStream {

    private final ProgressMonitor monitor;
    /**
     * A long keeps counting past the int range on streams over 2 GB.
     */
    private long bytesRead;

    public ProgressMonitorInputStream(ProgressMonitor monitor, InputStream in) {
        super(in);
        this.monitor = monitor;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        // The end-of-stream value -1 is not counted.
        if (b >= 0) {
            progress(1);
        }
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        if (n > 0) {
            progress(n);
        }
        return n;
    }

    /**
     * Both read paths add through here; without a monitor only the count is kept.
     */
    private void progress(int n) {
        bytesRead += n;
        if (monitor != null) {
            monitor.setProgress(bytesRead);
        }
    }
}
