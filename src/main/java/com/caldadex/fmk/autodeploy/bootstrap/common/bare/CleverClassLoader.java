package com.caldadex.fmk.autodeploy.bootstrap.common.bare;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * URLs are constructed dynamically in constructor via CleverClassPath-s
 */
public class CleverClassLoader extends URLClassLoader {

	private String name;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public CleverClassLoader(String[] elements) {
		// The URLs are fixed here in the order CleverClassPath gives, which is sorted by jar file
		// name, not by element order.
		super(classPath(elements));
	}

	public CleverClassLoader(String[] elements, ClassLoader parent) {
		super(classPath(elements), parent);
	}
	private static URL[] classPath(String... elements) {
		CleverClassPath cp = new CleverClassPath(elements);
		return cp.toURLs();
	}
	@Override
	public String toString() {
		return super.toString() + (name!=null?"["+name+"]":"");
	}
	/**
	 * Makes the 'protected' addURL(url) public; null URLs are ignored
	 * @param url
	 */
	public void addURL(URL url) {
		if (url != null) {
			super.addURL(url);
		}
	}
}
