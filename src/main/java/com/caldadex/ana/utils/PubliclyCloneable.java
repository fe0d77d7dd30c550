/*
 * Makes clone() public so callers can copy implementors directly.
 */
package com.caldadex.ana.utils;

public interface PubliclyCloneable extends Cloneable
{
	Object clone();
}
