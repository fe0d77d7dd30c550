package com.caldadex.fmk.ui;

import com.caldadex.fmk.utils.concurrent.GFIThreadFactory;
import com.caldadex.fmk.utils.concurrent.ThreadDumper;
import com.google.common.util.concurrent.SimpleTimeLimiter;
import com.google.common.util.concurrent.UncheckedTimeoutException;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Convenience Singleton class for invoking Registry calls on the shared threadPool.
 * A hanging registry call must not block the calling thread; this is ensured
 * by having 1 common threadpool dedicated to registry related work.
 * 
 */
public class RegistryCallInvoker {

  protected final static Logger logger = LoggerFactory.getLogger( RegistryCallInvoker.class );

  private static volatile RegistryCallInvoker instance;
  
  /**
   * Timeout per usual registry call is 1 sec 
   */
  private static final int REGISTRY_CALL_TIME_OUT_SECONDS = 1;

  //our own thread factory that records the single thread it hands out, for dumping
  //also marks the thread daemon (so if it does get leaked, it won't prevent clean jvm exit)  
  private final RetentiveThreadFactory threadFactory =
    new RetentiveThreadFactory("WindowsRegistryAccessThread", true, true);
  
  /**
   * One worker thread means registry calls run one at a time in submission order. A hung call
   * holds that thread, and later calls wait behind it and time out until recycle() replaces it.
   */
  private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor(threadFactory);
  
  private RegistryCallInvoker() {
  }
  
  /**
   * Gets <tt>RegistryCallInvoker</tt> instance
   * 
   * @return <tt>RegistryCallInvoker</tt> instance
   */
  public static synchronized RegistryCallInvoker getInstance() {
    if (instance == null) {
      instance = new RegistryCallInvoker();
    }
    return instance;
  }
  
  /**
   * Invokes a call in a separate thread and
   * waits 1 second for it to complete.
   * 
   * @param callable
   *          An interruptible task that results in a value
   * @param description of the callable, for logging and diagnostics
   * @param <T>
   *          Type of return value
   * @return return value
   * @throws Exception
   */
  public <T> T invoke(Callable<T> callable, String description) throws Exception {
    
    // Each limiter wraps the shared executor, so creating one per call adds no threads.
    SimpleTimeLimiter timeLimiter = new SimpleTimeLimiter(singleThreadExecutor);
    
    try { 
      // With false the caller's wait is not interruptible. On timeout Guava cancels the task and
      // throws UncheckedTimeoutException.
      return timeLimiter.callWithTimeout(callable, REGISTRY_CALL_TIME_OUT_SECONDS, TimeUnit.SECONDS, false);
    }
    catch (Exception ex) {
      logger.error("Call to RegistryCallInvoker::invoke() from {} failed due to {}", description, ex.getMessage(), ex);
      // Only a timeout suggests the worker is stuck, so only then is its stack dumped. Other
      // exceptions come from the callable itself.
      if (ex instanceof UncheckedTimeoutException) {
        threadFactory.dumpThread(description);
      }
      // The exception is rethrown unchanged, so callers see the original type.
      throw ex;
    }
  }
  
  /** recycle (force-terminate) our own thread, and create a new one  
   * This should never have anything to do, but it it does due to a hang  
   * we will be in a better place to self-heal and keep going 
   */
  public void recycle() {
    logger.info("RegistryCallInvoker recycle()");
    // shutdownNow interrupts the current worker. The new executor creates its thread lazily on
    // first submit, so until then the factory still refers to the old thread.
    singleThreadExecutor.shutdownNow();
    singleThreadExecutor = Executors.newSingleThreadExecutor(threadFactory);
  }
  
  //custom GFIThreadFactory that remembers the thread it creates so we can take a stack dump of it
  private static class RetentiveThreadFactory extends GFIThreadFactory {

    private volatile Thread theThread;
    
    public RetentiveThreadFactory(String name, boolean daemon, boolean singleThread) {
      super(name, daemon, singleThread);
    }
    @Override
    public Thread newThread(Runnable r) {
      Thread thread = super.newThread(r);      
      // Only the most recently created thread is kept, which matches the single-thread executor.
      theThread = thread;
      return thread;
    }

    void dumpThread(String description) {
      // A thread that has already finished after a recycle is not dumped.
      if (theThread != null && theThread.isAlive()) {
        try {
          logger.warn("{}", ThreadDumper.dump(theThread, "Thread hanging during " + description));
        }
        catch (Exception e) {
          logger.warn("Cannot dump hanging thread {}", theThread, e);
        }
      }
    }
    
  }
  
}
