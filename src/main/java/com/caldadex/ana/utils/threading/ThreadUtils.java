package com.caldadex.ana.utils.threading;

import EDU.oswego.cs.dl.util.concurrent.Callable;
import EDU.oswego.cs.dl.util.concurrent.DirectExecutor;
import EDU.oswego.cs.dl.util.concurrent.Executor;
import EDU.oswego.cs.dl.util.concurrent.FutureResult;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Common methods for dealing with Threads
 * 
 */
public class ThreadUtils {
    /**
     * Runs each command in the calling thread, so isInExecutorThread is always true and
     * executeBlocking finishes before it returns.
     */
    public static final GfiExecutor directExecutor__ = new GfiExecutor() {
        final DirectExecutor delegate_ = new DirectExecutor();

        public boolean isInExecutorThread() {
            return true;
        }

        public void execute(Runnable command) throws InterruptedException {
            delegate_.execute(command);
        }

        public Object executeBlocking(Callable call) throws Exception {
            return runBlockingInExecutor(delegate_, call);
        }
    };

    private static final Level LOG_LEVEL = Level.INFO;
    private static final Logger logger = LogManager.getLogger(ThreadUtils.class);

    private ThreadUtils() {
        /* noop */
    }

    /**
     * Causes the currently executing thread to sleep (temporarily cease execution) for the specified number of msecs.
     * If interrupted, a message is logged.
     * 
     * @param ms
     *            the length of time to sleep, in msecs.
     */
    public static void sleep(long ms) {
        sleep(ms, "x");
    }

    public static void sleep(long ms, String description) {
        try {
            // An interrupt only shortens the sleep and is logged; Thread.sleep clears the
            // interrupt flag when it throws, so callers cannot see it.
            Thread.sleep(ms);
        } catch (InterruptedException ie) {
            if (logger.isEnabled(LOG_LEVEL)) {
                logger.log(LOG_LEVEL, "sleep() on " + description + " interrupted!");
            }
        }
    }

    public static void wait(Object o) {
        wait(o, 0l);
    }

    /**
     * Makes the current thread wait on the specified object. If the wait is interrupted, the fact is only mentioned in
     * a log.
     * 
     * @param o
     *            the object to wait on.
     */
    public static void wait(Object o, long ms) {
        try {
            // The caller must hold o's monitor or this throws IllegalMonitorStateException; ms of
            // 0 waits until notified or interrupted.
            o.wait(ms);
        } catch (InterruptedException ie) {
            if (logger.isEnabled(LOG_LEVEL)) {
                logger.log(LOG_LEVEL, "Waiting on " + o + " interrupted");
            }
        }
    }

    /**
     * Makes the current thread wait (block) forever.
     * 
     * This method is interruptable.
     */
    public static void blockForever() {
        // Nobody else can reach this lock to notify it, so only an interrupt or a spurious wakeup
        // ends the wait, and the interrupt flag is cleared on return.
        final Object lock = new Object();

        synchronized (lock) {
            wait(lock);
        }
    }

    /**
     * Joins on a thread. If interrupted, a message is logged. Prevents deadlock if it is already performing a
     * join on itself.
     * 
     * @param t
     *            the Thread that is to be joined on.
     */
    public static void join(Thread t, long ms) {
        try {
            if (logger.isDebugEnabled()) {
                logger.debug("joining on " + t);
            }

            // A thread joining itself would block for the full timeout, or forever when ms is 0.
            if (t != Thread.currentThread()) { // Don't allow self-joins.
                t.join(ms);
            }

        } catch (InterruptedException ie) {
            logger.log(LOG_LEVEL, "join() interrupted!");
        }
    }

    public static void join(Thread t) {
        try {
            if (t != Thread.currentThread()) { // Don't allow self-joins.
                if (logger.isDebugEnabled()) {
                    logger.debug("joining on " + t);
                }
                t.join();
            }
        } catch (InterruptedException ie) {
            logger.log(LOG_LEVEL, "join() interrupted!");
        }
    }

    /**
     * Finds threads whose names are RegularExpression-matched.
     * 
     * @param regex
     *            regular expression the thread name has to match
     * @return zero threads or more.
     * @see String#matches
     */

    public static Thread[] findThreads(String regex) {
        final ArrayList matches = new ArrayList(5);
        final Thread[] threads = getActiveThreads();

        for (int i = 0; i < threads.length; i++) {
            final Thread thread = threads[i];
            // String.matches must match the whole name, so "pool.*" finds "pool-3" but "pool" does
            // not.
            if (thread.getName().matches(regex)) {
                matches.add(thread);
            }
        }
        return ((Thread[]) matches.toArray(new Thread[matches.size()]));
    }

    public static ThreadGroup getTopmostThreadGroup() {
        ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();

        // The root group is the only one whose parent is null.
        while (threadGroup.getParent() != null) {
            threadGroup = threadGroup.getParent();
        }

        return threadGroup;
    }

    /**
     * @return array of all active threads in this VM.
     */
    public static Thread[] getActiveThreads() {
        final ThreadGroup thg = getTopmostThreadGroup();

        // activeCount() is only an estimate, so leave room for twice as many threads.
        Thread[] threads = new Thread[thg.activeCount() * 2];
        // enumerate drops threads that do not fit, and true includes all subgroups; only the
        // filled part is copied out, so no nulls are returned.
        final int size = thg.enumerate(threads, true);
        final Thread[] threadArray = new Thread[size];
        System.arraycopy(threads, 0, threadArray, 0, size);

        return (threadArray);
    }

    /**
     * @return array of all active threads in the thread group provide.
     */
    public static Thread[] getActiveThreads(ThreadGroup tg) {
        Thread[] threads = new Thread[tg.activeCount() * 2];

        // An empty group must return here; doubling a zero-length array would otherwise loop
        // forever.
        if (threads.length == 0) {
            return threads;
        }

        final int maxthreads = 10000;

        // Example: 3 active threads start with 6 slots, then 12, 24; attempts stop before the
        // array reaches 10000 slots.
        while (threads.length < maxthreads) {
            final int count = tg.enumerate(threads, true);

            // A full array may mean threads were left out, so only a shorter count is trusted.
            if (count < threads.length) {
                final Thread[] returnedThreads = new Thread[count];
                System.arraycopy(threads, 0, returnedThreads, 0, count);
                return (returnedThreads);
            }

            threads = new Thread[threads.length * 2];
        }
        throw new IllegalThreadStateException("AAAHHHH! too many threads!!");
    }

    /**
     * join threads of thread group.
     * 
     * @throws InterruptedException
     */
    public static void join(ThreadGroup tg, long ms) throws InterruptedException {
        Thread[] threads = getActiveThreads(tg);

        for (int i = 0; i < threads.length; i++) {
            Thread thread = threads[i];

            // Each thread gets the full ms, so the total wait can reach ms times the number of
            // threads; ms of 0 waits for each to end.
            thread.join(ms);
        }
    }

    public static void join(ThreadGroup tg) throws InterruptedException {
        join(tg, 0);
    }

    public static void throwIfInterrupted() throws InterruptedException {
        // Thread.interrupted clears the flag, so the interruption is carried on only by the thrown
        // exception.
        if (Thread.interrupted()) {
            throw new InterruptedException("task interrupted");
        }

    }

    /**
     * Runs provided call in the executor and waits for the result
     */
    public static Object runBlockingInExecutor(Executor executor, Callable call) throws Exception {
        FutureResult result = new FutureResult();
        // The setter stores the call's result or exception into result; get blocks until it is
        // set.
        executor.execute(result.setter(call));
        try {
            return result.get();
        } catch (InvocationTargetException e) {
            // Exceptions thrown by the call are unwrapped and rethrown as they were; Errors stay
            // wrapped in InvocationTargetException.
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            } else {
                throw e;
            }
        }
    }

    /**
     * If the Throwable is an Error, throw it; if it is a RuntimeException return it, otherwise throw IllegalStateException
     */
    public static RuntimeException launderThrowable(Throwable t) {
        if (t instanceof RuntimeException)
            return (RuntimeException) t;
        else if (t instanceof Error)
            throw (Error) t;
        else
            throw new IllegalStateException("Not unchecked", t);
    }

    /**
     * Runs a synchronous operation in the calling thread, returning an already completed CompletableFuture of the
     * result
     * 
     * @param callable
     *            the Callable that performs the synchronous operation
     * @return a Future on the synchronous operation result
     */
    public static <C> CompletableFuture<C> toSyncFuture(java.util.concurrent.Callable<C> callable) {
        // The call runs in the calling thread, and every Throwable, Errors included, completes the
        // future instead of propagating.
        CompletableFuture<C> future = new CompletableFuture<>();
        try {
            future.complete(callable.call());
        } catch (Throwable e) {
            future.completeExceptionally(e);
        }
        return future;
    }
}
