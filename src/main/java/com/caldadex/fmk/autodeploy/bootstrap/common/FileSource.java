package com.caldadex.fmk.autodeploy.bootstrap.common;

import com.caldadex.fmk.autodeploy.bootstrap.common.bare.CleverClassLoader;
import com.caldadex.fmk.autodeploy.bootstrap.common.bare.CleverClassPath;

import java.io.File;
import java.io.IOException;
import java.util.Set;

/**
 * The two folders the bootstrapper works with, both under the home folder: staging, where phase 1
 * downloads to, and cache, which phase 2 fills from staging and the application runs from. A
 * suffix (one per user, or "base") gives each its own sub folder.
 */
public enum FileSource implements AbstractFileSource
{
   cache(BasicResourceManager.Folders.CACHE),
   staging(BasicResourceManager.Folders.STAGING);

   private static volatile String defaultSuffix;

   private final String folder;

   private FileSource(String folder)
   {
      this.folder = folder;
   }

   public static String getDefaultSuffix()
   {
      return defaultSuffix;
   }

   public static void setDefaultSuffix(String suffix)
   {
      defaultSuffix = suffix;
   }

   /**
    * &lt;home&gt;/&lt;folder&gt;, plus /&lt;suffix&gt; when a suffix is set.
    */
   public String getDir()
   {
      File dir = new File(BasicResourceManager.INSTANCE.getHomefolder(), folder);
      String suffix = defaultSuffix;
      if (suffix != null && suffix.length() > 0)
      {
         dir = new File(dir, suffix);
      }
      return dir.getAbsolutePath();
   }

   /**
    * A new class loader over the jars of the folder, set up by the folder's cache.properties.
    */
   public ClassLoader getClassLoader()
   {
      String dir = getDir();
      return new CleverClassLoader(new String[] {dir + File.separator + CleverClassPath.CACHE_PROPERTIES, dir},
            FileSource.class.getClassLoader());
   }

   /**
    * @param relativePath "" for the folder itself
    */
   public File getFile(String relativePath)
   {
      return new FolderFileSource(getDir()).getFile(relativePath);
   }

   public int deleteIfNotIn(Set<String> relativePaths) throws IOException
   {
      return new FolderFileSource(getDir()).deleteIfNotIn(relativePaths);
   }

   public int deleteIfNotInFiles(Set<File> files) throws IOException
   {
      return new FolderFileSource(getDir()).deleteIfNotInFiles(files);
   }
}
