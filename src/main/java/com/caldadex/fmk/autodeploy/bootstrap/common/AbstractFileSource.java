package com.caldadex.fmk.autodeploy.bootstrap.common;

import java.io.File;
import java.io.IOException;
import java.util.Set;

/**
 * A file source is used by the Bootstrapper to describe a system
 * for finding downloaded files.
 *
 */
public interface AbstractFileSource
{

   public File getFile(String relativePath);

   /**
    * Two forms of the same cleanup, one keyed by File and one by relative path. Both return an int
    * and may throw IOException.
    */
   public int deleteIfNotInFiles(Set<File> files) throws IOException;

   public int deleteIfNotIn(Set<String> relativePaths) throws IOException;

   /**
    * The local file system path for the file source.
    * 
    * @return the absolute local file-system dir path relevant to this
    *         implementation.
    */
   public String getDir();

}
