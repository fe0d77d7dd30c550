/*
 * Receives progress from long-running work: a range, a current value and an indeterminate flag.
 */
package com.caldadex.ana.utils.io;

public interface ProgressMonitor {
    long getMinimum();
    long getMaximum();
    void setProgress(long progress);
    void setProgressAndAutoTick(int value,int  maxValue);
    void setIndeterminate(boolean b);
}
