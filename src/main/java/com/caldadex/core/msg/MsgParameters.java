package com.caldadex.core.msg;

import java.io.Serializable;
import java.util.Collections;
import java.util.Set;

/**
 * Declares a generic way to retrieve msg parameters
 */
public interface MsgParameters extends Serializable
{
   /**
    * Retrieve an instance of MsgParameters that does <b>NOT</b> support
    * any parameters. It will throw @see com.caldadex.core.msg.ParameterNotSupportedException
    * on calls to the @see #get(String) method.
    */
   public static final MsgParameters EMPTY = new MsgParameters()
   {
      private static final long serialVersionUID = -4055353408783075686L;

      public String get(String name) throws ParameterNotSupportedException
      {
         // Every name is unsupported, which matches the empty names().
         throw new ParameterNotSupportedException(name);
      }

      public Set<String> names()
      {
         return Collections.<String> emptySet();
      }
      
      public String toString()
      {
         // Prints "[]", the same as an empty set.
         return Collections.<String> emptySet().toString();
      }
   };

   
   /**
    * Throws ParameterNotSupportedException for any name the implementation does not support.
    */
   public abstract String get(String name)
         throws ParameterNotSupportedException;
   
   public abstract Set<String> names();

}
