/*
 * Source of prepackaged files looked up by name, with a shared null object for when there are
 * none.
 */
package com.caldadex.fmk.autodeploy.bootstrap.phase1;

import java.net.URL;
import java.util.Collection;
import java.util.Collections;

public interface PrepackedSnapshot {
	/**
	 * Unavailable snapshot that resolves no name and lists an empty collection.
	 */
	PrepackedSnapshot UNAVAILABLE = new PrepackedSnapshot()	{
		public boolean isAvailable() {return false;}

		public URL getResource(String filename) {return null;}
		public Collection<URL> getAllResources() {return Collections.emptyList();}
	};

	boolean isAvailable();
	URL getResource(String filename);
	Collection<URL> getAllResources();
}
