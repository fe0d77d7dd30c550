package com.caldadex.fmk.utils.concurrent;

import com.caldadex.ana.utils.threading.GFIThread;

import java.util.concurrent.Executor;

/**
 * The class of single shot lightweight executors that can be used to execute immediate or delayed tasks in place of
 * <tt>ScheduledExecutorService</tt>'s or as just wrappers to execute a runnable asynchronously. They are intended to
 * replace simple like 1 shot executors doing their job for some reason in separate threads.
 * 
 * 
 */
public class ThreadedExecutor implements Executor
{
  /** The single <tt>ThreadedExecutor</tt> instance */
  public final static ThreadedExecutor instance = new ThreadedExecutor("ThreadedExecutor");

  private final String name_;

  /**
   * Constructor of the ThreadedExecutor class, should be used as a singleton as in most cases fine one common instance
   * is enough.
   * 
   * @param name
   *          the name given to executor's threads.
   */
  public ThreadedExecutor(final String name)
  {
    name_ = name;
  }

  public void execute(final Runnable command)
  {
    // Every call starts a new thread with no pooling or queue, so concurrent commands create any
    // number of threads. Threads are named with name_ followed by "-#".
    new GFIThread(command, name_ + "-#").start();
  }

  public String getName()
  {
    return name_;
  }
}
