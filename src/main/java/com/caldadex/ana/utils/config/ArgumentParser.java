package com.caldadex.ana.utils.config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Command line options. An option named in optionsTakingValue takes the next argument as its
 * value; any other argument starting with '-' is a flag.
 */
public class ArgumentParser
{
	private final Map<String, String> options = new HashMap<String, String>();

	public ArgumentParser(String[] args, String[] optionsTakingValue)
	{
		Set<String> withValue = new HashSet<String>(Arrays.asList(optionsTakingValue));
		for (int i = 0; i < args.length; i++)
		{
			String arg = args[i];
			if (withValue.contains(arg))
			{
				options.put(arg, i + 1 < args.length ? args[++i] : null);
			}
			else if (arg.startsWith("-"))
			{
				options.put(arg, "");
			}
		}
	}

	/**
	 * @return the value of the option, "" for a flag, null if the option was not given
	 */
	public String getOption(String option)
	{
		return options.get(option);
	}

}
