package com.caldadex.fmk.utils.concurrent;

import com.caldadex.ana.utils.threading.GFIThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * A <tt>ThreadFactory</tt> to assign unique names to new threads typically in being in <tt>Executor</tt>'s.
 * 
 */
public class GFIThreadFactory implements ThreadFactory
{
  private final String name_;
  private final boolean daemon_;
  private final boolean singleThread_;

  /**
   * Constructor of the ThreadFactory class, when threads must be non daemon.
   * @param name the name for the Executor's the threads typically to be members of.
   */
  public GFIThreadFactory(String name)
  {
    // Defaults are non-daemon threads with the name extended.
    this(name, false);
  }

  /**
   * Constructor of the ThreadFactory class.
   * @param name the name for the Executor's the threads typically to be members of.
   * @param daemon if <i>true</i> then the new threads will be daemon, otherwise not.
   */
  public GFIThreadFactory(String name, boolean daemon)
  {
    this(name, daemon, false);
  }

  /**
   * Constructor of the ThreadFactory class.
   * @param name the name for the Executor's the threads typically to be members of.
   * @param daemon if <i>true</i> then the new threads will be daemon, otherwise not.
   * @param singleThread if <i>true</i> then each ThreadFactory is assumed to be used for one thread per pool and
   * the name is used as is; otherwise the name is extended with "-pool-#" that could be handy for debugging.
   */
  public GFIThreadFactory(String name, boolean daemon, boolean singleThread)
  {
    name_ = name;
    daemon_ = daemon;
    singleThread_ = singleThread;
  }

  public Thread newThread(Runnable r)
  {
    // With singleThread false, "Worker" becomes "Worker-pool-#"; with true, the name is used
    // unchanged.
    final GFIThread thread = new GFIThread(r, name_ + (singleThread_ ? "" : "-pool-#"));
    // Set before the thread is returned, since setDaemon fails once a thread has started.
    thread.setDaemon(daemon_);
    return thread;
  }

  /**
   * Returns a daemon single thread scheduled executor
   * <p>
   * This is the equivalent of calling {@code Executors.newSingleThreadScheduledExecutor(new GFIThreadFactory(threadName,
   * true /*daemon*//*, true /*singleThread*//*))}
   * <p>
   * 
   * @see {@link Executors#newSingleThreadScheduledExecutor(ThreadFactory)}
   * 
   * @param threadName
   *          The name for the thread
   * 
   * @return The appropriate newly created {@code ScheduledExecutorService}
   */
  public static ScheduledExecutorService newSingleThreadScheduledExecutor(String threadName) {
    // Daemon, so a pending scheduled task does not keep the JVM alive.
    return Executors.newSingleThreadScheduledExecutor(new GFIThreadFactory(threadName, true /* daemon */, true /* singleThread */));
  }

  /**
   * Returns a daemon single thread executor that executes asynchronously
   * <p>
   * This is the equivalent of calling {@code Executors.newSingleThreadExecutor(new GFIThreadFactory(threadName, true
   * /*daemon*//*, true /*singleThread*//*))}
   * <p>
   * 
   * @see {@link Executors#newSingleThreadExecutor(ThreadFactory)}
   * 
   * @param threadName
   *          The name for the thread
   * 
   * @return The appropriate newly created {@code ExecutorService}
   */
  public static ExecutorService newSingleThreadExecutor(String threadName) {
    // Daemon, so queued work does not keep the JVM alive.
    return Executors.newSingleThreadExecutor(new GFIThreadFactory(threadName, true /* daemon */, true /* singleThread */));
  }
}
