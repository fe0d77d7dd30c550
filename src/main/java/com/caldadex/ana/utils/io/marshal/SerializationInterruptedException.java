package com.caldadex.ana.utils.io.marshal;

/**
 * If you catch an InterruptedException and do not rethrow it, be sure to call Thread.currentThread().interrupt()
 * to set the interrupted flag again. That way, the code inside the call stack can learn about the interruption and
 * respond to it if it wants to.
 *
 */
public class SerializationInterruptedException extends InterruptedException
{
	private static final long serialVersionUID = -22400263384761781L;

	/**
	 * Because this extends InterruptedException, a caller that catches it without rethrowing
	 * should restore the thread's interrupted flag.
	 */
	public SerializationInterruptedException()
	{
		super();
	}

	public SerializationInterruptedException(String message)
	{
		super(message);
	}

}
