/*
 * Checked exception that carries the expected and actual Version of a failed change. isUnexpected
 * always answers false. The no-argument constructor leaves both versions and the message null.
 */
package com.caldadex.fmk.versioning;

import com.caldadex.ana.utils.exception.PossiblyUnexpected;

public class VersionMismatchException extends Exception implements PossiblyUnexpected {
	private static final long serialVersionUID = 3720817532125677257L;
	public Version expectedVersion;
	public Version actualVersion;
	public VersionMismatchException() {
	}
	
	public VersionMismatchException(Version expectedVersion, Version actualVersion) {
		// String concatenation puts both versions in the message, so a null version prints as
		// "null" rather than failing.
		super("version mismatch: expected="+expectedVersion+" actual="+actualVersion);
		this.expectedVersion = expectedVersion;
		this.actualVersion = actualVersion;
	}

	@Override
	public boolean isUnexpected() {
		return false;
	}

	public Version getExpectedVersion() {
		return expectedVersion;
	}

	public Version getActualVersion() {
		return actualVersion;
	}
}
