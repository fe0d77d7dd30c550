package com.caldadex.ana.utils.logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;

public class LogSupport
{
  final static Set<String> names__ = new HashSet<String>();

  /**
   * The first request for a name sets "com.caldadex.junior." plus that name to OFF. Later requests
   * leave the level alone, so a level changed afterwards stays.
   */
  public synchronized static Logger getLogger(final String name)
  {
    final String fullName = "com.caldadex.junior." + name;

    if (!names__.contains(name))
    {
        Configurator.setLevel(fullName, Level.OFF);

      names__.add(name);
    }
    return LogManager.getLogger(fullName);
  }



  private static class Out extends OutputStream
  {
    private final Level level_;
    private final LogAbstraction logger_;
    private final StringBuilder sb_ = new StringBuilder(0);
    private final ByteArrayOutputStream bytes_ = new ByteArrayOutputStream();

    private Out(LogAbstraction logger, Level level)
    {
      logger_ = logger;
      level_ = level;
    }

    /** {@inheritDoc} */
    public synchronized void write(byte b[])
      throws IOException
    {
      write(b, 0, b.length);
    }

    /** {@inheritDoc} */
    public void write(byte b[], int off, int len)
      throws IOException
    {
      // OutputStream's default implementation writes each byte through write(int).
      super.write(b, off, len);
    }


    /** {@inheritDoc} */
    public synchronized void write(int b)
    {
      // While the level is disabled, bytes are dropped rather than buffered.
      if (logger_.isEnabled(level_))
      {
        // A newline always emits a line, even an empty one. A carriage return is dropped, so
        // "a\r\n" logs "a" once.
        if (b == '\n')
        {
          flush(true);
        }
        else if (b != '\r')
        {
          bytes_.write(b);
        }
      }
    }

    /** {@inheritDoc} */
    public synchronized void flush()
    {
      flush(false);
    }

    public synchronized void flush(boolean force)
    {
      if (bytes_.size() > 0)
      {
        sb_.append(new String(bytes_.toByteArray()));
        bytes_.reset();
      }
      // A plain flush logs only pending text, so flushing never produces an empty line.
      if (force || sb_.length() > 0)
      {
        logger_.log(level_,sb_.toString(),null);
        sb_.setLength(0);
      }
    }

    /** {@inheritDoc} */
    public synchronized void close()
      throws IOException
    {
      // Closing logs any partial line still buffered.
      flush();
    }
  }


 interface LogAbstraction
 {
   boolean isEnabled(Level level);

   void log(Level level, String message, Throwable t);
 }

  /**
   * Creates an output stream out of an existing logger
   *
   * @param logger
   * @param level
   * @return new OutputStream
   */
  public static OutputStream createOutputStream(final Logger logger, final Level level)
  {
    return new Out(
      new LogAbstraction()
      {
        public void log(Level level, String message, Throwable t)
        {
          logger.log(level, message, t);
        }

        public boolean isEnabled(Level level)
        {
          return logger.isEnabled(level);
        }
      }
      ,level);
  }


  /**
   * Creates an output stream out of an existing logger
   *
   * @param logger
   * @param level
   * @return new OutputStream
   */
  public static OutputStream createOutputStream(final org.slf4j.Logger logger, final Level level)
  {
    return new Out(
      new LogAbstraction()
      {
        public boolean isEnabled(Level level)
        {
          return LoggerUtils.isEnabledSLF4J(logger, level);
        }
        public void log(Level level, String message, Throwable t)
        {
          LoggerUtils.logSLF4J(logger, level, message, t);
        }
      }
      ,level);
  }


	/**
	 * Creates a print stream out of an existing logger
	 * 
	 * @param logger
	 * @param level
	 * @return new PrintStream
	 */
	public static PrintStream createPrintStream(final org.slf4j.Logger logger, final Level level)
	{
		return new PrintStream(createOutputStream(logger, level));
	}
	


  /**
   * Indicates to current thread that it can start logging.
   * @return - true if the caller may log, false if logging is already active on this thread
   */
  public static boolean enterLogging()
  {
    // Per-thread guard: while this thread is logging, redirected output does not re-enter the
    // logger.
    if (Boolean.TRUE.equals(inLoggingFlag__.get()))
    {
      return false;
    }
    inLoggingFlag__.set(Boolean.TRUE);
    return true;
  }

  /**
   * Indicates to current thread that it is finished logging.
   */
  public static void exitLogging()
  {
    inLoggingFlag__.set(Boolean.FALSE);
  }

  private static final ThreadLocal<Boolean> inLoggingFlag__ = new ThreadLocal<Boolean>()
  {
    protected Boolean initialValue()
    {
      return Boolean.FALSE;
    }
  };

}
