package com.caldadex.fmk.autodeploy.bootstrap.phase2;

import com.caldadex.fmk.autodeploy.bootstrap.common.BasicResourceManager;
import com.caldadex.fmk.autodeploy.bootstrap.common.FileSource;

/**
 * The launcher's default applicator, for facades that name none: given the cache descriptor and
 * the folder suffix, it finds staging, cache and log folders itself and applies staging to the
 * cache.
 */
public class PatchApplicator extends SkinnierPatchApplicator
{
   public PatchApplicator(String cacheDescriptor, String stagingDir, String cacheDir, String logFolder)
   {
      super(cacheDescriptor, stagingDir, cacheDir, logFolder);
   }

   /**
    * @param args cache descriptor xml and, optionally, the folder suffix (FileSource's default
    *           suffix when absent)
    */
   public static void main(String[] args) throws Exception
   {
      if (args == null || args.length < 1)
      {
         throw new IllegalArgumentException("Usage: " + PatchApplicator.class.getName() + " <cache descriptor xml> [<folder suffix>]");
      }
      if (args.length > 1)
      {
         FileSource.setDefaultSuffix(args[1]);
      }
      new PatchApplicator(args[0], FileSource.staging.getDir(), FileSource.cache.getDir(),
            BasicResourceManager.INSTANCE.getLogFolder()).run();
   }
}
