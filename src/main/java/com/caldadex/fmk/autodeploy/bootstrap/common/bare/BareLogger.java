package com.caldadex.fmk.autodeploy.bootstrap.common.bare;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.LinkedList;
import java.util.List;

/**
 * Prints every message at once and also keeps up to maxLength of them in memory until purge()
 * hands them over.
 */
public class BareLogger {
	private static final int DEFAULT_MAX_LENGTH = 150;

	private static final BareLogger INSTANCE = new BareLogger(DEFAULT_MAX_LENGTH);
	
	private final int maxLength;
	/**
	 * @param maxLength maximum number of messages kept for a later purge
	 */
	public BareLogger(int maxLength) {
		this.maxLength = maxLength;
	}


	public static class BareLoggerMessage {
		public final String string;
		public final boolean isError;
		private BareLoggerMessage(String string, boolean isError) {
			this.string = string;
			this.isError = isError;
		}

	}

	public static BareLogger instance() {
		return INSTANCE;
	}
	private LinkedList<BareLoggerMessage> log = new LinkedList<BareLoggerMessage>();
	
	//check if log is empty
	public synchronized boolean isEmpty() {
		return log == null || log.isEmpty();
	}

	//purge returns all saved logged messages; messages logged afterwards are no longer saved
	public synchronized List<BareLoggerMessage> purge() {
		List<BareLoggerMessage> r = log;
		// From here on the list is null, so later messages are only printed and isEmpty() reports
		// true.
		log = null;
		return r;
	}

	public synchronized void info(String s) {
		System.out.println(s);
		if (log != null && log.size() < maxLength) {
			log.add(new BareLoggerMessage(s, false));
		} else {
			//can't do anything
		}
	}
	public synchronized void warning(String s, Throwable t) {
		System.err.println(s);
		if (t != null) {
			t.printStackTrace();
		}
		// The size check runs once, but a throwable adds a second entry for its stack trace, so
		// the list can end at maxLength + 1 (149 before the call gives 151).
		if (log != null && log.size() < maxLength) {
			log.add(new BareLoggerMessage(s, true));
			if (t != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				t.printStackTrace(new PrintStream(baos));
				log.add(new BareLoggerMessage(baos.toString(), true));
			}
		} else {
			//can't do anything
		}
	}
	public synchronized void warning(String s) {
		warning(s, null);
	}

}
