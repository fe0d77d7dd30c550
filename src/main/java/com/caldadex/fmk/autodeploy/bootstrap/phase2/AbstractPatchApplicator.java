package com.caldadex.fmk.autodeploy.bootstrap.phase2;

import com.caldadex.fmk.autodeploy.bootstrap.common.AbstractFileSource;
import com.caldadex.fmk.autodeploy.bootstrap.common.BootstrapProgressDispatcher;
import com.caldadex.fmk.autodeploy.bootstrap.common.FolderFileSource;
import com.caldadex.fmk.autodeploy.bootstrap.common.SyncUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Phase 2: brings the cache folder, which the application runs from, in line with what phase 1
 * put into the staging folder, as the cache descriptor (cache.xml) lists it.
 * <ul>
 * <li>x.datup is copied to x.dat;</li>
 * <li>x.datp.gz is unzipped to x.dat (gzip only: pack200 is gone from Java);</li>
 * <li>p2-* (phase 2 itself) stays in staging;</li>
 * <li>anything else is copied under its own name.</li>
 * </ul>
 * Cache files the descriptor does not account for are deleted, and the descriptor is written to
 * the cache as cache.xml, where the next start (and the failover downloader) reads it.
 * <p>
 * Runs after phase 1 has shut logging down, so it writes its own plain log, phase2.log, into the
 * log folder.
 */
public abstract class AbstractPatchApplicator
{
   public static final String CACHE_DESCRIPTOR_FILE = "cache.xml";
   public static final String LOG_FILE = "phase2.log";

   protected final String cacheDescriptor;
   protected final AbstractFileSource staging;
   protected final AbstractFileSource cache;
   private final String logFolder;
   private PrintWriter log;

   /** One file of the descriptor. */
   protected static final class Entry
   {
      final String name;
      final int size;
      final String hash;

      Entry(Element file)
      {
         name = require(file, "name");
         size = Integer.parseInt(require(file, "size"));
         hash = require(file, "hash");
      }

      private static String require(Element file, String attribute)
      {
         if (!file.hasAttribute(attribute))
         {
            throw new IllegalArgumentException("A <file> of the cache descriptor has no " + attribute);
         }
         return file.getAttribute(attribute);
      }

      /** The name in the cache, or null for a file that stays in staging. */
      String cacheName()
      {
         String fileName = new File(name).getName();
         if (fileName.startsWith("p2-"))
         {
            return null;
         }
         if (name.endsWith(".datup"))
         {
            return name.substring(0, name.length() - ".datup".length()) + ".dat";
         }
         if (name.endsWith(".datp.gz"))
         {
            return name.substring(0, name.length() - ".datp.gz".length()) + ".dat";
         }
         return name;
      }

      /** Whether the cache file is the staged file's bytes, so its size and hash can be checked. */
      boolean isPlainCopy()
      {
         return !name.endsWith(".datp.gz");
      }
   }

   protected AbstractPatchApplicator(String cacheDescriptor, String stagingDir, String cacheDir, String logFolder)
   {
      this.cacheDescriptor = cacheDescriptor;
      this.staging = new FolderFileSource(stagingDir);
      this.cache = new FolderFileSource(cacheDir);
      this.logFolder = logFolder;
   }

   /**
    * The applicator's work, with its log open. Any failure is logged and rethrown.
    */
   public final void run() throws Exception
   {
      openLog();
      try
      {
         log("Started " + getClass().getName() + ": staging " + staging.getDir() + ", cache " + cache.getDir());
         process();
         log("Done");
      }
      catch (Exception e)
      {
         log("Failed: " + e);
         if (log != null)
         {
            e.printStackTrace(log);
         }
         throw e;
      }
      finally
      {
         if (log != null)
         {
            log.close();
         }
      }
   }

   protected abstract void process() throws Exception;

   /**
    * Checks the staged files, brings the cache up to date, removes what the descriptor no longer
    * lists, writes cache.xml and reports the sync as finished.
    */
   protected final void apply() throws Exception
   {
      long start = System.currentTimeMillis();
      Document doc = SyncUtils.parseToDOM(cacheDescriptor);
      String hashAlgorithm = doc.getDocumentElement().getAttribute("hash-algorithm");
      List<Entry> entries = entries(doc);

      // nothing is touched unless the whole of staging is right
      for (Entry entry : entries)
      {
         SyncUtils.isInSync(entry.name, entry.size, hashAlgorithm, entry.hash, true, staging, false);
      }

      Map<String, Entry> applied = previouslyApplied();
      File cacheDir = cache.getFile("");
      cacheDir.mkdirs();
      Set<File> keep = new HashSet<File>();
      int updated = 0;
      for (Entry entry : entries)
      {
         String cacheName = entry.cacheName();
         if (cacheName == null)
         {
            continue;
         }
         keep.add(cache.getFile(cacheName));
         if (isUpToDate(entry, hashAlgorithm, applied.get(entry.name)))
         {
            continue;
         }
         log("Updating " + cacheName + " from " + entry.name);
         install(entry, cache.getFile(cacheName));
         updated++;
      }

      File descriptorFile = cache.getFile(CACHE_DESCRIPTOR_FILE);
      keep.add(descriptorFile);
      int removed = cache.deleteIfNotInFiles(keep);
      Files.write(descriptorFile.toPath(), cacheDescriptor.getBytes(StandardCharsets.UTF_8));

      log(updated + " files updated, " + removed + " removed");
      BootstrapProgressDispatcher.notifySyncFinished(System.currentTimeMillis() - start, updated, removed);
   }

   /**
    * Checks that the cache holds what the descriptor lists; changes nothing.
    *
    * @throws IOException naming every file that does not match
    */
   protected final void verify() throws Exception
   {
      Document doc = SyncUtils.parseToDOM(cacheDescriptor);
      String hashAlgorithm = doc.getDocumentElement().getAttribute("hash-algorithm");
      List<String> mismatches = new ArrayList<String>();
      for (Entry entry : entries(doc))
      {
         String cacheName = entry.cacheName();
         if (cacheName == null)
         {
            continue;
         }
         boolean ok = entry.isPlainCopy()
               ? SyncUtils.isInSync(cacheName, entry.size, hashAlgorithm, entry.hash, false, cache, false)
               : cache.getFile(cacheName).isFile();
         if (!ok)
         {
            mismatches.add(cacheName);
         }
      }
      if (!mismatches.isEmpty())
      {
         throw new IOException("The cache in " + cache.getDir() + " does not match its descriptor: " + mismatches);
      }
      log("Cache matches its descriptor");
   }

   private static List<Entry> entries(Document doc)
   {
      NodeList files = doc.getDocumentElement().getElementsByTagName("file");
      List<Entry> entries = new ArrayList<Entry>(files.getLength());
      for (int i = 0; i < files.getLength(); i++)
      {
         entries.add(new Entry((Element) files.item(i)));
      }
      return entries;
   }

   /**
    * The entries of the cache.xml of the last apply, by name; none when there is no readable one.
    */
   private Map<String, Entry> previouslyApplied()
   {
      Map<String, Entry> applied = new HashMap<String, Entry>();
      File descriptorFile = cache.getFile(CACHE_DESCRIPTOR_FILE);
      if (descriptorFile.isFile())
      {
         try
         {
            String xml = new String(Files.readAllBytes(descriptorFile.toPath()), StandardCharsets.UTF_8);
            for (Entry entry : entries(SyncUtils.parseToDOM(xml)))
            {
               applied.put(entry.name, entry);
            }
         }
         catch (Exception e)
         {
            log("Ignoring unreadable " + descriptorFile + ": " + e);
         }
      }
      return applied;
   }

   private boolean isUpToDate(Entry entry, String hashAlgorithm, Entry applied) throws Exception
   {
      if (entry.isPlainCopy())
      {
         return SyncUtils.isInSync(entry.cacheName(), entry.size, hashAlgorithm, entry.hash, false, cache, false);
      }
      // an unzipped file can only be compared through the entry it was made from
      return applied != null && applied.size == entry.size && applied.hash.equalsIgnoreCase(entry.hash)
            && cache.getFile(entry.cacheName()).isFile();
   }

   private void install(Entry entry, File target) throws IOException
   {
      File source = staging.getFile(entry.name);
      InputStream in = new BufferedInputStream(new FileInputStream(source));
      try
      {
         if (!entry.isPlainCopy())
         {
            in = new GZIPInputStream(in);
         }
         target.getParentFile().mkdirs();
         OutputStream out = new FileOutputStream(target);
         try
         {
            in.transferTo(out);
         }
         finally
         {
            out.close();
         }
      }
      finally
      {
         in.close();
      }
   }

   private void openLog()
   {
      if (logFolder == null)
      {
         return;
      }
      try
      {
         log = new PrintWriter(new FileWriter(new File(logFolder, LOG_FILE), true));
      }
      catch (IOException e)
      {
         System.err.println("Phase 2 cannot log to " + logFolder + ": " + e);
      }
   }

   protected final void log(String message)
   {
      if (log != null)
      {
         log.println(new Date() + " " + message);
         log.flush();
      }
   }

   /**
    * The arguments CreditSystemFacade passes: cache descriptor, staging dir, cache dir, log folder.
    */
   static String[] checkArgs(String[] args, String usage)
   {
      if (args == null || args.length < 4)
      {
         throw new IllegalArgumentException("Usage: " + usage + " <cache descriptor xml> <staging dir> <cache dir> <log folder>");
      }
      return args;
   }
}
