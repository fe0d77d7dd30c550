/*
 * Builds a fixed map from file names to class path URLs out of a .filelist resource, read once at
 * construction. Each acceptable line is resolved under the same base path, and entries keep the
 * order of the list. The snapshot counts as available only when at least one listed file was
 * found.
 */
package com.caldadex.fmk.autodeploy.bootstrap.phase1;

import com.caldadex.ana.utils.io.JrIOUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collection;
import java.util.LinkedHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A prepacked snapshot is described by a textual file containing a list of
 * file paths, read from the class path in the file .filelist
 */
public class JarBasedPrepackedSnapshotImpl implements PrepackedSnapshot {
	public static final String LIST_FILENAME = ".filelist";

	protected final Logger logger = LogManager.getLogger(getClass());

	private final LinkedHashMap<String, URL> fileList;

	/**
	 * @param basePath
	 *            class path location of the file list and the listed files
	 */
	public JarBasedPrepackedSnapshotImpl(String basePath) {
		fileList = loadFileList(basePath);
	}

	/**
	 * After trimming, rejects blank lines, lines starting with #, and any name containing "@",
	 * ".." or ":".
	 */
	private boolean isAcceptableFileName(String name) {
		String procName = name.trim();
		if (procName.contains("@") || procName.contains("..")
				|| procName.contains(":")) {
			return false;
		}

		return !"".equals(procName) && !procName.startsWith("#");
	}

	private LinkedHashMap<String, URL> loadFileList(String basePath) {
		ClassLoader cl = getClass().getClassLoader();
		// A null class loader, or a list that is missing or cannot be read, leaves the map null,
		// and isAvailable then reports the snapshot as unavailable.
		if (cl == null) {
			return null;
		}

		InputStream is = cl.getResourceAsStream(basePath + "/"+ LIST_FILENAME);
		if (is == null) {
			logger.info("loadFileList() Resource not found: " + basePath + "/"
					+ LIST_FILENAME);
			return null;
		}

		try {
			LinkedHashMap<String, URL> results = new LinkedHashMap<>();

			// Lines are decoded with the platform default charset.
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String str;
			while ((str = br.readLine()) != null) {
				if (isAcceptableFileName(str)) {
					URL url = cl.getResource(basePath + "/" + str.trim());
					if (url == null) {
						logger.warn("loadFileList() file [" + str.trim()
								+ "] is listed in " + LIST_FILENAME
								+ " but not found");
					} else {
						// Keyed by the name JrIOUtils derives from the URL; a later entry with the
						// same key replaces the URL but keeps the first entry's position.
						results.put(JrIOUtils.toFileName(url), url);
					}
				}
			}

			br.close();
			return results;
		} catch (IOException e) {
			logger.warn("loadFileList(" + basePath + "/" + LIST_FILENAME
					+ ") failed to load");
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	public boolean isAvailable() {
		return fileList != null && !fileList.isEmpty();
	}

	@Override
	public URL getResource(String filename) {
		return fileList.get(filename);
	}

	@Override
	public Collection<URL> getAllResources() {
		return fileList.values();
	}
}
