/*
 * Extends GZIPOutputStream so that one compressor and its Deflater can write successive GZIP
 * members to different target streams. Private JDK members reached by reflection let it read and
 * clear the closed flag, call the header writer again, and stop close() from ending the Deflater.
 * reset() reopens a closed stream on a new target with fresh CRC and Deflater state and writes a
 * new header. destroy(), or finalization, ends the Deflater for good.
 */
package com.caldadex.ana.utils.io.marshal;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReusableGZIPOutputStream extends GZIPOutputStream {
    protected final static transient Logger logger_ = LoggerFactory.getLogger(ReusableGZIPOutputStream.class);
    private static final Field usesDefaultDeflaterField;
    private static final Field closedField;
    private static final Method writeHeaderMethod;

    static {
        // Any lookup failure aborts class initialization, so the class cannot be used on a runtime
        // that lacks these members.
        try {
            usesDefaultDeflaterField = DeflaterOutputStream.class.getDeclaredField("usesDefaultDeflater");
            closedField = DeflaterOutputStream.class.getDeclaredField("closed");
            writeHeaderMethod = GZIPOutputStream.class.getDeclaredMethod("writeHeader");
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        usesDefaultDeflaterField.setAccessible(true);
        closedField.setAccessible(true);
        writeHeaderMethod.setAccessible(true);
    }

    private boolean destroyed = false;

    public ReusableGZIPOutputStream(OutputStream out, int size) throws IOException {
        super(out, size);
        try {
            // With this flag false, close() leaves the Deflater alive for reset(); doDestroy ends
            // it instead.
            usesDefaultDeflaterField.setBoolean(this, false);
        } catch (IllegalAccessException e) {
            assert false;
            throw new IllegalStateException(e);
        }
    }

    public boolean isClosed() {
        try {
            return closedField.getBoolean(this);
        } catch (IllegalAccessException e) {
            assert false : e;
            throw new RuntimeException(e);
        }
    }

    public void setClosed(boolean val) {
        try {
            closedField.setBoolean(this, val);
        } catch (IllegalAccessException e) {
            assert false : e;
            throw new RuntimeException(e);
        }
    }

    private final byte[] singleByteBuffer = new byte[1];

    @Override
    public void write(int b) throws IOException {
        // Routes single bytes through the array write, using one buffer that every call reuses.
        singleByteBuffer[0] = (byte) (b & 0xff);
        super.write(singleByteBuffer, 0, 1);
    }

    /*
     * Writes GZIP member header.
     */
    protected void writeHeader() throws IOException {
        try {
            writeHeaderMethod.invoke(this);
        } catch (IllegalAccessException e) {
            assert false : e;
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            // Unwraps the reflective call so that an IOException from writing the header reaches
            // the caller unchanged; any other cause is wrapped in an IOException.
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            } else {
                throw new IOException(e.getCause());
            }
        }
    }

    public void reset() throws IOException {
        reset(out);
    }

    /**
     * Requires the stream to be closed and not destroyed. The target is swapped first so the new
     * header goes to it, and CRC and Deflater are cleared so the next trailer covers only the new
     * member's data.
     */
    public void reset(OutputStream underlying) throws IOException {
        checkDestroyed();
        if (!isClosed()) {
            throw new IllegalStateException("Not closed, cant reset");
        }
        out = underlying;
        setClosed(false);
        crc.reset();
        def.reset();
        writeHeader();
    }

    private void checkDestroyed() {
        if (destroyed) {
            throw new IllegalStateException("Already destroyed");
        }
    }

    @Override
    protected synchronized void finalize() throws Throwable {
        if (!destroyed) {
            doDestroy("Finalize");
        }
    }

    public synchronized void destroy() {
        if (!destroyed) {
            doDestroy("Direct");
        }
    }

    /**
     * If close fails, the method logs and returns, but the finally block still ends the Deflater
     * and marks the stream destroyed, so later reset() calls throw IllegalStateException.
     */
    private void doDestroy(String from) {
        logger_.info("{} Destroying", from);
        try {
            if (!isClosed()) {
                close();
            }
        } catch (IOException e) {
            logger_.error("Failed to destroy {}", from, e);
            return;
        } finally {
            def.end();
            def = null;
            destroyed = true;
        }
    }
}
