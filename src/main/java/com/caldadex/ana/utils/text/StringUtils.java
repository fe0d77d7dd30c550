package com.caldadex.ana.utils.text;

import java.text.Collator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small string helpers shared by the utility packages.
 */
public final class StringUtils
{
    /** Shared empty array, used where a String[] is needed but none is given. */
    public static final String[] emptyArray__ = new String[0];

    private StringUtils() {}

    /**
     * @return true if the string is null, empty or only whitespace
     */
    public static boolean isEmptyOrWhitespace(String s)
    {
        return s == null || s.trim().length() == 0;
    }

    /**
     * @return a collator of the default locale, for sorting texts shown to the user
     */
    public static Collator getCollator()
    {
        return Collator.getInstance();
    }

    /**
     * Replaces each match of the pattern with the value of the environment
     * variable named by its first group, e.g. with the pattern
     * <code>\{(.+?)}</code> the text <code>{HOME}/logs</code> becomes
     * <code>/home/me/logs</code>. An unset variable is replaced with nothing.
     */
    public static String expandEnvironmentVars(String text, Pattern pattern)
    {
        if (text == null) {
            return null;
        }
        Matcher m = pattern.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String value = System.getenv(m.group(1));
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
