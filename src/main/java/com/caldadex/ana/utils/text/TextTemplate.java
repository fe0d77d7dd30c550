package com.caldadex.ana.utils.text;

import com.caldadex.ana.utils.exception.ExceptionUtils;
import com.caldadex.ana.utils.io.ResourceLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* <h2>Dynamic Human-Readable Text with Customized Variables</h2>
* Template for variable substitution. The text can be stored in a file, a
* resource or a string. A placeholder is written inside the text in
* ${name} format and is replaced with the corresponding value of a map:
* <pre>
* Hello ${name} My name is ${site}.
* </pre>
* A default value can be given as ${name==default} (the separator can be
* changed with the {@link #DEFAULT_VALUE_SEPARATOR} system property) and a
* boolean value can be inverted as ${!name}.
*
* <h3>Use <b>include</b> element.</h3>
* It can be used to include text files defined in the template.
*
* <h4>Format 1)</h4>
* <p>
* <b>{@literal <}include class="package.of.your.class" resource="myFileToInclude.txt" /{@literal >}</b>
* </p>
* <p>
* The resource is resolved relative to the specified class.
* </p>
*
* <h4>Format 2)</h4>
* <p>
* <b>{@literal <}include file="pathToTxtPlainFile" /{@literal >}</b>
* </p>
* <p>
* The file is loaded through {@link ResourceLoader}.
* </p>
*
* An include element with <code>_ignore="true"</code> is skipped.
*/
public class TextTemplate
{

    protected static final Logger logger_ = LoggerFactory
        .getLogger(TextTemplate.class);

    /**
     * matches() is used, so each pattern must cover the whole element from "<include" to "/>". The
     * class and resource attributes are matched separately and may appear in any order.
     */
    private static final Pattern INCLUDE_CLASS_PATTERN = Pattern
        .compile("<include.+class=\"(.+?)\".*/>");

    private static final Pattern INCLUDE_RESOURCE_PATTERN = Pattern
        .compile("<include.+resource=\"(.+?)\".*/>");

    private static final Pattern INCLUDE_FILE_PATTERN = Pattern
        .compile("<include.+file=\"(.+?)\".*/>");

    private static final Pattern IGNORE_PATTERN = Pattern
        .compile("<include.+_ignore=\"(.+?)\".*/>");

    /**
     * Marker placed after each processed include; when appendText reaches it, one trailing '\n' is
     * removed from the output. The included text always ends with '\n', so text after the include
     * tag continues on the same line.
     */
    private static final Object EAT_LAST_NEWLINE = new Object( );

    private static ThreadLocal<Stack<String>> prefixStackTL__ =
        new ThreadLocal<Stack<String>>( );

    /**
     * Stays true when the property is unset or blank. Any value other than "true" (any case)
     * disables it.
     */
    private static boolean DOCKER_HOST_ENABLED = true;
    static {
        try {
            String strDockHostEnabled =
                System.getProperty("docker.host.enabled");
            if(strDockHostEnabled != null
                && strDockHostEnabled.trim().length() > 0) {
                DOCKER_HOST_ENABLED =
                    Boolean.parseBoolean(strDockHostEnabled.trim( ));
            }
        } catch(Exception ex) {
            ex.printStackTrace( );
        }
    }

    private List<Object> strings_ = new ArrayList<Object>(100);

    private List<Object> inclList_ = new ArrayList<Object>(10);

    private int length_;

    private String name_;

    /**
     * Property name for the default separator to use when generating the text
     * files when some variable value is not specified.
     */
    public static final String DEFAULT_VALUE_SEPARATOR =
        "com.caldadex.fmk.ant.defSeparator";

    /**
     * Read once at class load; later changes to the system property have no effect.
     */
    private static String defSeparator__ =
        System.getProperty("com.caldadex.fmk.ant.defSeparator", "==");

// ============================================================================
//    implementation
// ============================================================================

    private static final String NEGATION = "!";

    /**
     * Constructor.
     *
     * @param fileName
     *            the name of a file containing the text of the template.
     * @exception java.io.IOException
     *                if the template cannot be loaded.
     * @exception java.text.ParseException
     *                if the template format is incorrect.
     */
    public TextTemplate(String fileName)
        throws java.io.IOException, java.text.ParseException
    {
        name_ = fileName;
        buildTemplate(fileName);
    }

    /**
     * Constructor.
     *
     * @param clazz
     *            the class used to load the template resource.
     * @param resource
     *            the name of a resource containing the text of the template.
     * @exception java.io.IOException
     *                if the template cannot be loaded.
     * @exception java.text.ParseException
     *                if the template format is incorrect.
     */
    public TextTemplate(Class<?> clazz, String resource)
        throws java.io.IOException, java.text.ParseException
    {
        name_ = '[' + clazz.getName( ) + ']' + resource;
        InputStream is = null;
        try {
            is = clazz.getResourceAsStream(resource);
            if(is == null) {
                throw new java.io.IOException("cannot find resource "
                    + resource);
            }
            buildTemplate(is);
        } finally {
            if(is != null) {
                is.close( );
            }
        }
    }

    /**
     * Constructor.
     *
     * @param url
     *            the URL where the template text can be read.
     * @exception java.io.IOException
     *                if the template cannot be loaded.
     * @exception java.text.ParseException
     *                if the template format is incorrect.
     */
    public TextTemplate(java.net.URL url)
        throws java.io.IOException, java.text.ParseException
    {
        // When url is null, name_ stays null and buildTemplate throws an IOException.
        if(url != null) {
            name_ = url.toExternalForm( );
        }
        buildTemplate(url);
    }

    /**
     * Constructor.
     *
     * @param name
     *            the name of the template text.
     * @param contents
     *            the template text.
     * @exception java.io.IOException
     *                if the template cannot be loaded.
     * @exception java.text.ParseException
     *                if the template format is incorrect.
     */
    public TextTemplate(String name, String contents)
        throws java.io.IOException, java.text.ParseException
    {
        name_ = name;
        buildTemplate(new StringReader(contents));
    }

    /**
     * Constructor.
     *
     * @param name
     *            the name of the template text.
     * @param is
     *            the stream containing the template text.
     * @exception java.io.IOException
     *                if the template cannot be loaded.
     * @exception java.text.ParseException
     *                if the template format is incorrect.
     */
    public TextTemplate(String name, java.io.InputStream is)
        throws java.io.IOException, java.text.ParseException
    {
        name_ = name;
        buildTemplate(is);
    }

    protected final void buildTemplate(java.net.URL url)
        throws java.text.ParseException, java.io.IOException
    {
        java.io.InputStream is;
        try {
            if(url == null) {
                throw new java.io.IOException("URL is null!");
            }
            is = url.openStream( );
        } catch(java.io.IOException e) {
            logger_
                .error("Exception when opening TextTemplate URL " + name_, e);
            throw e;
        }
        buildTemplate(is);
    }

    protected final void buildTemplate(String fileName)
        throws java.io.IOException, java.text.ParseException
    {
        java.io.InputStream is;
        try {
            is = ResourceLoader.getResourceAsStream(fileName);
        } catch(java.io.IOException ex) {
            logger_.error("Exception when opening TextTemplate file "
                + fileName, ex);
            throw ex;
        }
        buildTemplate(is);
    }

    protected final void buildTemplate(java.io.InputStream is)
        throws java.text.ParseException, java.io.IOException
    {
        buildTemplate(new java.io.InputStreamReader(is));
    }

    protected final void buildTemplate(java.io.Reader reader)
        throws java.text.ParseException, java.io.IOException
    {
        String line;
        BufferedReader in;
        int i, j, pos, s, lineNo;

        lineNo = 0;
        pos = 0;
        in = new BufferedReader(reader);

        // The top of the thread's prefix stack is the indentation of the include tag that is
        // loading this template; at top level it is empty. It is put in front of the first line
        // only.
        Stack<String> prefixStack = getPrefixStack( );
        String prefix = prefixStack.empty( ) ?
            "" : prefixStack.peek( );
        while((line = in.readLine( )) != null) {
            // readLine strips the terminator. Every line, including a last one without a
            // terminator, gets exactly one '\n', so CRLF input renders as '\n'.
            line += '\n';
            // Running total of characters read, used only as the initial buffer capacity.
            length_ += line.length( );

            // True only for the first line read. An empty reader adds no prefix.
            if(1 == ++lineNo) {
                addString(prefix, strings_);
            }

            s = 0;
            i = line.indexOf("${");
            if(i != -1) {
                do {
                    j = getCorrespondingClosingBracket(line, i);
                    if(j == -1) {
                        // pos holds the offset of the current line's start within the whole text,
                        // so the error offset is absolute.
                        pos += i;
                        in.close( );
                        throw new java.text.ParseException(
                            "bad format (unterminated \"${\") in "
                                + name_ + ", line " + lineNo, pos);
                    }

                    // No empty text piece is stored between adjacent placeholders.
                    if(i != s) {
                        addString(line.substring(s, i), strings_);
                    }
                    String varName = line.substring(i + 2, j);

                    String linePrefix = getLinePrefix(line, i);
                    // linePos is the zero-based column of "${".
                    strings_.add(new TextTemplateVariable(varName,
                        linePrefix, lineNo, i));

                    s = j + 1;
                    i = line.indexOf("${", s);
                } while(i != -1);

                if(s < line.length( )) {
                    addString(line.substring(s), strings_);
                }
            } else {
                addString(line, strings_);
            }

            pos += line.length( );
        }

        in.close( );

    }

    /**
     * Counts nested braces so that "${a{b}c}" ends at the last '}'. The inner text is part of the
     * name, not a nested placeholder. A placeholder must close on the same line, otherwise -1.
     */
    private int getCorrespondingClosingBracket(String line, int i)
    {
        int depth = 1;
        for(int j = i + 2; j < line.length( ); j++) {
            char c = line.charAt(j);
            if(c == '{') {
                depth++;
            } else if(c == '}') {
                if(--depth == 0) {
                    return j;
                }
            }
        }

        return -1;
    }

    // 1) <include class="package.of.your.class" resource="myFileToInclude.txt" /> 
    // 2) <include file="pathToFile" />
    protected void buildIncludes(
            java.io.Reader reader, Map<Object,Object> values)
        throws java.io.IOException,
            java.text.ParseException,
            TemplateException,
            ClassNotFoundException
    {
        String line;
        BufferedReader in;
        int i, j, s, pos;

        pos = 0;
        in = new BufferedReader(reader);

        while((line = in.readLine( )) != null) {
            line += '\n';
            length_ += line.length( );

            s = 0;
            i = line.indexOf("<include ");

            if(i != -1) {
                do {
                    // An include tag must end with "/>" on the same line.
                    j = line.indexOf("/>", i + 1);
                    if(j == -1) {
                        pos += i;
                        throw new java.text.ParseException("bad format "
                            + "(unterminated <include ) in " + name_, pos);
                    }

                    if(i != s) {
                        addString(line.substring(s, i), inclList_);
                    }

                    insertInclude(line.substring(i, j + 2),
                        getLinePrefix(line, i), values);

                    s = j + 2;
                    i = line.indexOf("<include ", s);
                } while(i != -1);

                if(s < line.length( )) {
                    addString(line.substring(s), inclList_);
                }
            } else {
                addString(line, inclList_);
            }

            pos += line.length( );
        }

        in.close( );
    }

    private void insertInclude(CharSequence includeElement, String prefix,
            Map<Object,Object> values)
        throws java.io.IOException,
            java.text.ParseException,
            TemplateException,
            ClassNotFoundException
    {
        // skip the tag when it is marked with _ignore="true"
        Matcher ignoreMatcher = IGNORE_PATTERN.matcher(includeElement);
        // Skipped only when _ignore is exactly "true" (case-sensitive). The skipped tag produces
        // no text, pushes no prefix and eats no newline.
        if(!ignoreMatcher.matches()
                || !"true".equals(ignoreMatcher.group(1))) {                        
            Matcher sourceMatcher = INCLUDE_FILE_PATTERN.matcher(includeElement);
            
            // Push and pop are paired in finally so the thread-local stack stays balanced when a
            // nested template fails to load or parse.
            getPrefixStack( ).push(prefix);
            try {
                // file takes precedence over class/resource. If neither form matches, nothing is
                // inserted, but the newline is still eaten.
                if(sourceMatcher.matches()) {                    
                    inclList_.add(new TextTemplate(sourceMatcher.group(1))
                        .toTextWithIncludes(values));
                } else {
                
                    Matcher classMatcher =
                        INCLUDE_CLASS_PATTERN.matcher(includeElement);                
                    Matcher resourceMatcher =
                        INCLUDE_RESOURCE_PATTERN.matcher(includeElement);
    
                    if(classMatcher.matches() && resourceMatcher.matches()) {
                        // An unknown class name propagates as ClassNotFoundException.
                        Class<?> clazz = Class.forName(classMatcher.group(1));
    
                        inclList_.add(new TextTemplate(clazz,
                            resourceMatcher.group(1))
                                .toTextWithIncludes(values));                    
                    }
                }
                inclList_.add(EAT_LAST_NEWLINE);
            } finally {
                getPrefixStack( ).pop( );
            }
        }
        
    }

    private static String getLinePrefix(CharSequence line, int start)
    {
        StringBuilder prefix = new StringBuilder( );
        char c;
        // Walks backwards from just before the start and stops at the first non-blank, so only the
        // whitespace directly in front is taken, then restored to its original order. Example:
        // "\t  ${x}" yields "\t  ", and "a  ${x}" yields "  ".
        for(int i = --start; i >= 0; i--) {
            c = line.charAt(i);
            if(c == ' ' || c == '\t') {
                prefix.append(c);
            } else {
                break;
            }
        }

        return prefix.reverse( ).toString( );
    }

    private static void addString(String text, List<Object> objList)
    {
        // Consecutive text is merged into the last StringBuilder, so the list never holds two text
        // pieces in a row.
        int sz = objList.size( );
        if((sz != 0)
                && (objList.get(sz - 1) instanceof StringBuilder)) {
            ((StringBuilder) objList.get(sz - 1)).append(text);
        } else {
            objList.add(new StringBuilder(text));
        }
    }

    private static StringBuilder appendText(List<Object> objList,
            Map<Object,Object> values, StringBuilder buf, String ignoreRegex)
        throws TemplateException
    {
        int n;
        Object obj;

        if(values instanceof Properties) {
            // Properties.get ignores the defaults chain. The original map becomes the defaults of
            // a wrapper whose get goes through getProperty, so inherited defaults are found.
            // getProperty returns null for non-String values, so those read as unspecified.
            values = new Properties((Properties) values) {
            private static final long serialVersionUID =
                2744168794640167712L;

                @Override
                public synchronized Object get(Object key)
                {
                    return getProperty(key.toString( ));
                }
            };
        }
        n = objList.size( );
        for(int i = 0; i < n; i++) {
            obj = objList.get(i);
            if(obj instanceof StringBuilder || obj instanceof String) {
                buf.append(obj);
            } else if(EAT_LAST_NEWLINE == obj) {
                if(buf.length( ) > 0
                        && buf.charAt(buf.length( ) - 1) == '\n') {
                    buf.deleteCharAt(buf.length( ) - 1);
                }
            } else {
                TextTemplateVariable var = (TextTemplateVariable)obj;
                // The regex must match the whole name, including any "!" and default part, e.g.
                // "a==b". A matching placeholder is written back verbatim.
                if(ignoreRegex != null && var.name_.matches(ignoreRegex)) {
                    buf.append("${").append(var.name_).append('}');
                } else {
                    buf.append(var.toText(values));
                }
            }
        }

        return buf;
    }

    /**
     * Returns the text of this template, trimmed.
     *
     * @param values
     *            the values that will be substituted to variables defined in
     *            the text.
     * @param ignoreRegex
     *            A regular expression to match against the names of the
     *            variables to match. If one variable matches the regular
     *            expression, its placeholder will remain untouched in the
     *            template. Put null in order to ignore this feature.
     * @exception TemplateException
     *                if the text cannot be created correctly (such as if there
     *                are some unassociated variables).
     * @return the text of the template.
     */
    public String toText(Map<Object,Object> values, String ignoreRegex)
        throws TemplateException
    {
        StringBuilder buf = new StringBuilder(length_);
        // trim() removes leading and trailing whitespace, including the final newline.
        return appendText(strings_, values, buf, ignoreRegex).toString( )
            .trim( );
    }

    /**
     * See
     * {@linkplain TextTemplate#toText(Map, String)
     * toText(values, null)}
     *
     * @throws TemplateException
     */
    public String toText(Map<Object,Object> values)
        throws TemplateException
    {
        return toText(values, null);
    }
    
    private static String[] APP_HOST_KEYS =
        new String[] {
        "app.host",
        "jnlp.p.app.host",
        "p.app.host"
    };
    
    public static void addDockerHostNameToProperties(
        Map<Object,Object> map)
    {
        if(DOCKER_HOST_ENABLED && map != null) {
            try {
                String appHost = readJnlpProperties(APP_HOST_KEYS);
                logger_.info("appHost is: {}", appHost);
                // With a Properties or other Hashtable map, a null host makes put throw
                // NullPointerException. The exception is logged and the map is left unchanged.
                map.put("DOCKER_SERVER_HOSTNAME", appHost);
            } catch(Exception ex) {
                logger_.error(ex.getMessage( ), ex);
                logger_.error("properties are: {}",
                    System.getProperties( ));
            }
        }
    }

    /**
     * Returns the first non-blank system property among the given keys,
     * with ".cad.local" appended when it has no domain part.
     */
    private static String readJnlpProperties(String[] keys)
    {
        String result = null;
        if(keys != null) {
            // The first non-blank value in key order wins. A name without a dot gets ".cad.local",
            // so "host" becomes "host.cad.local". Returns null if none is set.
            for(String key : keys) {
                try {
                    result = System.getProperty(key);
                    if(result != null && result.trim( ).length( ) > 0) {
                        if(result.indexOf('.') == -1) {
                            logger_.info("adding cad local to hostname");
                            result = String.format("%s.cad.local", result);
                        }
                        break;
                    }
                } catch(Exception ex) {
                    ex.printStackTrace( );
                }
            }
        }
        logger_.info("readJnlpProperties returning: {}", result);
        return result;
    }

    /**
     * Creates an InputStream for this template.
     *
     * @param values
     *            the values that will be substituted to variables defined in
     *            the text.
     * @exception TemplateException
     *                if the text cannot be created correctly (such as if there
     *                are some unassociated variables).
     * @return the stream of the text of the template.
     */
    public java.io.InputStream getInputStream(Map<Object,Object> values)
        throws TemplateException
    {
        // This adds DOCKER_SERVER_HOSTNAME to the caller's map.
        addDockerHostNameToProperties(values);
        // getBytes() uses the platform default charset.
        return new java.io.ByteArrayInputStream(toText(values).getBytes( ));
    }

// ------------------------------------------------------------------------
// <include> elements handling
// ------------------------------------------------------------------------

    /**
     * See
     * {@linkplain TextTemplate#toTextWithIncludes(Map,String) toTextWithIncludes(values, null)}
     *
     * @throws IOException
     * @throws ParseException
     * @throws TemplateException
     * @throws ClassNotFoundException
     */
    public String toTextWithIncludes(Map<Object,Object> values)
        throws java.io.IOException,
            java.text.ParseException,
            TemplateException,
            ClassNotFoundException
    {
        return toTextWithIncludes(values, null);
    }
    
    /**
     * Same as {@link TextTemplate#toText(Map)}, but takes care of
     * <code>&lt;include file=""&gt;</code> and includes the corresponding text
     * resource.
     *
     * @throws IOException
     */
    public synchronized String toTextWithIncludes(Map<Object,Object> values,
        String ignoreRegex)
        throws java.io.IOException,
            java.text.ParseException,
            TemplateException,
            ClassNotFoundException
    {
        StringBuilder buf = new StringBuilder(length_);
        // Two passes: variables are substituted first, then include tags are found in the
        // substituted text, so include paths and _ignore values can come from variables. inclList_
        // then holds only text and markers.
        inclList_.clear( );
        buildIncludes(new StringReader(toText(values, ignoreRegex)), values);
        buf = appendText(inclList_, values, buf, ignoreRegex);
        return buf.toString( );
    }

    /** Utility method to build a String from a Map object. */
    public static String hashToString(Map<String,Object> map)
    {
        StringBuilder buf = new StringBuilder( );
        // Keys are sorted so output order does not depend on the map's iteration order.
        List<String> sortedKeys = new ArrayList<String>(map.keySet( ));
        Collections.sort(sortedKeys);
        for(String key : sortedKeys) {
            Object val = map.get(key);
            buf.append("  ").append(key).append('=').append(val)
                .append('\n');
        }

        return buf.toString( );
    }

// ============================================================================
//    inner classes
// ============================================================================

    private class TextTemplateVariable
    {

        final String name_, prefix_;

        final int lineNo_, linePos_;

        public TextTemplateVariable(String name, String prefix, int lineNo,
            int linePos)
        {
            name_ = name;
            // The leading '\n' is what each line break of a multi-line value is replaced with.
            // Example: indentation "  " and value "a\nb" give "a\n  b".
            prefix_ = '\n' + prefix;
            lineNo_ = lineNo;
            linePos_ = linePos;
        }

        public String toText(Map<Object,Object> values)
            throws TemplateException
        {
            String val = extractValue(name_, values);

            if(val == null) {
                throw new TemplateException("unspecified value for ${"
                    + name_ + "} in " + TextTemplate.this.name_ + " at "
                    + lineNo_ + ':' + linePos_);
            }

            if(prefix_.length( ) > 0) {
                // StringTokenizer skips empty tokens, so blank lines inside a value are dropped
                // once it has two or more lines: "a\n\nb\n" becomes "a\n  b". A value with only
                // one token is returned unchanged, newline included.
                StringTokenizer stk = new StringTokenizer(val, "\n");
                int tokens = stk.countTokens( );
                if(tokens > 1) {
                    StringBuilder buf = new StringBuilder(val.length( )
                        + prefix_.length( ) * (tokens - 1));

                    for(;;) {
                        buf.append(stk.nextToken( ));
                        if(!stk.hasMoreTokens( )) {
                            break;
                        }
                        buf.append(prefix_);
                    }

                    val = buf.toString( );
                }
            }

            return val;
        }

        private String extractValue(String varName, Map<Object,Object> values)
        {
            // check if the property is of type a==b where a is the property and b is the default value
            // used if there is no value set for a
            String defaultValue = null;
            // Only a separator after at least one character counts. A name that starts with the
            // separator is looked up whole. The default is used as is and is never negated.
            int id = varName.indexOf(defSeparator__);
            if(id > 0) {
                defaultValue =
                    varName.substring(id + defSeparator__.length( ));
                varName = varName.substring(0, id);
            }

            boolean negation = false;
            // check if there is a negation before the name
            if(varName.startsWith(NEGATION)) {
                varName = varName.substring(NEGATION.length( ));
                negation = true;
            }
            // build the value from the props
            String val = null;
            Object objVal = values.get(varName);
            val = objVal != null ? objVal.toString( ) : null;

            // if the value was specified and there was a negation then invert the flag
            if(negation && val != null) {
                if("true".equalsIgnoreCase(val)) {
                    val = "false";
                } else if("false".equalsIgnoreCase(val)) {
                    val = "true";
                } else {
                    val = null;
                }
            }
            // NON Boolean and non specified
            return val != null ?
                val : defaultValue;
        }
    }

    /**
     * Get the name of this template.
     */
    public String getName( )
    {
        return name_;
    }

// ------------------------------------------------------------------------
// support for nested template
// ------------------------------------------------------------------------

    protected static Stack<String> getPrefixStack( )
    {
        Stack<String> prefixStack = prefixStackTL__.get( );
        if(prefixStack == null) {
            prefixStack = new Stack<String>( );
            prefixStackTL__.set(prefixStack);
        }

        return prefixStack;
    }

// ------------------------------------------------------------------------
// main()
// ------------------------------------------------------------------------

    /**
     * Main method: the template file name followed by name/value pairs.
     * 
     * @throws Exception
     */
    public static void main(String[] args)
        throws Exception
    {
        String fileName = args[0];
        Map<Object,Object> map = new HashMap<Object,Object>( );

        // Arguments after the file name are name/value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for(int i = 1; i < args.length; i += 2) {
            map.put(args[i], args[i + 1]);
        }

        TextTemplate template = new TextTemplate(fileName);
        String text = template.toTextWithIncludes(map);

        System.out.print(text);
    }

    public static String formatText(String text, Map<Object,Object> values)
    {
        try {
            // "document" is the name shown in parse and missing-value messages.
            String s = new TextTemplate("document", text).toText(values);
            return s.endsWith("\n") ? s.substring(0, s.length( ) - 1) : s;
        } catch(Exception e) {
            // Checked exceptions are rethrown wrapped, so callers need no throws clause.
            throw ExceptionUtils.wrapThrowable(e);
        }
    }

}
