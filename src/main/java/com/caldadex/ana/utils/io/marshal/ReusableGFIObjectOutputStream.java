/*
 * Provides a pooled object output stream that writes into a growable chunked byte buffer and can
 * be cleared and reused. Bytes pass from the object stream through an optional GZIP stage and an
 * intermediate stream built by the stream helper, then into the underlying buffer. Callers read
 * that buffer out as arrays or an input stream, or copy it into another sink. Each use follows the
 * cycle obtainGfiObjectOutput (which resets), write, close, read contents; reset refuses to run
 * unless the FilterOutputStream closed flag, reached by reflection, is set, and the constructor
 * sets it so the first obtain succeeds.
 */
package com.caldadex.ana.utils.io.marshal;

import java.io.DataOutput;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.Key;

import javax.jms.BytesMessage;
import javax.jms.JMSException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReusableGFIObjectOutputStream extends GFIObjectOutputStream implements ReusableObjectOutput, ExposedGfiObjectOutput {
    /**
     * Buffer size handed to every ReusableGZIPOutputStream this class creates.
     */
    protected static final int GZIP_BUFF_SIZE = 512;
    private static final Logger logger_ = LoggerFactory.getLogger(ReusableGFIObjectOutputStream.class);
    /**
     * Buffer that receives the final bytes; reset discards its contents, and every read-out method
     * delegates to it.
     */
    protected SelfWritingStream underlying;
    /**
     * Non-null only when the delegate chain was built with compression; it is then reused across
     * resets.
     */
    protected ReusableGZIPOutputStream compressing;
    private final boolean shouldBeCompressed;
    private final boolean shouldUseGfiSerialization;
    private final byte keyType;
    private final Key key;
    private final boolean forFragmentUse;
    // the object list is shrunk on reset when its capacity is above this value
    private int shrinkIfObjectListExceeds = 1000;
    /**
     * Null when the field cannot be found; isClosed then returns its default and setClosed does
     * nothing.
     */
    private static Field closedField;

    static {
        try {
            closedField = FilterOutputStream.class.getDeclaredField("closed");
            closedField.setAccessible(true);
            logger_.info("FilterOutputStream.closed field exists and will be accessible");
        } catch (Exception e) {
            logger_.warn("FilterOutputStream.closed is not present! I'll assume it's safe in this Java version");
        }
    }

    /**
     * Without the reflected field, reset and destroy both pass true here, so reset always proceeds
     * and destroy never calls close.
     */
    boolean isClosed(boolean defaultVal) {
        try {
            return closedField != null ? closedField.getBoolean(this) : defaultVal;
        } catch (IllegalAccessException e) {
            assert false : e;
            throw new RuntimeException(e);
        }
    }

    void setClosed(boolean val) {
        if (closedField != null) {
            try {
                closedField.setBoolean(this, val);
            } catch (IllegalAccessException e) {
                assert false : e;
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Convenience overload that sets only these two values on the configuration builder.
     */
    public static ReusableGFIObjectOutputStream makeInstance(int initialSize, boolean shouldUseBackReferences, GFIObjectIO gfiObjectIO)
            throws IOException {
        return makeInstance(initialSize, GfiOOSConfiguration.configurationBuilder()
                .setShouldUseBackReferences(shouldUseBackReferences)
                .setGfiObjectIO(gfiObjectIO)
                .build());
    }

    public static ReusableGFIObjectOutputStream makeInstance(int initialSize, GfiOOSConfiguration configuration) throws IOException {
        SelfWritingStream underlying = new MultiByteArraysOutputStream(initialSize, MultiByteArrayUtils.STD_CHUNK);

        // The delegate here is built as a non-fragment chain; reset, which runs on the first
        // obtain, rebuilds out according to the configuration's forFragmentUse.
        OutputStream delegate = makeDelegate(underlying, configuration.shouldBeCompressed, configuration.shouldUseGfiSerialization,
                configuration.keyType, configuration.key, configuration.gfiObjectIO, false);

        return new ReusableGFIObjectOutputStream(delegate, underlying, configuration);
    }

    /**
     * Threshold checked in reset: when the cleared object list's capacity is above it, the list's
     * spine is shrunk.
     */
    public void setShrinkIfObjectListExceeds(int shrinkIfObjectListExceeds) {
        this.shrinkIfObjectListExceeds = shrinkIfObjectListExceeds;
    }

    /**
     * Builds the chain of output streams in front of the underlying stream.
     *
     * @param underlying where this stream writes to
     * @param forFragmentUse you're using this stream to develop a fragment? (i.e., a partial object graph)
     * @return the stream to chain all the output streams together
     */
    protected static OutputStream makeDelegate(SelfWritingStream underlying, boolean shouldBeCompressed, boolean shouldUseGfiSerialization,
                                               byte keyType, Key key, GFIObjectIO gfiObjectIO, boolean forFragmentUse) throws IOException {
        // Fragments skip the helper and compression and write raw bytes into the buffer. Otherwise
        // GZIP wraps the intermediate stream, so data is compressed before the intermediate stream
        // sees it.
        OutputStream delegate;
        if (forFragmentUse) {
            delegate = (OutputStream) underlying;
        } else {
            delegate = gfiObjectIO.getIoStreamHelper().createIntermediateOutputStream((OutputStream) underlying, shouldBeCompressed,
                    shouldUseGfiSerialization, keyType, key, true);
            if (shouldBeCompressed) {
                delegate = new ReusableGZIPOutputStream(delegate, GZIP_BUFF_SIZE);
            }
        }
        return delegate;
    }

    protected ReusableGFIObjectOutputStream(OutputStream delegate, SelfWritingStream underlying, GfiOOSConfiguration configuration) throws IOException {
        super(delegate, configuration.gfiObjectIO,
                configuration.useHumongousIdentitySets ? IdentitySetMultiMapImpl.FACTORY : IdentitySetIFactory.DEFAULT,
                configuration.shouldUseAnyReferences,
                configuration.shouldUseBackReferences,
                configuration.forFragmentUse
        );
        // Only a chain ending in ReusableGZIPOutputStream yields a reusable compressor, and
        // makeDelegate builds one only when compression is on and the stream is not for fragments.
        if (delegate instanceof ReusableGZIPOutputStream) {
            compressing = (ReusableGZIPOutputStream) delegate;
        } else {
            compressing = null;
        }
        this.underlying = underlying;
        shouldBeCompressed = configuration.shouldBeCompressed;
        shouldUseGfiSerialization = configuration.shouldUseGfiSerialization;
        key = configuration.key;
        keyType = configuration.keyType;
        forFragmentUse = configuration.forFragmentUse;
        // A new stream counts as closed, so that its first obtainGfiObjectOutput() can reset it.
        setClosed(true);
    }

    /**
     * discards the stream contents - i.e. the output stream assumes these bytes have been drained elsewhere
     *
     * @throws java.io.IOException
     */
    @Override
    public synchronized void reset() throws IOException {
        // Reset is allowed only after the previous use closed the stream; without the reflected
        // field this check is skipped.
        if (!isClosed(true)) {
            throw new IllegalStateException("Not closed, can't reset");
        }
        // Drops the bytes from the previous use, so they must be read out before this.
        underlying.reset();

        // Reopens the stream before new bytes are written into it.
        setClosed(false);

        if (!forFragmentUse) {
            if (compressing != null) {
                // The compressor is pointed at a fresh intermediate stream over the emptied
                // buffer, and that writes a new GZIP header. If this fails, for example after
                // destroy() ended the compressor, a new compressor replaces it.
                OutputStream interm = gfiObjectIO_.getIoStreamHelper().createIntermediateOutputStream((OutputStream) underlying,
                        shouldBeCompressed, shouldUseGfiSerialization, keyType, key, true);
                try {
                    compressing.reset(interm);
                } catch (Exception e) {
                    logger_.warn("Could not reset compression OS", e);
                    compressing = new ReusableGZIPOutputStream(interm, GZIP_BUFF_SIZE);
                }
                out = compressing;
            } else {
                out = gfiObjectIO_.getIoStreamHelper().createIntermediateOutputStream((OutputStream) underlying,
                        shouldBeCompressed, shouldUseGfiSerialization, keyType, key, false);
            }
        } else {
            out = (OutputStream) underlying;
        }

        // restore defaults
        count = 0;

        // Empties the list for the next object graph; the spine is shrunk only when capacity
        // exceeds shrinkIfObjectListExceeds, which is 1000 by default.
        if (objectList_ != null) {
            objectList_.clear();
            if (objectList_.getCapacity() > shrinkIfObjectListExceeds) {
                objectList_.shrinkSpine();
            }
        }
        // Non-fragment output begins with the version marker; fragments carry none.
        if (!forFragmentUse) {
            write(GFIObjectIO.VERSION_NO);
        }
    }

    @Override
    public void destroy() {
        // Closes the stream if it is open, then destroys the compressor; the finally block runs
        // even when close fails and the method returns early.
        try {
            if (!isClosed(true)) {
                close();
            }
        } catch (IOException e) {
            logger_.error("Failed to destroy {}", underlying, e);
            return;
        } finally {
            if (compressing != null) {
                compressing.destroy();
            }
        }
    }

    /**
     * Returns only what has reached the underlying buffer; bytes still held by the streams in
     * front of it appear only after they are flushed or closed.
     */
    @Override
    public byte[][] toByteArrays() {
        return underlying.toByteArrays();
    }

    /**
     * see {@link com.caldadex.ana.utils.io.marshal.SelfWriting#toByteArray()} java docs
     *
     * @return a combined byte array of the whole list
     */
    @Deprecated
    @Override
    public byte[] toByteArray() {
        return underlying.toByteArray();
    }

    @Override
    public void writeContentsInto(OutputStream outputStream) throws IOException {
        underlying.writeContentsInto(outputStream);
    }

    @Override
    public void writeContentsInto(DataOutput dataOutput) throws IOException {
        underlying.writeContentsInto(dataOutput);
    }

    @Override
    public void writeContentsInto(BytesMessage dataOutput) throws JMSException {
        underlying.writeContentsInto(dataOutput);
    }

    @Override
    public int size() {
        return underlying.size();
    }

    @Override
    public InputStream toInputStream() throws IOException {
        return underlying.toInputStream();
    }

    /**
     * The previous use must have closed this stream, or reset throws IllegalStateException. A new
     * stream is ready for its first use.
     */
    @Override
    public ExposedGfiObjectOutput obtainGfiObjectOutput() throws IOException {
        reset();
        return this;
    }

    @Override
    public void returnGfiObjectOutput(ExposedGfiObjectOutput exposedGfiObjectOutput) {
        // reset happens when you obtain the next one
    }

    public int getCapacity() {
        return underlying.getCapacity();
    }

}
