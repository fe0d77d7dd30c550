package com.caldadex.ana.utils.config;

/**
 * Checked exception for configuration files that cannot be found, read or understood.
 */
public class ConfigurationException extends Exception
{
	private static final long serialVersionUID = -2316804723546931706L;

	public ConfigurationException(String msg)
	{
		super(msg);
	}

	public ConfigurationException(Throwable rootCause)
	{
		super(rootCause);
	}
}
