package com.caldadex.ana.utils.io.marshal.dynamic;

import com.caldadex.ana.utils.io.marshal.GFIMarshalException;
import com.caldadex.ana.utils.io.marshal.dynamic.classdef.DynamicMarshallerDefinition;

/**
 * Interface for a classes proposing to cache serialized class layouts received from a stream source.
 *
 */
public interface SerializationDefinitionCache
{
	/** just a lookup of cached item by object/type*/
	public SerializationDefinition lookupDefinitionByLocalObject(final Object object);

	/** lookup of cached item by the remote type index */
	public SerializationDefinition lookupDefinitionByRemoteTypeIndex(final int typeNumber);

	/** whether there is no local class for the remote type index */
	public boolean isLocalClassMissingForRemoteIndex(final int typeNumber);

	/**
	 * Implementations may throw ClassNotFoundException or GFIMarshalException, and callers must
	 * handle both.
	 */
	public void redefine(final DynamicMarshallerDefinition localDefinition, final DynamicMarshallerDefinition remoteDefinition) throws ClassNotFoundException, GFIMarshalException;

	/**
	 * The boolean argument selects the direction of the change to the usage count.
	 */
	public void changeUsageCount(final boolean usageIncremental);

	/**
	 * Returns the index the cache holds for the given string.
	 */
	int lookupRemoteIndexForString(final String string);

	/**
	 * Returns the string the cache holds for the given index.
	 */
	String lookupRemoteStringForIndex(final int stringIndex);


}
