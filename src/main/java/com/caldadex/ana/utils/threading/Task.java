package com.caldadex.ana.utils.threading;

/**
 * Any logic that can be executed or cancelled outside of the invoking method's logical thread of control. The simplest
 * temporary entity used to abstract the methods of the Executor
 * 
 */
public interface Task {
	public abstract Object execute() throws Exception;

	/**
	 * TimedTask calls this on timeout; execute should then return.
	 */
	public abstract void cancel();

	public abstract String getName();
}
