/*
 * Sends bytes written to System.out and System.err to loggers, one line per log message, through
 * the stream built by LogSupport.createOutputStream. A per-thread flag from
 * LogSupport.enterLogging marks a write already in progress on that thread. A nested write, such
 * as a console appender printing to the redirected stream, goes to the original stream instead of
 * recursing. redirectStdStreams installs the Printer wrappers and resetStdStreams puts back the
 * streams captured at class load.
 */
package com.caldadex.ana.utils.logging;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Output stream that sends the written data to a logger, falling back to
 * the underlying stream when the current thread is already logging
 */
public class LoggerOutStream extends OutputStream
{
  private OutputStream stdOut_;
  private OutputStream loggerStream_;
  protected final Logger logger_;

  /**
   * These are read when the class is initialized, which happens before redirectStdStreams can
   * replace System.out and System.err.
   */
  public static final PrintStream realStdOut__ = System.out;
  public static final PrintStream realStdErr__ = System.err;

  public static void redirectStdStreams()
  {
    // The Printer check makes repeated calls harmless: an already redirected stream is not wrapped
    // again.
    if (!(System.out instanceof Printer))
    {
      Logger l = LogManager.getLogger("System.out");
      System.setOut( (new LoggerOutStream(System.out, Level.INFO, l)).new Printer());
    }

    if (!(System.err instanceof Printer))
    {
      Logger l = LogManager.getLogger("System.err");
      System.setErr( (new LoggerOutStream(System.err, Level.ERROR, l)).new Printer());
    }
  }


	
  public static void resetStdStreams()
  {
    System.setOut(realStdOut__);
    System.setErr(realStdErr__);
  }

  protected LoggerOutStream(OutputStream stdOut, Level level)
  {
    this(stdOut, level, null);
  }

  protected LoggerOutStream(OutputStream stdOut, Level level, Logger logger)
  {
    stdOut_ = stdOut;
    logger_ = (logger != null) ? logger : LogManager.getLogger(getClass());
    loggerStream_ = LogSupport.createOutputStream(logger_, level);
  }

  /**
   * {@inheritDoc}
   */
  public void write(int b) throws IOException
  {
    if (LogSupport.enterLogging())
    {
      try
      {
        loggerStream_.write(b);
      }
      finally
      {
        // The finally block clears the flag even when the write throws; otherwise later writes on
        // this thread would skip the logger.
        LogSupport.exitLogging();
      }
    }
    else
    {
      stdOut_.write(b);
    }
  }


  /**
   * {@inheritDoc}
   */
  public void close() throws IOException
  {
    loggerStream_.close();
    stdOut_.close();
  }


  /**
   * {@inheritDoc}
   */
  public void flush() throws IOException
  {
    if (LogSupport.enterLogging())
    {
      try
      {
        loggerStream_.flush();
      }
      finally
      {
        LogSupport.exitLogging();
      }
    }
    // The original stream is flushed whether or not the logger path was taken.
    stdOut_.flush();
  }


  /**
   * {@inheritDoc}
   */
  public void write(byte[] b, int off, int len) throws IOException
  {
    if (LogSupport.enterLogging())
    {
      try
      {
        loggerStream_.write(b, off, len);
      }
      finally
      {
        LogSupport.exitLogging();
      }
    }
    else
    {
      stdOut_.write(b, off, len);
    }
  }

  public class Printer extends PrintStream
  {
     private Printer()
     {
       super(LoggerOutStream.this);
     }

     public OutputStream getStdStream()
     {
       return stdOut_;
     }
  }
}
