/*
 * Runs the static main(String[]) of a class loaded through a given class loader, either on the
 * calling thread with an optional result passed back through a thread-local, or on a new thread
 * whose failures go to a supplied handler. Before each launch, running threads whose context
 * loader is another child of this class's own loader are switched to the target loader. preload
 * separately forces loading of every class found in the jar URLs of a URLClassLoader.
 */
package com.caldadex.fmk.autodeploy.bootstrap.common.bare;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ClassLoaderUtils {

	/**
	 * Launched main code can set this on its own thread to hand a result back to
	 * launchInClassLoader, which reads it and then clears it.
	 */
	public static final ThreadLocal<Object>  RETURN_VALUE = new ThreadLocal<Object>();


	
	public static Object launchInClassLoader(final ClassLoader cl, final String mainClass, final String[] args) throws Exception, InvocationTargetException {
		try {
			Class<?> clazz = cl.loadClass(mainClass);
			final Method method = clazz.getDeclaredMethod("main", new Class[] { String[].class });
			setAllContextClassloaders(cl);
			Thread.currentThread().setContextClassLoader(cl);
			// Wrapping args in an Object array makes it the single String[] argument rather than
			// spreading its elements; exceptions thrown by main arrive wrapped in
			// InvocationTargetException.
			method.invoke(null, new Object[] { args});
			return RETURN_VALUE.get();
		} finally {
			// Clearing in finally means a later launch on this thread never returns a value left
			// from an earlier one, even when main throws.
			RETURN_VALUE.remove();
		}
	}

	public static void launchInClassLoaderOnAThread(final ClassLoader cl,
													final String mainClass,
													final String[] args,
													Thread.UncaughtExceptionHandler uncaughtExceptionHandler) throws Exception {
		// Class and method are resolved on the caller's thread, so a missing class or main method
		// is thrown to the caller before any thread starts.
		Class<?> clazz = cl.loadClass(mainClass);
		final Method method = clazz.getDeclaredMethod("main", new Class[] { String[].class });
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					ClassLoader currClassLoader = ClassLoaderUtils.class.getClassLoader();
					boolean isChild = currClassLoader != null && currClassLoader.equals(cl.getParent());
					BareLogger.instance().info("StrippedDownLauncher.launchInClassLoaderOnAThread("+mainClass+") - "+(isChild?"in child":"not in child"));
					setAllContextClassloaders(cl);
					Thread.currentThread().setContextClassLoader(cl);
					method.invoke(null, new Object[] { args});
				} catch (Exception e) {
					//put here to allow uncaughtExceptionHandler to catch and process somehow
					if (e instanceof RuntimeException) {
						throw (RuntimeException)e;
					} else {
						// Checked exceptions are wrapped so they can escape run() and reach the
						// uncaught exception handler set below.
						throw new RuntimeException(e);
					}
				}
			}
		}, "Phase0Thread");
		thread.setContextClassLoader(cl);
		thread.setUncaughtExceptionHandler(uncaughtExceptionHandler);
		thread.start();
	}

	private static void setAllContextClassloaders(ClassLoader newClassLoader) {

		try {
			ClassLoader currentClassLoader = ClassLoaderUtils.class.getClassLoader();
			Thread[] threads;
			try {
				// Thread.getThreads is a non-public JDK method; when it cannot be reached, the
				// keys of getAllStackTraces supply the live threads instead.
				Method method = Thread.class.getDeclaredMethod("getThreads");
				method.setAccessible(true);
				threads = (Thread[]) method.invoke(null);
			} catch (Exception e) {
				threads = Thread.getAllStackTraces().keySet().toArray(new Thread[0]);
			}

			for (Thread thread : threads) {
				try {
					ClassLoader ccl = thread.getContextClassLoader();
					// Only threads whose context loader is a direct child of the loader that
					// loaded this class are switched, for example one still pointing at an earlier
					// child loader; threads on the parent itself or on unrelated loaders keep
					// theirs.
					if (ccl != null && ccl.getParent() != null && ccl.getParent().equals(currentClassLoader) && !ccl.equals(newClassLoader)) {
						thread.setContextClassLoader(newClassLoader);
					}
				} catch (Exception e) {
					// A failure for one thread is logged and the loop goes on with the remaining
					// threads.
					BareLogger.instance().warning("setAllContextClassloaders() problem setting for thread["+thread+"]:" + e);
				}
			}
		} catch (Exception e) {
			BareLogger.instance().warning("setAllContextClassloaders() general problem:" + e);
		}

	}

	/**
	 * Load all classes from all urls into the given loader
	 * @param loader
	 * @return the classes that were loaded successfully
	 * @throws Exception
	 */
	public static List<Class> preload(URLClassLoader loader) throws Exception {
		return preload(loader,".*");
	}

	/**
	 * Load all classes from all urls matching urlRegex into the given loader
	 * @param loader
	 * @return the classes that were loaded successfully
	 * @throws Exception
	 */
	public static List<Class> preload(URLClassLoader loader, String urlRegex) throws Exception {
		List<Class> loaded = new ArrayList<Class>();

		int loadErrors = 0;
		for (URL url : loader.getURLs()) {
			// String.matches needs the whole URL text to match, so the default ".*" accepts every
			// URL.
			if (url.toString().matches(urlRegex)) {
				try {
					ZipInputStream zis = new ZipInputStream(url.openStream());
					try {
					for (ZipEntry ze = zis.getNextEntry(); ze != null; ze = zis.getNextEntry()) {
						String name = ze.getName();
						if (name.endsWith(".class")) {
							int length = name.length();
							// Example: "com/x/Foo.class" becomes "com.x.Foo"; the 6 characters
							// removed are ".class".
							String cname = name.replace('/', '.').substring(0, length - 6);
							try {
								loaded.add(loader.loadClass(cname));
							} catch (Throwable e) {
								// Any Throwable, including linkage errors, is counted and the
								// entry skipped, so one bad class does not stop the others from
								// loading.
								loadErrors++;
							}
						}
					}
					} finally {
						zis.close();
					}
				} catch (IOException e) {
					/*not a valid zip file, maybe an other kind of jar?*/
				}
			}
		}
		return loaded;
	}
}
