package com.caldadex.fmk.autodeploy.bootstrap.common;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * A file source over a folder given by its path, for code that is handed the folders rather than
 * resolving them itself (the phase 2 applicators).
 */
public class FolderFileSource implements AbstractFileSource
{
   private final File dir;

   public FolderFileSource(String dir)
   {
      this.dir = new File(dir).getAbsoluteFile();
   }

   public File getFile(String relativePath)
   {
      if (relativePath == null || relativePath.length() == 0)
      {
         return dir;
      }
      return new File(dir, relativePath);
   }

   public int deleteIfNotInFiles(Set<File> files) throws IOException
   {
      Set<String> keepPaths = new HashSet<String>();
      for (File file : files)
      {
         keepPaths.add(file.getAbsoluteFile().toPath().normalize().toString());
      }
      return deleteUnkept(dir, keepPaths);
   }

   public int deleteIfNotIn(Set<String> relativePaths) throws IOException
   {
      Set<File> files = new HashSet<File>();
      for (String relativePath : relativePaths)
      {
         files.add(getFile(relativePath));
      }
      return deleteIfNotInFiles(files);
   }

   public String getDir()
   {
      return dir.getPath();
   }

   /**
    * Deletes the files of dir that are not in keepPaths, and returns how many went. Goes into a
    * sub folder only when something to keep lies under it, so the folders of other suffixes that
    * sit under a folder without a suffix are never touched.
    */
   private static int deleteUnkept(File dir, Set<String> keepPaths) throws IOException
   {
      File[] contents = dir.listFiles();
      if (contents == null)
      {
         return 0;
      }
      int count = 0;
      for (File file : contents)
      {
         String path = file.toPath().normalize().toString();
         if (file.isDirectory())
         {
            String prefix = path + File.separator;
            for (String keepPath : keepPaths)
            {
               if (keepPath.startsWith(prefix))
               {
                  count += deleteUnkept(file, keepPaths);
                  break;
               }
            }
         }
         else if (!keepPaths.contains(path))
         {
            if (!file.delete())
            {
               throw new IOException("Could not delete " + file);
            }
            count++;
         }
      }
      return count;
   }
}
