/*
 * Versioned state that reports its Version, applies Deltas and diffs against another instance.
 */
package com.caldadex.fmk.versioning;

public interface Versioned {
	public Version getVersion();
	public void apply(Delta delta) throws VersionMismatchException;
	public Delta diff(Versioned other);
}
