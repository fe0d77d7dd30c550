package com.caldadex.fmk.autodeploy.bootstrap.common;

import com.caldadex.fmk.autodeploy.bootstrap.common.bare.ProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every notify is synchronized on the class, so events reach listeners one at a time.
 */
public final class BootstrapProgressDispatcher
{
   private static final Logger logger__ = LogManager.getLogger(BootstrapProgressDispatcher.class);

   /**
    * This value of event carries a map with supplied parameters/values and one
    * entry "timestamp"
    */
   private final static String SYNC_FAILED = "syncFailed";
   /**
    * This value of event carries a map with supplied parameters/values and one
    * entry "timestamp"
    */
   private final static String DOWNLOAD_FAILED = "downloadFailed";

   /**
    * This value of event carries a map with supplied parameters/values and one
    * entry "timestamp"
    */
   private final static String DOWNLOAD_FINISHED = "downloadFinished";

   /**
    * This value of event carries a map with supplied parameters/values and one
    * entry "timestamp"
    */
   private final static String SYNC_FINISHED = "syncFinished";

   /**
    * @see #SYNC_FAILED
    */
   public static synchronized void notifySyncFailed(Exception ex)
   {
      ProgressListener.Dispatcher.notify(SYNC_FAILED, makeMap("exception", toFullEx(ex)));
   }

   /**
    * Sends the full stack trace as text, so listeners get it without needing the exception type.
    */
   private static String toFullEx(Exception ex) {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      PrintStream ps = new PrintStream(bos);
      ex.printStackTrace(ps);
      ps.flush();
      return bos.toString();
   }


   /**
    * @see #DOWNLOAD_FAILED
    */
   public static synchronized void notifyDownloadFailed(Exception ex)
   {
      ProgressListener.Dispatcher.notify(DOWNLOAD_FAILED, makeMap("exception", toFullEx(ex)));
   }

   /**
    * @see #DOWNLOAD_FINISHED
    */
   public static synchronized void notifyDownloadFinished(long time, int baseCopyCount,
         int downloadCount, long downloadSize,
         int filesRemoved)
   {
      // Logging failures are swallowed so the notification still goes out.
      try {
         logger__.info("notifyDownloadFinished time=" + time + "ms, baseCopyCount=" + baseCopyCount +
                       ", downloadCount=" + downloadCount + ", downloadSize=" + downloadSize + ", filesRemoved=" + filesRemoved);
      } catch (Exception e) {}// just in case
      ProgressListener.Dispatcher.notify(DOWNLOAD_FINISHED,
            makeMap("time", time, "baseCopyCount", baseCopyCount,"downloadCount", downloadCount,
            "downloadSize", downloadSize, "filesRemoved", filesRemoved));
   }

   /**
    * @see #SYNC_FINISHED
    */
   public static synchronized void notifySyncFinished(long time, int filesUpdated, int filesRemoved)
   {
      try {
         logger__.info("notifySyncFinished time=" + time + "ms, filesUpdated=" + filesUpdated +
                       ", filesRemoved=" + filesRemoved);
      } catch (Exception e) {}// just in case
      ProgressListener.Dispatcher.notify(SYNC_FINISHED,
            makeMap("time", time, "filesUpdated", filesUpdated, "filesRemoved", filesRemoved));
   }

   /**
    * Arguments alternate key and value, with keys taken via toString. An odd count throws
    * ArrayIndexOutOfBounds when assertions are off. The "timestamp" entry is added last and
    * overrides any caller key of that name.
    */
   private static Map<String, Object> makeMap(Object... objs)
   {
      assert objs.length % 2 == 0;
      // A capacity hint only. Ten arguments give 7, and the map grows as needed.
      Map<String, Object> map = new HashMap<String, Object>(objs.length * 3 / 4);
      for (int i = 0; i < objs.length; i += 2)
         map.put(objs[i].toString(), objs[i + 1]);
      map.put("timestamp", new Date());
      return map;
   }
}
