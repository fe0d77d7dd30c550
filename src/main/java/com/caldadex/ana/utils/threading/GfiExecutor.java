package com.caldadex.ana.utils.threading;

import EDU.oswego.cs.dl.util.concurrent.Callable;
import EDU.oswego.cs.dl.util.concurrent.Executor;

/**
 * An executor that can report whether the caller already runs on its thread.
 */
public interface GfiExecutor extends Executor {
    boolean isInExecutorThread();

    /**
     * Runs provided call in the executor and waits for the result
     */
    Object executeBlocking(Callable call) throws Exception;
}
