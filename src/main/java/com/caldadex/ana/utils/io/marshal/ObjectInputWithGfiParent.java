package com.caldadex.ana.utils.io.marshal;

import java.io.ObjectInput;

/**
 * The {@link ObjectInput} version for the {@link GFIObjectIO}
 * 
 *
 */
public interface ObjectInputWithGfiParent extends ObjectInput
{
	/**
	 * Returns the GFIObjectIO this input was created with.
	 */
	GFIObjectIO getObjectIO();
}
