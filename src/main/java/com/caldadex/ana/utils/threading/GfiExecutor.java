package com.caldadex.ana.utils.threading;

import edu.oswego.cs.dl.util.concurrent.Callable;
import edu.oswego.cs.dl.util.concurrent.Executor;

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
