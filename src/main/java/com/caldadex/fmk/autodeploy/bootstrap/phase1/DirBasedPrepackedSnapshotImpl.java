/*
 * Serves prepacked snapshot files straight from the process's current working directory.
 * getResource returns the URL of one named file, or null when it is missing, and getAllResources
 * lists the files whose names match a fixed set of patterns.
 */
package com.caldadex.fmk.autodeploy.bootstrap.phase1;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DirBasedPrepackedSnapshotImpl implements PrepackedSnapshot {

  protected final Logger logger = LogManager.getLogger(getClass());

  /**
   * Always true, since the working directory is assumed to be there.
   */
  public boolean isAvailable() {
    return true;
  }

  public URL getResource(String filename) {

    // A relative path, so it resolves against the working directory, not against where the class
    // was loaded from.
    File file = new File("." + File.separator + filename);

    if(file.exists()) {

      try
      {
          return file.toURI().toURL();
      }
      catch (MalformedURLException e)
      {
          assert false;
          logger.error("Failed to convert file into url [" + filename + "]", e);
          return null;
      }
    }
    else
    {
      logger.warn("File [" + filename + "] does not exist");
      return null;
    }
  }
  public Collection<URL> getAllResources() {

    File baseDirectory = new File("." + File.separator);

    String[] gzipFiles = baseDirectory.list(new FilenameFilter() {

      public boolean accept(File dir, String name)
      {
        // Accepts names ending in .datp.gz or .datup, names starting with p2-, and the exact names
        // cache.properties and Relauncher.exe.
        return
            name.endsWith(".datp.gz")         ||
            name.endsWith(".datup")           ||
            name.equals("cache.properties") ||
            name.startsWith("p2-") ||
            name.equals("Relauncher.exe");
      }});

    ArrayList<URL> result = new ArrayList<URL>(gzipFiles.length);

    for(String fileName:gzipFiles)
    {
      // Relative to the working directory, the same directory that was listed, so the exists check
      // normally passes.
      File file = new File(fileName);
      if(file.exists()) {
        try
        {
            result.add(file.toURI().toURL());
        }
        catch(MalformedURLException e)
        {
            assert false;
            logger.error("Failed to convert file into url [" + fileName + "]", e);
        }
      }
      else{
        logger.warn("File [" + fileName + "] was listed but does not exist");
      }
    }
    // Read-only view; it is empty when no file matches.
    return Collections.unmodifiableCollection(result);
  }
}
