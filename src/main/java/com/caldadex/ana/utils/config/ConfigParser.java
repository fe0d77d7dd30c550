package com.caldadex.ana.utils.config;

/**
 * Parsing of configuration values given as strings.
 */
public final class ConfigParser
{
	private ConfigParser()
	{
	}

	/**
	 * @return value as a decimal int (trimmed), or dflt when it is null, blank or not a number
	 */
	public static int getInt(String value, int dflt)
	{
		if (value == null)
		{
			return dflt;
		}
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return dflt;
		}
	}
}
