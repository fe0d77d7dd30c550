package com.caldadex.ana.utils.logging;

import com.caldadex.ana.utils.collections.JrCollections;
import com.caldadex.ana.utils.exception.PossiblyUnexpected;

import java.util.Map;
import java.util.function.BiPredicate;

import javax.jms.JMSException;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;

/**
 *
 * static utility methods for dealing with log4j or log4j-like loggers
 *
 */
public class LoggerUtils
{

    public static void info(Logger logger, Object o, Map<String, Object> contextVars)
    {
        try
        {
            // Context values exist only for this one call. In the finally block each key is
            // removed, not restored, so an earlier value on this thread under the same key is
            // lost.
            contextVars.forEach((key, value) -> ThreadContext.put(key, String.valueOf(value)));
            logger.info(o);
        }
        finally
        {
            contextVars.forEach((key, value) -> ThreadContext.remove(key));
        }
    }

    public static void info(Logger logger, Object o, Object[] contextVars)
    {
        info(logger, o, JrCollections.toMap(contextVars));
    }

    /**
     * Conditionally log an exception based on logger context and exception filters.
     * If the logger is on debug level or the exception is not a PossiblyUnexpected flagged as
     * expected, the exception is logged with its stack trace, otherwise only its text is appended
     * to the message.
     *
     * @param logger logger
     * @param level level
     * @param msg msg
     * @param t exc
     */
    public static void conditionallyLog(Logger logger, Level level, Object msg, Throwable t)
    {
        conditionallyLog(logger, level, level, msg, t);
    }

    /**
     * Conditionally log an exception or just the message at the specified levels
     * depending on the logger context and exception filters.
     *
     * @param logger logger
     * @param level level
     * @param quietLevel quiet level
     * @param msg msg
     * @param t exc
     */
    public static void conditionallyLog(Logger logger, Level level, Level quietLevel, Object msg, Throwable t)
    {
        // Only the main level is checked here, so nothing is logged while it is disabled, even if
        // quietLevel is enabled.
        if(!logger.isEnabled(level))
        {
            return;
        }
        String s = msg == null ? "" : msg.toString();

        // The stack trace is kept when debug is on, when t is not a PossiblyUnexpected (null
        // included), or when t is flagged unexpected. Otherwise only t's text is appended and
        // logged at quietLevel.
        if(logger.isEnabled(Level.DEBUG) || (!(t instanceof PossiblyUnexpected)) || ((PossiblyUnexpected)t).isUnexpected())
        {
            logger.log(level, s, t);
        }
        else
        {
            s += ", err=" + t;

            // if we don't want to log to debug, use the supplied log level (quiet)
            logger.log(quietLevel, s);
        }
    }


    /**
     * Conditionally log an exception or just the message at the specified levels
     * depending on the logger context and exception filters.
     * This version uses the method {@link #isUnexpectedRecursive(Throwable)}
     * to determine the "exception unexpectedness".
     *
     * @param logger logger
     * @param level level
     * @param quietLevel quiet level
     * @param msg msg
     * @param t exception
     */
    public static void conditionallyLogRecursive(Logger logger, Level level, Level quietLevel, Object msg, Throwable t)
    {
        conditionallyLog(logger, level, quietLevel, msg, t, (aMsg,throwable)-> !isUnexpectedRecursive(throwable));
    }

    public static void conditionallyLog(Logger logger, Level level, Level quietLevel, Object msg, Throwable t, BiPredicate<Object,Throwable> shouldBeQuiet)
    {
        if(!logger.isEnabled(level))
        {
            return;
        }
        String s = msg == null ? "" : msg.toString();

        // Same rule as above, with the quiet decision taken from shouldBeQuiet.
        if(logger.isEnabled(Level.DEBUG) || !shouldBeQuiet.test(msg,t))
        {
            logger.log(level, s, t);
        }
        else
        {
            s += ", err=" + t;

            // if we don't want to log to debug, use the supplied log level (quiet)
            logger.log(quietLevel, s);
        }
    }

    /**
     * Logs as error, or as warning without the stack trace when debug is off
     * and shouldBeQuiet holds.
     * @param logger logger
     * @param msg msg
     * @param t exc
     * @param shouldBeQuiet decides whether the exception is logged quietly
     */
    public static void conditionallyLogErrorWarn(org.slf4j.Logger logger, Object msg, Throwable t, BiPredicate<Object,Throwable> shouldBeQuiet)
    {
        if(!logger.isErrorEnabled())
        {
            return;
        }
        String s = msg == null ? "" : msg.toString();

        // Logs an error with the stack trace, or a warning with only the exception text.
        if(logger.isDebugEnabled() || !shouldBeQuiet.test(msg,t))
        {
            logger.error(s, t);
        }
        else
        {
            s += ", err=" + t;

            // if we don't want to log to debug, use the supplied log level (quiet)
            logger.warn(s);
        }
    }


    /**
     * Equivalent to conditionally logging as error or warning, depending on whether or not
     * debug is on or the exception is not flagged as unexpected.
     * Equivalent to conditionallyLogErrorWarn(logger, msg, t, (aMsg, ex)-> !isUnexpectedRecursive(ex))
     * @param logger SLF4j logger
     * @param msg message
     * @param t exception
     */
    public static void conditionallyLogErrorWarn(org.slf4j.Logger logger, Object msg, Throwable t)
    {
        conditionallyLogErrorWarn(logger, msg, t, (aMsg, ex) -> !isUnexpectedRecursive(ex));
    }


    /**
     * Utility method for slf4j
     * @param logger - the logger
     * @param level - the log4j levels
     * @param message -
     * @param throwable -
     */
    public static void logSLF4J(org.slf4j.Logger logger, Level level, String message, Throwable throwable)
    {
        // TRACE and any other level not listed map to debug, and FATAL maps to error.
        switch(level.getStandardLevel())
        {
            case ERROR:
            case FATAL:
                logger.error(message, throwable);
                break;
            case WARN:
                logger.warn(message, throwable);
                break;
            case INFO:
                logger.info(message, throwable);
                break;
            default:
                logger.debug(message, throwable);
        }
    }

    public static boolean isEnabledSLF4J(org.slf4j.Logger logger, Level level)
    {
        switch(level.getStandardLevel())
        {
            case ERROR:
            case FATAL:
                return logger.isErrorEnabled();
            case WARN:
                return logger.isWarnEnabled();
            case INFO:
                return logger.isInfoEnabled();
            default:
                return logger.isDebugEnabled();
        }

    }

    /**
     * Null counts as unexpected, so a chain end never makes an exception expected. The result is
     * false only if some PossiblyUnexpected in the cause or linked chains reports expected. For
     * example, a RuntimeException whose cause reports expected gives false.
     */
    public static boolean isUnexpectedRecursive(Throwable t)
    {
        if(t == null)
        {
            return true;
        }
        if(t instanceof PossiblyUnexpected)
        {
            return ((PossiblyUnexpected) t).isUnexpected();
        }
        Throwable cause = t.getCause();
        // JMS linked exceptions are examined as well as the standard cause.
        Throwable linked = (t instanceof JMSException) ? ((JMSException) t).getLinkedException() : null;
        return isUnexpectedRecursive(cause) && isUnexpectedRecursive(linked);
    }




}
