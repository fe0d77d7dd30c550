/*
 * Checked exception for an operation that outlasted its limit; the numeric constructors put the
 * waited time into the message.
 */
package com.caldadex.ana.utils.threading;

/**
 * Exception that is thrown when an operation times out.
 * 
 */
public class TimeoutException extends Exception {

    private static final long serialVersionUID = 1455219986481708541L;

    public TimeoutException() {

    }

    /**
     * TimedTask passes the elapsed milliseconds, so 15002 gives "timeout occured after waiting
     * 15002ms".
     */
    public TimeoutException(long ms) {
        super("timeout occured after waiting " + ms + "ms");
    }

    public TimeoutException(int seconds) {
        super("timeout occured after waiting " + seconds + "ms");
    }

    public TimeoutException(String message) {
        super(message);
    }
}
