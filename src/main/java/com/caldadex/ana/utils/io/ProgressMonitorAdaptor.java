/*
 * No-op ProgressMonitor that reports a fixed range of 0 to 100 and ignores every update, so it can
 * stand in where progress is not shown.
 */
package com.caldadex.ana.utils.io;

public class ProgressMonitorAdaptor implements ProgressMonitor{
   
    public ProgressMonitorAdaptor() {
        
    }

    public long getMinimum() {
       return 0;
    }

    public long getMaximum() {
        return 100;
    }

    public void setProgress(long progress) {       
    }

    public void setProgressAndAutoTick(int value,int  maxValue) {       
    }

    public void setIndeterminate(boolean b) {
    }
    
}
