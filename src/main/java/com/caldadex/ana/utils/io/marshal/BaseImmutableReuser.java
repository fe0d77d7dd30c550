package com.caldadex.ana.utils.io.marshal;

import java.util.Date;

/**
 * Provides get(String) overload, which invokes the Object (non-String) version of get()
 */
public abstract class BaseImmutableReuser implements ImmutableReuser {

	public String get(String o) {
		return (String) get((Object) o);
	}

	/**
	 * @param o
	 * @return true if the object is immutable
	 */
	protected boolean isImmutable(Object o) {
		// Null is never immutable, so it is never pooled.
		return o != null && (o instanceof Number || o instanceof String || o instanceof Boolean || o instanceof Date || o instanceof Immutable);
	}
}
