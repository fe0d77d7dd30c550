package com.caldadex.fmk.versioning;

/**
 * A change that takes a Versioned object from one Version to another.
 */
public interface Delta {
}
