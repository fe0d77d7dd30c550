/*
 * Wraps a standard ObjectInputStream so code reading from it can reach the GFIObjectIO given at
 * construction.
 */
package com.caldadex.ana.utils.io.marshal;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * See {@link ObjectInputWithGfiParent}
 * 
 *
 */
public class ObjectInputStreamWithGfiParent extends ObjectInputStream implements ObjectInputWithGfiParent
{

	private final GFIObjectIO parent_;

	@Override
	public GFIObjectIO getObjectIO()
	{
		return parent_;
	}

	public ObjectInputStreamWithGfiParent(InputStream in, GFIObjectIO parent)	throws IOException
	{
		// ObjectInputStream's constructor reads the stream header from in, so it may block or
		// throw IOException before parent_ is set.
		super(in);
		this.parent_ = parent;
	}
}
