package com.caldadex.fmk.utils.concurrent;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.concurrent.TimeUnit;

/**
 * Stores last dump times and returns dump output based on passed threads and/or threadgroups
 * 
 *
 */
public class ThreadDumper {
  
  /**
   * Starts at 0, so the first dumpIfNotTooRecent call dumps for any realistic duration.
   */
  private long lastDumpTracker;
  
  /**
   * Constructor of the ThreadDumper class 
   */
  public ThreadDumper() {
  }
  
  /**
   * Utility method for getting a thread dump for a particular thread
   * 
   * @param thread
   *          a thread
   * @param header
   *          header
   * @return String containing stack dump for the specified thread
   */
  public static String dump(Thread thread, String header) {
    if (thread == null) {
      // A marker string is returned instead of throwing, so callers can log the result directly.
      return "NULL THREAD!";
    }
    StringBuilder sb = new StringBuilder(header + " Thread \"" + thread.getName())
        .append("\"").append(" Id=")
        .append(thread.getId()).append(" ")
        .append(thread.getState());
    // This is empty for a thread that is not started or has terminated, leaving only the header.
    StackTraceElement[] stack = thread.getStackTrace();
    for (StackTraceElement stackTraceElement : stack) {
      sb.append("\n\t at ").append(stackTraceElement.toString());
    }
    return sb.toString();
  }
  
  /**
   * Utility method for getting a thread dump via JMX for all threads
   * <p>
   * This dump includes a list of threads, monitors, and synchronizers, as well as information about threads locks and
   * waiting threads
   * 
   * @return String containing a jmx thread dump for all threads.
   */
  public static String getJMXThreadDumps() {
    // true, true includes locked monitors and ownable synchronizers for every thread.
    ThreadInfo[] threadInfos = ManagementFactory.getThreadMXBean().dumpAllThreads(true, true);
    StringBuilder dump = new StringBuilder(String.format("%n"));
    for (ThreadInfo threadInfo : threadInfos) {
      dump.append(threadInfo);
    }
    return dump.toString();
  }
  
  /**
   * Utility method for getting a JMX thread dump for a particular set of threads
   * <p>
   * This dump includes the state of each thread including monitors and synchronizers
   * 
   * @param threads
   *          the threads for which to get a jmx dump
   * @return String containing a JMX thread dump for a set of threads.
   */
  public static String getJMXThreadDumps(Thread[] threads) {
    ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
    StringBuilder dump = new StringBuilder(String.format("%n"));
    for (Thread thread : threads) {
      if (thread != null) {
        // Integer.MAX_VALUE requests the full stack depth. For a thread that has ended the info is
        // null, and append writes "null".
        ThreadInfo threadInfo = threadMXBean.getThreadInfo(thread.getId(), Integer.MAX_VALUE);
        dump.append(threadInfo);
      }
    }
    return dump.toString();
  }
  
  /**
   * Returns a stack trace dump of the threads in a given {@link ThreadGroup}
   * if the last dump of this instance was not within a given duration.
   * This avoids flooding Log files with large and nearly identical dumps
   * from too frequent calls to {@link #dumpThreadsOf}.
   * <p>
   * If dumps of different groups are needed, it is recommended to use one instance of ThreadDumper per group
   * 
   * 
   * @return String containing a stack trace dump for the given group,
   *         or null if a last dump was created within the
   *         specified time
   */
  public String dumpIfNotTooRecent(ThreadGroup group, long duration, TimeUnit timeUnit) {
    // The check and the update are atomic, so concurrent callers in the same window get null.
    synchronized (this) {
      long now = System.currentTimeMillis();
      // The window is inclusive and uses wall-clock time. With the last dump at 1000 ms and a 5 s
      // duration, a call at 6000 is skipped and one at 6001 dumps.
      if (lastDumpTracker + timeUnit.toMillis(duration) >= now) {
        return null;
      }
      // Recorded before the dump is built, so callers arriving during a slow dump are suppressed.
      lastDumpTracker = now;
    }
    // Built outside the lock so a long dump does not block other instances' callers.
    return dumpThreadsOf(group);
  }
  
  /**
   * Returns String with a stack trace dump of the threads contained within a given {@link ThreadGroup}. This method
   * unlike, JMX dump, can take snapshot of the subset of all the threads and also more convenient to programmer
   * 
   * @param group
   *          a ThreadGroup
   * @return String containing a thread dump for a set of threads in a group.
   */
  public String dumpThreadsOf(ThreadGroup group) {
    try {
      if (group == null) {
        // A null group means all threads, through JMX.
        return getJMXThreadDumps();
      } else {
        // activeCount is only an estimate. Threads that end before enumerate leave null slots,
        // which dump renders as "NULL THREAD!". Threads started in between are missed.
        Thread[] activeThreads = new Thread[group.activeCount()];
        group.enumerate(activeThreads);
        StringBuilder sb = new StringBuilder("######################\n");
        sb.append("Thread dump of ").append(getClass()).append("\n");
        for (Thread activeThread : activeThreads) {
          sb.append('\n').append(dump(activeThread, "")).append('\n');
        }
        sb.append("\n\n######################\n");
        return sb.toString();
      }
    } catch (Throwable e) {
      return "Cannot build dump: " + e.getMessage();
    }
  }
  
}
