package com.caldadex.ana.utils.io.marshal;

/**
 * defines a locking mechanism for writing objects to streams/batches in multi-thread environments
 * 
 */
public interface IOLockable {
    public Object getIOLock();
}
