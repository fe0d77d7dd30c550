package com.caldadex.ana.utils.logging;

import org.apache.commons.logging.Log;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.MarkerManager;

/**
 * An Apache Commons Logging {@link Log} backed by a Log4j 2 logger.  Events are logged with a marker
 * specific to this class and without an FQCN argument.
 */
public class Log4j2ApacheCommonsLogger implements Log {
	/**
	 *  A marker specific to this logger class.
	 */
	private static final Marker marker = MarkerManager.getMarker(Log4j2ApacheCommonsLogger.class.getName());

	/**
	 * The logger.
	 */
	private transient Logger logger = null;
	/**
	 * Name of the underlying Log4j 2 logger.
	 */
	private String name = null;

	/**
	 * Creates a logger without a name.
	 */
	public Log4j2ApacheCommonsLogger() {
	}
	/**
	 * Constructor taking the name of the logger.
	 *
	 * @param name name of this Logger
	 */
	public Log4j2ApacheCommonsLogger(final String name) {
		this.name = name;
		this.logger = getLogger();
	}

	/**
	 * Create a Log4j2 wrapper logger.
	 *
	 * @param logger log4j2 logger to be wrapped
	 */
	public Log4j2ApacheCommonsLogger(final Logger logger) {
		// The name comes from the wrapped logger, so a later lookup by name finds a logger of the
		// same name. A null logger fails here with NullPointerException.
		this.name = logger.getName();
		this.logger = logger;
	}

	@Override
	public void trace(final Object message) {
		// Every event carries this class's marker, so the logging configuration can filter on
		// messages that arrive through Commons Logging.
		getLogger().log(Level.TRACE, marker, message);
	}

	@Override
	public void trace(final Object message, final Throwable t) {
		getLogger().log(Level.TRACE, marker, message, t);
	}

	@Override
	public void debug(final Object message) {
		getLogger().log(Level.DEBUG, marker, message);
	}

	@Override
	public void debug(final Object message, final Throwable t) {
		getLogger().log(Level.DEBUG, marker, message, t);
	}

	@Override
	public void info(final Object message) {
		getLogger().log(Level.INFO, marker, message);
	}

	@Override
	public void info(final Object message, final Throwable t) {
		getLogger().log(Level.INFO, marker, message, t);
	}

	@Override
	public void warn(final Object message) {
		getLogger().log(Level.WARN, marker, message);
	}

	@Override
	public void warn(final Object message, final Throwable t) {
		getLogger().log(Level.WARN, marker, message,  t);
	}

	@Override
	public void error(final Object message) {
		getLogger().log(Level.ERROR, marker, message);
	}

	@Override
	public void error(final Object message, final Throwable t) {
		getLogger().log(Level.ERROR, marker, message, t);
	}

	@Override
	public void fatal(final Object message) {
		getLogger().log(Level.FATAL, marker, message);
	}

	@Override
	public void fatal(final Object message, final Throwable t) {
		getLogger().log(Level.FATAL, marker, message, t);
	}

	/**
	 * The logger is resolved lazily and cached. It stays null after the no-argument constructor,
	 * and the field is transient, so on first use it is looked up again by name.
	 */
	public Logger getLogger() {
		if (logger==null) {
			logger = LogManager.getLogger(name);
		}
		return logger;
	}

	@Override
	public boolean isDebugEnabled() {
		// Enabled checks pass no marker, so a filter that matches only on the marker is not
		// consulted here.
		return getLogger().isDebugEnabled();
	}

	@Override
	public boolean isErrorEnabled() {
		return getLogger().isEnabled(Level.ERROR);
	}

	@Override
	public boolean isFatalEnabled() {
		return getLogger().isEnabled(Level.FATAL);
	}

	@Override
	public boolean isInfoEnabled() {
		return getLogger().isInfoEnabled();
	}

	@Override
	public boolean isTraceEnabled() {
		return getLogger().isTraceEnabled();
	}

	@Override
	public boolean isWarnEnabled() {
		return getLogger().isEnabled(Level.WARN);
	}
}
