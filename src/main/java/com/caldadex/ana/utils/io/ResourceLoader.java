package com.caldadex.ana.utils.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class that can load streams from various locations.
 * Allows for debugging / maintaining resources like configs, without having to update
 * the jars.
 */
public class ResourceLoader {
	
	private static ResourceLoader instance_ = new ResourceLoader();
	/**
	 * Read once when the class loads, so later changes to the property are not seen.
	 */
	private static String alternativeFileRoot__ = System.getProperty("file.root");

    protected final Logger logger = LoggerFactory.getLogger(getClass());

	public static ResourceLoader getInstance(){
		return instance_;
	}

	/**
	 * @see com.caldadex.ana.utils.io.ResourceLoader#instanceGetResourceAsStream(java.lang.String)
	 */
	static public InputStream getResourceAsStream(String name) throws IOException {
		return getInstance().instanceGetResourceAsStream(name);
	}
	
	/**
	 * Returns an InputStream for the given name.  The following processing
	 * is performed:
	 * 
	 * 1. If name is a file in the file system, that file will be opened and 
	 *    an inputstream returned for it.
	 * 2. Otherwise, if "file.root" is defined as a property,
	 *    then we'll look for file.root/name and 
	 *    return an InputStream for that.
	 * 3. Otherwise the remaining behavior is as follows:
	 *    a. if name starts with a anything and is followed by a '!' then
	 *    it will be treated as the classname to use for and classloader.getResourceAsStream(rest-of-name) will be returned
	 *    b. otherwise this class will be used to open an inputstream on the name, with a '/' tacked onto the front if it doesn't start with one.
	 * @throws IOException if the requested resource can't be found.
	 */
	public InputStream instanceGetResourceAsStream(String name) throws IOException {
        // An existing file path takes precedence over file.root and the classpath; relative names
        // resolve against the working directory.
        File f = new File(name);
        InputStream is = null;
        if (f.exists()) {
            is = new FileInputStream(f);
            logger.info("loading resource from file " + f.getAbsolutePath());                
        } else if (alternativeFileRoot__ != null) {
            // Tried only when name is not itself an existing file.
            f = new File(alternativeFileRoot__, name);
            if (f.exists()) {
                is = new FileInputStream(f);
                logger.info("loading resource from file " + f.getAbsolutePath());                
            }
        } 
        
        if (is == null) {
    		// A limit of 2 splits at the first '!' only, so "a.B!x!y.txt" gives class "a.B" and
    		// resource "x!y.txt"; a name without '!' gives one part.
    		String[] parts = name.split("[!]",2);

    		is = getResourceAsStream(parts);
        }
		
		// A null from the classloader becomes FileNotFoundException, so callers never receive
		// null.
		if (is == null){
			throw new FileNotFoundException("resource "+name+" not found!");
		} else {
		    return is;
		}
	}
	
	/** 
	 * Get a resource according to the given pieces
	 * 
	 * @param parts the resource name, optionally preceded by the name of the class whose loader is used
	 * @return the stream, or null if the resource wasn't found
	 * @throws IOException if the named class can't be found
	 */
	protected InputStream getResourceAsStream(String[] parts) throws IOException{
		//Don't blat on resourceNotFound in this code, since there are
		//also classnames involved in the processing - i.e. the found resource 
		//is another class from which this process will be performed.
		
		if (parts.length < 2){
			logger.info("loading resource "+parts[0]+" from from system classloader");
			String resource= parts[0];
			// The leading '/' makes Class.getResourceAsStream search from the classpath root
			// instead of relative to this class's package.
			if (!resource.startsWith("/"))
				resource='/'+resource;
			return getClass().getResourceAsStream(resource);
		} else {
			try {
				logger.info("loading resource "+parts[1]+" from "+parts[0]+"'s classloader");
				// The name is passed unchanged, so without a leading '/' it resolves relative to
				// the named class's package.
				return Class.forName(parts[0]).getResourceAsStream(parts[1]);
			} catch (ClassNotFoundException e){
				throw new IOException("No classloader for "+parts[0]);
			}
		}
	}

}
