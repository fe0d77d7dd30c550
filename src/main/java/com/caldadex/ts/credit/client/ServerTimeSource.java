/*
 * Supplies a server time as a single long value.
 */
package com.caldadex.ts.credit.client;

public interface ServerTimeSource {
	public long getServerTime(); 
}
