package com.caldadex.ana.utils.config;

import java.util.Properties;

/**
 * Properties read from configuration files. Keys missing here are looked up in the defaults, as
 * with {@link Properties#getProperty(String)}.
 */
public class TypedProperties extends Properties
{
	private static final long serialVersionUID = 6113432217410952714L;

	public TypedProperties()
	{
		super();
	}

	public TypedProperties(Properties defaults)
	{
		super(defaults);
	}
}
