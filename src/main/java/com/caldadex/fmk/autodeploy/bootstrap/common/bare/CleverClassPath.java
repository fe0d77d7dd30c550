/*
 * Turns a list of path elements into a set of jar files, exposed as a path-separator string or as
 * URLs for a class loader. Elements are processed in the constructor in order, and a
 * cache.properties element replaces the properties that decide which extensions count as jars for
 * the elements after it. If its baseVersion disagrees with the baseVersion system property, the
 * folder holding it is deleted and the defaults come back.
 */
package com.caldadex.fmk.autodeploy.bootstrap.common.bare;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Builds a class path from the given elements:
 * 
 * - directories contribute every file within them that has a jar extension
 * - files with a jar extension are added directly
 * - a cache.properties element is loaded as configuration; if its baseVersion differs
 *   from the baseVersion system property, its directory is deleted and defaults are used
 * - entries are keyed by file name, so a later file with the same name replaces an earlier one
 */
public class CleverClassPath {

	
	/**
	 * Keyed by file name in a TreeMap, so output is sorted by name rather than input order, and a
	 * later file with a name already seen replaces the earlier one.
	 */
	private Map<String,File> classPath = new TreeMap<String,File>();
	private Properties	cacheProps;
	private Properties defaultCacheProps = new Properties();
	
	{
		defaultCacheProps.setProperty("cp.jar.extensions", ".jar, .zip, .dat");
		// Built on the defaults so a loaded file that omits cp.jar.extensions still falls back to
		// ".jar, .zip, .dat".
		cacheProps = new Properties(defaultCacheProps);

	}
	
	public CleverClassPath(String ... elements) {
		for (String element : elements) {
			append(new File(element));
		}
	}
	
	void setproperties(Properties properties) {
		cacheProps = properties;
	}

	@Override
	public String toString() {
		StringBuilder path = new StringBuilder();
		
		Collection<File> entries = classPath.values();
		for (File entry : entries) {
			path.append(entry.getAbsolutePath()).append(File.pathSeparatorChar);
		}

		String built = path.toString();
		if (built.endsWith(File.pathSeparator)) {
			// Drops the separator appended after the last entry; an empty class path yields an
			// empty string.
			built = built.substring(0, built.length() - 1);
		}
		return built;
	}
	
	public URL[] toURLs() {
		List<URL> urls = new ArrayList<URL>();
		
		Collection<File> entries = classPath.values();
		for (File entry : entries) {
			try {
				urls.add(entry.toURI().toURL());
			} catch (MalformedURLException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return urls.toArray(new URL[urls.size()]);
	}

	private static boolean deleteDir(File path) {
		if (path.exists()) {
			assert (path.isDirectory());
			File[] files = path.listFiles();
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDir(file);
				} else {
					file.delete();
				}
			}
		}
		// Returns whether the path itself was removed; for a path that does not exist this is
		// false.
		return (path.delete());
	}

	public static final String CACHE_PROPERTIES = "cache.properties";

	private void append(File element) {
		if (element.isDirectory()) {
			// The filter consults the properties in force at this moment, so a cache.properties
			// listed earlier can change which files of this directory are taken.
			File[] contents = element.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) { return isJarExtension(name);}
			});
			for (File file : contents) {
				addToClassPath(file);
			}
		} else {
			if (element.getName().equals(CACHE_PROPERTIES)) {
				loadCacheProperties(element);
				
				String cacheVersion = cacheProps.getProperty("baseVersion");
				String baseVersion = System.getProperty("baseVersion");
				// Nothing is deleted when either version is missing. Example: cache version "2"
				// and system version "3" delete the parent directory, including cache.properties
				// itself.
				if (cacheVersion != null && baseVersion != null && !cacheVersion.equals(baseVersion)) {
					deleteDir(element.getAbsoluteFile().getParentFile());
					cacheProps = new Properties(defaultCacheProps);
				}
			} else if (isJarExtension(element.getName())) {
				addToClassPath(element);
			}
		}

	}


	


	private void loadCacheProperties(File element) {
		FileInputStream inStream = null;
		try {
			// Starting from fresh properties drops keys from any earlier cache.properties; if
			// reading fails partway, whatever was already loaded stays over the defaults.
			cacheProps = new Properties(defaultCacheProps);
			inStream = new FileInputStream(element);
			cacheProps.load(inStream);
		} catch (IOException e) {
			//couldn't read cache.properties - defaults stay in use
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
				}
			}
		}
	}



	private void addToClassPath(File file) {
		classPath.put(file.getName(), file);
	}

	public boolean hasExtension(String name, String... extensionList) {
		int lastDotIndex = name.lastIndexOf('.');
		if (lastDotIndex < 0) {
			return false;
		}
		
		// Example: "lib.jar" gives ".jar"; only the text from the last dot counts, and the
		// comparison is case sensitive.
		String ext = name.substring(lastDotIndex);
		
		return Arrays.asList(extensionList).contains(ext);		
	}

	public boolean isJarExtension(String name) {
		// The regex allows spaces around each comma, so ".jar, .zip, .dat" splits into ".jar",
		// ".zip" and ".dat".
		return hasExtension(name, cacheProps.getProperty("cp.jar.extensions").split("\\ *,\\ *"));
	}
	
	public boolean isInGivenCp(String name) {
		return Arrays.asList(getGivenCp()).contains(name);
	}

	public String[] getGivenCp() {
		// Splits cp.given on the platform path separator, trimming spaces around it; isInGivenCp
		// then needs an exact match with one piece.
		return cacheProps.getProperty("cp.given").split("\\ *"+File.pathSeparator+"\\ *");
	}
	


}
