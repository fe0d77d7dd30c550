/*
 * Captures the current call stack as a Throwable so it can be logged. dumpStack logs one at info
 * level, and getMessage falls back to the cause's text when no message was given.
 */
package com.caldadex.ana.utils.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StackTrace extends Throwable
{
	static final Logger logger__ = LoggerFactory.getLogger(StackTrace.class);

	private static final long serialVersionUID = -5757410352726043421L;

	public StackTrace()
	{
		super();
	}

	public StackTrace(String msg)
	{
		super(msg);
	}

	@Override
	public String getMessage() 
	{
		String s = super.getMessage();
		if (s == null && getCause() != null)
		{
			return getCause().toString();
		}
		return s;
	}

	public static void dumpStack(String msg) 
	{
		logger__.info("", new StackTrace(msg));
	}
}
