/*
 * Checked exception built from either a message or a wrapped root cause, so callers must declare
 * or catch it.
 */
package com.caldadex.ana.utils.reflect;

public class PropertySetterException extends Exception {

    private static final long serialVersionUID = 3649046606662117451L;

    public PropertySetterException(String msg) {
        super(msg);
    }

    public PropertySetterException(Throwable rootCause) {
        super(rootCause);
    }
}
