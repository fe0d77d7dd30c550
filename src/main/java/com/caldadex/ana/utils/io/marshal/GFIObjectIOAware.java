/*
 * Lets a component receive and expose the GFIObjectIO instance it uses.
 */
package com.caldadex.ana.utils.io.marshal;

public interface GFIObjectIOAware {

	public void setGfiObjectIo(GFIObjectIO gfiObjectIo);

	public GFIObjectIO getGfiObjectIo();

}
