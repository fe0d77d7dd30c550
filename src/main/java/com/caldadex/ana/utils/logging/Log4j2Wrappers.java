/*
 * Builds Log4j 2 appenders in code (console, socket, plain file, size-based rolling files and
 * async wrappers) and starts each one before returning it. Every factory fetches the active
 * configuration through getConfiguration, sets its defaults on a builder, then passes the builder
 * to an optional BuilderConsumer so the caller can add or override settings, and only then builds.
 * The short overloads pass a no-op consumer. findLevel maps integer priorities to Level values,
 * and removeWithPrejudice detaches and stops an appender.
 */
package com.caldadex.ana.utils.logging;

import java.io.File;
import java.io.OutputStream;
import java.util.Arrays;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AsyncAppender;
import org.apache.logging.log4j.core.appender.FileAppender;
import org.apache.logging.log4j.core.appender.OutputStreamAppender;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.appender.SocketAppender;
import org.apache.logging.log4j.core.appender.rolling.DefaultRolloverStrategy;
import org.apache.logging.log4j.core.appender.rolling.SizeBasedTriggeringPolicy;
import org.apache.logging.log4j.core.appender.rolling.action.Action;
import org.apache.logging.log4j.core.appender.rolling.action.DeleteAction;
import org.apache.logging.log4j.core.appender.rolling.action.IfAccumulatedFileSize;
import org.apache.logging.log4j.core.appender.rolling.action.PathCondition;
import org.apache.logging.log4j.core.config.AbstractConfiguration;
import org.apache.logging.log4j.core.config.AppenderRef;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.filter.AbstractFilterable;
import org.apache.logging.log4j.core.filter.ThresholdFilter;
import org.apache.logging.log4j.core.layout.SerializedLayout;
import org.apache.logging.log4j.core.util.Builder;

public class Log4j2Wrappers {
	public static final String SYSTEM_OUT = "System.out";
	public static final String SYSTEM_ERR = "System.err";
	/**
	 * Runs after the factory's own settings and before build(), so anything it sets wins over
	 * those defaults.
	 */
	public static interface BuilderConsumer<B extends Builder> {
		void consume(B builder);
	}

	/**
	 * Creates a builder step that sets a threshold filter for the given level.
	 *
	 * @param level threshold level of the filter.
	 *
	 * @return the builder step.
	 */
	public static <B extends AbstractFilterable.Builder<B> & Builder<B>> BuilderConsumer<B> levelFilter(final Level level) {
		// Built for use as a BuilderConsumer; the bound limits it to builders that take a filter.
		return builder -> builder.setFilter(ThresholdFilter.createFilter(level,null,null));
	}

	private static <B extends Builder> BuilderConsumer<B> emptyCall() {
		return builder -> {};
	}

	private Log4j2Wrappers() {}

	public static Appender wrapAsync(Appender original) {
		return wrapAsync(original, emptyCall());
	}
	/**
	 * The async appender finds its target only by name through an AppenderRef, so the target must
	 * be registered in the configuration first.
	 */
	public static Appender wrapAsync(Appender original, BuilderConsumer<AsyncAppender.Builder> moreBuilder) {
		final Configuration config = getConfiguration();

		config.addAppender(original);

		final AsyncAppender.Builder builder = AsyncAppender.newBuilder();
		builder.setAppenderRefs(new AppenderRef[] {
			AppenderRef.createAppenderRef(original.getName(), null, null)
		});
		// Exceptions from the wrapped appender are not passed back to the code that logs.
		builder.setIgnoreExceptions(true);
		builder.setName("async-"+original.getName());
		builder.setConfiguration(config);

		moreBuilder.consume(builder);

		AsyncAppender appender = builder.build();

		// The async appender only forwards events, so its target must be running too; a target
		// that is already started is left alone.
		if (!original.isStarted()) {
			original.start();
		}
		appender.start();

		return appender;
	}
	public static Appender createConsole(Layout layout, String stream, String name) {
		return createConsole(layout, stream, name, emptyCall());
	}
	public static Appender createConsole(Layout layout, String stream, String name, BuilderConsumer<OutputStreamAppender.Builder> moreBuilder) {
		OutputStreamAppender.Builder builder = OutputStreamAppender.newBuilder();

		builder.setTarget(getOut(stream));
		builder.setLayout(layout);
		builder.setName(name);
		builder.setConfiguration(getConfiguration());

		moreBuilder.consume(builder);

		OutputStreamAppender appender = builder.build();
		appender.start();

		return appender;
	}
	protected static OutputStream getOut(final String stream) {
		// Any value other than SYSTEM_OUT, including null or SYSTEM_ERR, selects the real standard
		// error stream.
		OutputStream os = SYSTEM_OUT.equals(stream) ? LoggerOutStream.realStdOut__: LoggerOutStream.realStdErr__;
		// A Printer is replaced by the stream its getStdStream returns, so the appender writes to
		// that stream and not to the Printer.
		if (os instanceof LoggerOutStream.Printer) {
			os = ((LoggerOutStream.Printer)os).getStdStream();
		}
		return os;
	}

	public static Appender createSocket(String host, int port, String name) {
		return createSocket(host, port, name, emptyCall());
	}
	public static Appender createSocket(String host, int port, String name, BuilderConsumer<SocketAppender.Builder> moreBuilder) {
		SocketAppender.Builder builder = SocketAppender.newBuilder();

		builder.withHost(host);
		builder.withPort(port);
		// Serialized events, the wire format log hosts on port 4560 expect.
		builder.setLayout(SerializedLayout.createLayout());
		// Set before the consumer runs, so moreBuilder can replace this DEBUG threshold.
		builder.setFilter(ThresholdFilter.createFilter(Level.DEBUG,null,null));
		builder.setName(name);
		builder.setConfiguration(getConfiguration());

		moreBuilder.consume(builder);

		SocketAppender app = builder.build();
		app.start();

		return app;
	}
	public static Appender createFile(Layout layout, String name) {
		return createFile(layout, name, emptyCall());
	}
	public static Appender createFile(Layout layout, String name, BuilderConsumer<FileAppender.Builder> moreBuilder) {
		FileAppender.Builder builder = FileAppender.newBuilder();

		// The appender name is the file name with "app-" in front, e.g. "out.log" gives
		// "app-out.log".
		builder.setName("app-"+name);
		builder.withFileName(name);
		builder.setLayout(layout);
		builder.setConfiguration(getConfiguration());

		moreBuilder.consume(builder);

		FileAppender app = builder.build();
		app.start();

		return app;
	}

	public static Appender createSimpleRolling(Layout layout, String fileName, String name, int maxBackup) {
		return createSimpleRolling(layout, fileName, name, maxBackup, emptyCall());
	}
	public static Appender createSimpleRolling(Layout layout, String fileName, String name, int maxBackup, BuilderConsumer<RollingFileAppender.Builder> moreBuilder) {
		RollingFileAppender.Builder builder = RollingFileAppender.newBuilder();

		builder.setLayout(layout);
		builder.withFileName(fileName);
		// Rolled files take a numeric suffix. With maxBackup 3 the copies are fileName.1 to
		// fileName.3.
		builder.withFilePattern(fileName+".%i");
		// A size with no unit is read as bytes, so a file rolls over once it passes about 100000
		// bytes.
		builder.withPolicy(SizeBasedTriggeringPolicy.createPolicy("100000"));
		builder.setName(name);
		builder.setConfiguration(getConfiguration());

		DefaultRolloverStrategy.Builder sbuilder = DefaultRolloverStrategy.newBuilder();
		sbuilder.withMax(String.valueOf(maxBackup));
		builder.withStrategy(sbuilder.build());

		moreBuilder.consume(builder);

		RollingFileAppender app = builder.build();
		app.start();

		return app;
	}
	public static RollingFileAppender createStdGfiRolling(Layout layout,String name,
			String filename, String maxFileSize, long maxFolderSize,
			Logger logger, boolean gzip) {
		RollingFileAppender.Builder builder = RollingFileAppender.newBuilder();
		builder.setName(name);
		builder.setLayout(layout);
		builder.withFileName(filename);
		builder.setConfiguration(getConfiguration());

		// Rolled files get the index before a ".log" ending, otherwise after the whole file name.
		String pattern;
		if (filename.endsWith(".log")) {
			// For example "logs/app.log" gives "logs/app.%i.log", and with gzip
			// "logs/app.%i.log.gz".
			pattern = filename.substring(0,filename.length()-4) + ".%i.log";
		} else {
			pattern = filename + ".%i";
		}

		if (gzip) {
			pattern = pattern + ".gz";
		}

		builder.withFilePattern(pattern);

		// The current file is truncated when the appender opens it, not appended to.
		builder.withAppend(false);

		DefaultRolloverStrategy.Builder sbuilder = DefaultRolloverStrategy.newBuilder();
		// Indices keep growing without a cap, so the delete action below is the only thing that
		// limits how many rolled files are kept.
		sbuilder.withFileIndex("nomax");

		// The file name must contain File.separatorChar; if it does not, lastIndexOf returns -1
		// and substring throws.
		String dir = filename.substring(0,filename.lastIndexOf(File.separatorChar));
		File baseDirectory = new File(dir);

		// Delete old files once the log directory exceeds the maximum folder size.
		final IfAccumulatedFileSize sizeCondition =
				IfAccumulatedFileSize.createFileSizeCondition(maxFolderSize+"KB");
		// Depth 1 with no name filter, so every file directly in the log directory counts toward
		// maxFolderSize (in KB, e.g. 10240 gives "10240KB") and can be deleted.
		Action cleaner = DeleteAction.createDeleteAction(baseDirectory.getPath(), false, 1, false, null,
				new PathCondition[] {sizeCondition}, null, getConfiguration());

		sbuilder.withCustomActions(new Action[] {cleaner});
		builder.withStrategy(sbuilder.build());
		builder.withPolicy(SizeBasedTriggeringPolicy.createPolicy(maxFileSize));

		// logger must be non-null.
		logger.info(name+" appender: file = "+filename
				+", Pattern = "+pattern
				+", MaxFileSize = "+maxFileSize
				+", MaxFolderSize = "+maxFolderSize);

		RollingFileAppender app = builder.build();
		app.start();
		return app;
	}

	/**
	 * Values of 10000 and above must match one of the five exact values. For example 25000 matches
	 * none and falls through to the warning and DEBUG.
	 */
	public static Level findLevel(int level) {
		if (level >= 10000) {
			switch(level) {
				case 10000  : return Level.DEBUG;
				case 20000  : return Level.INFO;
				case 30000  : return Level.WARN;
				case 40000  : return Level.ERROR;
				case 50000  : return Level.FATAL;
				default: break;
			}
		} else if (level == Integer.MIN_VALUE) {
			return Level.ALL;
		} else {
			//  Sort the levels by priority and take the first one that reaches the requested value.
			Level[] levels = Level.values();
			// Sorting puts the levels in ascending intLevel order, so the first match is the
			// closest one at or above the request: 250 gives WARN, whose intLevel is 300.
			Arrays.sort(levels);
			for (Level lvl : levels) {
				if (lvl.intLevel() >= level) {
					return lvl;
				}
			}
		}

		System.err.println("Suggested logging level " + level + " exceeds all thresholds, defaulting to DEBUG");

		return Level.DEBUG;
	}
	public static void removeWithPrejudice(Appender appender) {
		final Configuration checkConfig = getConfiguration();

		// Only an AbstractConfiguration can drop the appender from its map of appenders; any other
		// configuration keeps it there.
		if (checkConfig instanceof AbstractConfiguration) {
			((AbstractConfiguration)checkConfig).removeAppender(appender.getName());
		}
		// Only the root logger is detached, then the appender is stopped. Other loggers that
		// reference it by name are not changed.
		checkConfig.getRootLogger().removeAppender(appender.getName());
		appender.stop();
	}

	protected static Configuration getConfiguration() {
		// Passing false asks for the context that matches the caller's class loader, not the
		// current one, and every factory builds against its configuration.
		return LoggerContext.getContext(false).getConfiguration();
	}
}
