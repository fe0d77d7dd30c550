package com.caldadex.fmk.autodeploy.bootstrap.phase2;

/**
 * The applicator that is handed its folders (see CreditSystemFacade.getPhase2ClassInfo), so it
 * needs none of phase 1's state: applies staging to the cache.
 */
public class SkinnierPatchApplicator extends AbstractPatchApplicator
{
   public SkinnierPatchApplicator(String cacheDescriptor, String stagingDir, String cacheDir, String logFolder)
   {
      super(cacheDescriptor, stagingDir, cacheDir, logFolder);
   }

   @Override
   protected void process() throws Exception
   {
      apply();
   }

   /**
    * @param args cache descriptor xml, staging dir, cache dir, log folder
    */
   public static void main(String[] args) throws Exception
   {
      checkArgs(args, SkinnierPatchApplicator.class.getName());
      new SkinnierPatchApplicator(args[0], args[1], args[2], args[3]).run();
   }
}
