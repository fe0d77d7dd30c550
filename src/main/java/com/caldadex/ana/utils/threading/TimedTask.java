package com.caldadex.ana.utils.threading;

/**
 * This class is used to wrap a Task instance and executes it in a new thread waiting for a fixed timeout. The caller
 * should invoke the execute() method. Then the following happens:
 * 
 * <pre>
 * * a new Thread is launched and the Task and begins to run
 * * the caller wait in join for a fixed timeout
 *  * #1 the task successfully terminates result or an exception are available 
 *     and they are delivered to the caller. TimedTask terminates
 *  * #2 the task throws an exception. 
 *     the exception is delivered to the caller. TimedTask terminates
 *  * #3 Timeout occurs. The task is cancelled and a TimeoutException is thrown to the caller. 
 *     If the task implementation doesn't terminate when cancel is called, 
 *        the running thread is leaked.
 * </pre>
 * 
 * The Timed Task instance should be used only once
 * 
 */
public class TimedTask {

    private final long timeout_;

    private final Task task_;

    private ReturnValue returnValue_;

    private boolean taskRan_;

    private boolean taskFinished_;

    private static int counter__ = 0;

    /**
     * Shared by every TimedTask so thread names stay distinct; static synchronized keeps the
     * increment atomic.
     */
    private static synchronized int getNextThreadNum() {
        return counter__++;
    }

    private String additionalName_;

    public TimedTask(Task task, long timeout) {
        timeout_ = timeout;
        task_ = task;
        additionalName_ = "";
    }

    public TimedTask(Task task, long timeout, String additionalName) {
        timeout_ = timeout;
        task_ = task;
        additionalName_ = additionalName;
    }

    private void runTask() {
        ReturnValue returnValue = null;

        try {
            returnValue = new ReturnValue(task_.execute());
        } catch (Exception ex) {
            returnValue = new ReturnValue(ex);
        }

        // Locks against execute: once the caller has given up, a late result is dropped.
        synchronized (this) {
            if (!taskFinished_) {
                returnValue_ = returnValue;
            }
        }
    }

    public Object execute() throws Exception, TimeoutException {
        synchronized (this) {
            // A second call throws even after the first one timed out, since the task thread may
            // still be running.
            if (taskRan_) {
                throw new IllegalStateException("Task may be executed only once!");
            }

            taskRan_ = true;
        }

        Thread thread = new Thread("TimedTask-" + getNextThreadNum() + additionalName_) {
            public void run() {
                runTask();
            }
        };

        final long start = System.currentTimeMillis();
        thread.start();
        // A timeout of 0 makes join wait until the task ends, with no limit.
        thread.join(timeout_);

        synchronized (this) {
            // From here on runTask cannot store a result, so the value read below is final.
            taskFinished_ = true;
        }

        ReturnValue returnValue = returnValue_;
        returnValue_ = null;

        // Null means no result arrived in time; cancel is then called, but the task thread keeps
        // running if the task ignores it.
        if (returnValue != null) {
            return returnValue.getValue();
        } else {
            task_.cancel();

            // The elapsed time is measured, so it can exceed timeout_.
            throw new TimeoutException(System.currentTimeMillis() - start);
        }
    }

    public String toString() {
        return additionalName_ != null ? additionalName_ : "TT";
    }

    private static class ReturnValue {
        private Object rv_;
        private Exception ex_;

        ReturnValue(Object rv) {
            rv_ = rv;
        }

        ReturnValue(Exception ex) {
            ex_ = ex;
        }

        /**
         * A task exception is rethrown in the caller's thread rather than in the task thread.
         */
        Object getValue() throws Exception {
            if (ex_ != null) {
                throw ex_;
            }

            return rv_;
        }
    }
}
