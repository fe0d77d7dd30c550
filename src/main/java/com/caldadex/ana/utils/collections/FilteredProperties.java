package com.caldadex.ana.utils.collections;

import com.caldadex.ana.utils.text.StringUtils;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * A <code>Properties</code> extension that requires a prefix for property keys
 */
public class FilteredProperties  extends Properties {
  private String prefix_;
  private String defaultPrefix_;

  private static final long serialVersionUID = 3768260059909705796L;

  /**
   * Creates a new <code>FilteredProperties</code> wrapping another
   * Properties instance with a prefix
   * @param properties the wrapped container
   * @param prefix the prefix applied to the keys
   */
  public FilteredProperties(final Properties properties, final String prefix) {
    this( properties,prefix,null );
  }

  /**
   * Creates a new <code>FilteredProperties</code> wrapping another
   * Properties instance with a prefix and a default prefix
   * @param properties the wrapped container
   * @param prefix the prefix applied to the keys
   */
  public FilteredProperties(final Properties properties, final String prefix, final String defaultPrefix) {
    // The wrapped properties become the defaults, and this object's own table starts empty.
    // super.getProperty falls back to those defaults.
    super( wrapProperties( properties ) );
    // Prefixes get a trailing dot. With prefix "db", the key "url" is stored and looked up as
    // "db.url". An empty or null prefix leaves keys unchanged.
    defaultPrefix_ = defaultPrefix != null ? defaultPrefix+'.' : null;
    if ((prefix != null) && (prefix.length() != 0)) {
      prefix_ = prefix + '.';
    } else {
      prefix_ = "";
    }
  }

  /**
   * Returns the specified properties, or a plain <code>Properties</code>
   * containing their values if they are an instance of <code>FilteredProperties</code>
   * @param properties the Properties object
   * @return the properties or a detache copy if necessary
   */
  private static Properties wrapProperties(final Properties properties) {
    // A nested FilteredProperties is flattened into plain Properties under its already-unprefixed
    // names. The copy is taken now, so later changes to the source are not seen.
    if (properties instanceof FilteredProperties) {
      final Properties res = new Properties();
      final Enumeration filtered = properties.propertyNames();
      while (filtered.hasMoreElements()) {
        final String name = (String) filtered.nextElement();
        res.setProperty( name, properties.getProperty( name ) );
      }
      return res;
    }
    return properties;
  }

  /**
   * @return the key prefix
   */
  public String getPrefix() {
    return prefix_;
  }

  /**
   * Overriden Javadoc
   * @see java.util.Properties#getProperty(java.lang.String)
   * @param key the key
   * @return the value, using the default prefix if it has a value
   */
  @Override
  public String getProperty(final String key) {
    // Tries prefix+key first, then defaultPrefix+key. With prefixes "a" and "b", getProperty("x")
    // reads "a.x", then "b.x".
    String s = super.getProperty(prefix_+key);
    if (( s == null ) && (defaultPrefix_ != null)) {
      s = super.getProperty( defaultPrefix_+key);
    }
    return s;
  }
  /**
   * Overriden Javadoc
   * @see java.util.Properties#setProperty(java.lang.String, java.lang.String)
   * @param key the key
   * @param value the value
   */
  @Override
  public  Object setProperty(final String key, final String value) {
    // Writes go to this object's own table under the prefixed key, never to the wrapped
    // properties.
    return super.setProperty( prefix_+key ,value );
  }

  /**
   * Overriden Javadoc
   * @see java.util.Properties#propertyNames()
   * @return the filtered property names of the properties
   */
  @Override
  public Enumeration propertyNames() {
    return new FilteredIterator( super.propertyNames() ) {
      // One set per enumeration, so a name present under both prefixes is listed once.
      Set names_ = new HashSet();
      @Override
      protected Object filter(final Object item) {
        final String name = (String) item;
        if (name==null) {
          return null;
        }

        // With an empty prefix every name matches here, so the default prefix is never consulted
        // and names are returned as stored.
        String resolvedName = resolveKey( name, prefix_ );
        if (( resolvedName == null ) && (defaultPrefix_ != null)) {
          resolvedName = resolveKey( name, defaultPrefix_ );
        }

        if (( resolvedName != null ) && (names_.add(resolvedName))) {
          return resolvedName;
        }

        return null;
      }
    };
  }

  /**
   * Gives a single property name or <code>null</code> if it does not meet the
   * prefix.
   *
   * @param name
   * @param prefix
   * @return the unprefixed name or null
   */
  private String resolveKey(final String name,final String prefix) {
    if (name.startsWith(prefix)) {
      return name.substring(prefix.length());
    }
    return null;
  }

  /**
   * Creates a <code>FilteredProperties</code> from these properties
   * and a new prefix
   * @param prefix the prefix
   * @return a new <code>FilteredProperties</code>
   */
  public FilteredProperties getProperties(final String prefix) {
    // Built from the wrapped defaults, not this table, so values set through setProperty here are
    // not seen. Prefixes nest: "a." plus "b" gives "a.b.". The default prefix is not carried over.
    return new FilteredProperties(defaults,prefix_+prefix);
  }

  /**
   * Creates a <code>FilteredProperties</code> from these properties
   * and a new prefix
   * @param prefix the prefix
   * @return a new <code>FilteredProperties</code>
   */
  public FilteredProperties getProperties(final String prefix,final String defaultPrefix) {
    return new FilteredProperties( defaults,prefix_+prefix,defaultPrefix );
  }

  /**
   * Copies properties into another with unprefixed keys.
   * @param properties the container.
   */
  public void copyTo(final Properties properties) {
    final Enumeration en = propertyNames();
    while (en.hasMoreElements()) {
      final String key = en.nextElement().toString();
      // The key is unprefixed; getProperty adds the prefix back.
      properties.setProperty(key,getProperty( key ));
    }
  }
  /**
   * Sort and prints properties on the given stream.
   */
  @Override
  public void list(final PrintStream out) {
    out.println( "-- listing properties prefix:"+prefix_+"--" );
    // Uses this object's propertyNames, so the listed keys are unprefixed.
    _list( this,out );
  }

  /**
   * Sort and prints properties on printstream.
   */
  public static void list(final Properties props,final PrintStream out ) {
    out.println("-- listing properties --");
    _list( props,out );
  }

  private static void _list(final Properties props,final PrintStream out) {
    // Keys are sorted with the shared collator rather than by code point.
    final TreeMap map = new TreeMap(StringUtils.getCollator());

    final Enumeration en = props.propertyNames();

    while(en.hasMoreElements()) {
      String key = (String)en.nextElement();
      map.put(key,props.getProperty(key));
    }

    for(final Iterator it = map.entrySet().iterator();it.hasNext();) {
      final Map.Entry entry = (Map.Entry)it.next();
      final String key = (String)entry.getKey();
      String val = (String)entry.getValue();
      // Longer values are cut to 37 characters plus "...", so each printed value is at most 40
      // characters.
      if ((val != null) && (val.length() > 40)) {
        val = val.substring(0,37)+"...";
      }
      out.println(key+'='+val);
    }
  }

}
