package com.caldadex.fmk.autodeploy.bootstrap.common.bare;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

/**
 * Development aid (registered only with assertions on): writes a line per progress event to a
 * file. Logs through nothing but the file, so it works before and after logging is set up.
 */
public class DevelProgressListener implements ProgressListener {

	private final String filePath;

	public DevelProgressListener(String filePath) {
		this.filePath = filePath;
	}

	public synchronized void notify(String event, Map<String, Object> params) {
		try {
			PrintWriter out = new PrintWriter(new FileWriter(filePath, true));
			try {
				out.println(System.currentTimeMillis() + " " + event + " " + params);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			BareLogger.instance().warning("DevelProgressListener cannot write to " + filePath, e);
		}
	}
}
