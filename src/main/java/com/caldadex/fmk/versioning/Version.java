package com.caldadex.fmk.versioning;

import java.io.Serializable;

/**
 * The version of a Versioned object.
 */
public class Version implements Serializable {
	private static final long serialVersionUID = -2379612003711569830L;
}
