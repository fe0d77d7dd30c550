package com.caldadex.fmk.autodeploy.bootstrap.phase2;

/**
 * The applicator of a failover run: nothing new was downloaded, so it only checks that the cache
 * still matches its own cache.xml, and fails when it does not. Changes nothing.
 */
public class VerifyOnlyPatchApplicator extends AbstractPatchApplicator
{
   public VerifyOnlyPatchApplicator(String cacheDescriptor, String stagingDir, String cacheDir, String logFolder)
   {
      super(cacheDescriptor, stagingDir, cacheDir, logFolder);
   }

   @Override
   protected void process() throws Exception
   {
      verify();
   }

   /**
    * @param args cache descriptor xml, staging dir, cache dir, log folder
    */
   public static void main(String[] args) throws Exception
   {
      checkArgs(args, VerifyOnlyPatchApplicator.class.getName());
      new VerifyOnlyPatchApplicator(args[0], args[1], args[2], args[3]).run();
   }
}
