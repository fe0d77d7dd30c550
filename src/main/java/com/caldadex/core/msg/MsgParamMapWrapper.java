/*
 * Holds message parameters in a private HashMap and exposes them through MsgParameters. Every
 * construction route copies the supplied map, so later changes to the caller's map don't reach the
 * wrapper, while put, putAll and the names view change its own. get turns a stored value into
 * text, and getRaw tells a missing name (exception) apart from a stored null.
 */
package com.caldadex.core.msg;

import com.caldadex.ana.utils.collections.JrCollections;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A wrapper/adaptor for a map to implement @see MsgParameters,
 * as well as providing static construction helpers
 * <tt>wrap</tt> 
 *
 */
public class MsgParamMapWrapper implements MsgParameters
{
   
   public static MsgParamMapWrapper wrap(String firstName, Serializable firstValue, Object ... nameValuePairs)
   {
      // The first pair goes through JrCollections.toMap on its own, then that result and the
      // trailing values go through it again; the constructor copies the final map.
      return new MsgParamMapWrapper(JrCollections.toMap(JrCollections.toMap(firstName,  firstValue), nameValuePairs));
   }
   
   public static MsgParamMapWrapper wrap(Map<String, Serializable> repo)
   {
      return new MsgParamMapWrapper(repo);
   }
   
   private final Map<String, Serializable> repo;
   
   private MsgParamMapWrapper(Map<String, Serializable> repo)
   {
      this.repo = new HashMap<String, Serializable>(repo);
   }
   
   public MsgParamMapWrapper()
   {
      this(Collections.<String, Serializable> emptyMap());
   }


   /* (non-Javadoc)
    * @see com.caldadex.core.msg.MsgParameters#get(java.lang.String)
    */
   public String get(String name)
         throws ParameterNotSupportedException
   {
      Object raw = getRaw(name);
      // A name mapped to null gives an empty string; an absent name throws from getRaw.
      return raw == null ? "" : raw.toString();
   }
   
   public Serializable getRaw(String name) throws ParameterNotSupportedException
   {
      // containsKey separates a key present with a null value, returned as null, from an absent
      // key, which throws.
      if (repo.containsKey(name))
      {
         return repo.get(name);
      }
      else
      {
         throw new ParameterNotSupportedException(name);
      }
   }
   
   public <S extends Serializable>  S getRaw(String name, S defaultValue)
   {
      // The default applies only when the name is absent; a name mapped to null returns null. The
      // cast to S is unchecked.
      return (S) repo.getOrDefault(name, defaultValue);
   }
   
   public void put(String name, Serializable value)
   {
      repo.put(name, value);
   }
   
   public void putAll(Map<String, ? extends Serializable> map)
   {
      repo.putAll(map);
   }

   /* (non-Javadoc)
    * @see com.caldadex.core.msg.MsgParameters#names()
    */
   public Set<String> names()
   {
      // Returns the map's live key view, so removals through it drop entries from this wrapper.
      return repo.keySet();
   }
   
    @Override
    public String toString()
    {
         return "MsgParamMapWrapper [repo=" + repo + "]";
    }

   

   public final MsgParamMapWrapper copy()
   {
      // The private constructor copies the map, so the copy has its own entries but shares the
      // value objects.
      return new MsgParamMapWrapper(repo);
   }


   

}
