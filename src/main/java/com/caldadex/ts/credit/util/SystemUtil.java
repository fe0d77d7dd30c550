/*
 * Formats a thread dump from the JVM's thread management bean and writes it to the class logger as
 * one message. doThreadDump collects a ThreadInfo for every live thread, and appendThreadInfo
 * renders each thread's header line, its stack frames and the monitors and synchronizers it holds.
 */
package com.caldadex.ts.credit.util;

import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * JVM-level helpers.
 */
public final class SystemUtil {

	private static final Logger logger = LogManager.getLogger(SystemUtil.class);

	private SystemUtil() {
	}

	/**
	 * Logs the full stack of every live thread, with held monitors and locks where the JVM can
	 * report them, as one message at the given level.
	 */
	public static void doThreadDump(final Level level) {
		// Returns before asking the JVM for any thread data, so a disabled level costs nothing.
		if (!logger.isEnabled(level)) {
			return;
		}
		final ThreadMXBean bean = ManagementFactory.getThreadMXBean();
		// Monitors and synchronizers are requested only where the JVM supports them, because
		// dumpAllThreads throws UnsupportedOperationException for a feature it cannot report.
		final ThreadInfo[] infos = bean.dumpAllThreads(bean.isObjectMonitorUsageSupported(),
				bean.isSynchronizerUsageSupported());
		final StringBuilder dump = new StringBuilder("Thread dump (").append(infos.length).append(" threads)\n");
		for (final ThreadInfo ti : infos) {
			appendThreadInfo(dump, ti);
		}
		logger.log(level, dump.toString());
	}

	private static void appendThreadInfo(final StringBuilder dump, final ThreadInfo ti) {
		dump.append('"').append(ti.getThreadName()).append("\" Id=").append(ti.getThreadId())
			.append(" in ").append(ti.getThreadState());
		if (ti.getLockName() != null) {
			dump.append(" on lock=").append(ti.getLockName());
		}
		if (ti.isSuspended()) {
			dump.append(" (suspended)");
		}
		if (ti.isInNative()) {
			dump.append(" (running in native)");
		}
		if (ti.getLockOwnerName() != null) {
			dump.append(" owned by ").append(ti.getLockOwnerName()).append(" Id=").append(ti.getLockOwnerId());
		}
		dump.append('\n');
		final StackTraceElement[] stack = ti.getStackTrace();
		// On a JVM that does not track monitors, this array is empty and the frame loop prints
		// bare frames.
		final MonitorInfo[] monitors = ti.getLockedMonitors();
		for (int i = 0; i < stack.length; i++) {
			dump.append("\tat ").append(stack[i]).append('\n');
			for (final MonitorInfo mi : monitors) {
				// The locked stack depth is the index of the frame that took the monitor. For
				// example, depth 0 prints the lock under the top frame.
				if (mi.getLockedStackDepth() == i) {
					dump.append("\t-  locked ").append(mi).append('\n');
				}
			}
		}
		// These are ownable synchronizers such as ReentrantLock, which no stack frame records, so
		// they are listed after the frames.
		final LockInfo[] locks = ti.getLockedSynchronizers();
		if (locks.length > 0) {
			dump.append("\tLocked synchronizers:\n");
			for (final LockInfo li : locks) {
				dump.append("\t- ").append(li).append('\n');
			}
		}
		dump.append('\n');
	}
}
