package com.caldadex.ana.utils.io.marshal;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * An exception that is thrown to indicate a problem has transpired during a marshalling or unmarshalling operation.
 */
public class GFIMarshalException extends IOException {

    /**
     * Holds the actual exception or error that caused this exception to be thrown.
     */
    protected Throwable underlyingException_;

    /**
     * Kept fixed so serialized instances stay compatible with this class.
     */
    private static final long serialVersionUID = -1613610988614418422L;

    protected GFIMarshalException() {
        super();
    }

    /**
     * Constructs the exception with an explanatory message.
     *
     * @param message the detail message
     */
    public GFIMarshalException(String message) {
        // Passing null to initCause() still counts as setting the cause, so any later initCause()
        // call on this instance throws IllegalStateException.
        this(message, null);
    }

    /**
     * Constructs the exception and makes the cause part specified of the nested exception chain.
     *
     * @param cause the exception that actually occurred
     */
    public GFIMarshalException(Throwable cause) {
        // The message is the cause's toString(), so a null cause throws NullPointerException here.
        super(cause.toString());
        initCause(cause);
    }

    /**
     * Constructs the exception with an explanatory message and specifies the cause part of the nested
     * exception chain.
     *
     * @param message the detail message
     * @param cause   the exception that actually occurred
     */
    public GFIMarshalException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }

    @Override
    public void printStackTrace(PrintStream ps) {
        // Locking the stream keeps this trace and the underlying one together when other threads
        // print under the same lock.
        synchronized (ps) {
            super.printStackTrace(ps);
            // The cause set by initCause() is already printed by super.printStackTrace(); this
            // block adds underlyingException_ only when it is set.
            if (underlyingException_ != null) {
                ps.print("Caused by: ");
                underlyingException_.printStackTrace(ps);
            }
        }
    }

    @Override
    public void printStackTrace(PrintWriter pw) {
        synchronized (pw) {
            super.printStackTrace(pw);
            if (underlyingException_ != null) {
                pw.print("Caused by: ");
                underlyingException_.printStackTrace(pw);
            }
        }
    }

    /**
     * Converts any exception into a {@link GFIMarshalException}, unless it already is one.
     *
     * @param cause the exception that occurred
     * @return the wrapped GFIMarshalException
     */
    public static GFIMarshalException wrapThrowable(Throwable cause) {
        // Returning the same instance avoids wrapping a marshal exception inside another.
        if (cause instanceof GFIMarshalException) {
            return (GFIMarshalException) cause;
        } else {
            return new GFIMarshalException(cause);
        }
    }

    /**
     * Returns a GFIMarshalException configured to signal that an unknown class code has been encountered.
     *
     * @return an exception that states that the class for the specified integer code is not known
     */
    public static GFIMarshalException unsupportedClassException(int type) {
        // For code 42 the message reads "Class not found: 42".
        return new GFIMarshalException("Class not found: " + Integer.toString(type));
    }
}
