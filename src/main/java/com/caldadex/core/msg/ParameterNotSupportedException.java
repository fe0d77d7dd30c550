package com.caldadex.core.msg;

/**
 * An exception thrown when getting a parameter that isn't supported
 */
public class ParameterNotSupportedException extends Exception
{  
   private static final long serialVersionUID = 8401525697755200831L;
   
   public ParameterNotSupportedException(String name)
   {
      // The name "x" gives "Parameter [x] not supported", and null gives "[null]".
      super(String.format("Parameter [%s] not supported", name));
   }

   
}
