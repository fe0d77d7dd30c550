package com.caldadex.fmk.autodeploy.bootstrap.common;

/**
 * A bootstrapper failure, tagged with the state the launcher branches on.
 */
public class BootstrapperException extends Exception
{
   private static final long serialVersionUID = 4712230419925378461L;

   private final BootstrapperState state;

   public BootstrapperException(BootstrapperState state, Throwable cause)
   {
      super(state + (cause != null ? ": " + cause : ""), cause);
      this.state = state;
   }

   public BootstrapperState getState()
   {
      return state;
   }
}
