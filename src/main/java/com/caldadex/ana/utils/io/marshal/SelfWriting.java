/*
 * Represents byte content that can copy itself into an OutputStream, a DataOutput or a JMS
 * BytesMessage, report its length, and expose itself as chunked arrays or an input stream.
 * ByteArrayWrapper holds the content in memory as an array of chunks, while FileWrapper reads it
 * from a file each time it is asked. toByteArray joins all chunks into one contiguous array by
 * default.
 */
package com.caldadex.ana.utils.io.marshal;

import com.caldadex.ana.utils.io.JrIOUtils;

import java.io.DataOutput;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.jms.BytesMessage;
import javax.jms.JMSException;

public interface SelfWriting {

    void writeContentsInto(OutputStream outputStream) throws IOException;

    void writeContentsInto(DataOutput dataOutput) throws IOException;

    void writeContentsInto(BytesMessage dataOutput) throws JMSException;

    int size();

    byte[][] toByteArrays();

    /**
     * This is a naive solution where you just combine all the byte arrays into one whole byte array.
     * Large contents can throw out of memory exceptions because the result has to be contiguous.
     *
     * @return a combined byte array of the whole list
     * @deprecated use one of the {@code writeContentsInto} methods instead
     */
    @Deprecated
    default byte[] toByteArray() {
        return MultiByteArrayUtils.combine(toByteArrays());
    }

    InputStream toInputStream() throws IOException;

    class ByteArrayWrapper implements SelfWriting {

        /**
         * Chunk arrays exactly as given; no copy is made, so toByteArrays returns this same array.
         */
        private final byte[][] data_;
        /**
         * Total byte count, computed once in the constructor.
         */
        private final int len_;

        /**
         * A chunkSize of zero or less falls back to the standard chunk size.
         */
        public ByteArrayWrapper(byte[] data, int chunkSize) {
            this(MultiByteArrayUtils.slice(data, chunkSize > 0 ? chunkSize : MultiByteArrayUtils.STD_CHUNK));
        }

        public ByteArrayWrapper(byte[][] data) {
            data_ = data;
            len_ = MultiByteArrayUtils.calcByteLength(data_);
        }

        @Override
        public void writeContentsInto(OutputStream outputStream) throws IOException {
            for (byte[] bytes : data_) {
                outputStream.write(bytes);
            }
        }

        @Override
        public void writeContentsInto(DataOutput dataOutput) throws IOException {
            for (byte[] bytes : data_) {
                dataOutput.write(bytes);
            }
        }

        @Override
        public void writeContentsInto(BytesMessage dataOutput) throws JMSException {
            for (byte[] bytes : data_) {
                dataOutput.writeBytes(bytes);
            }
        }

        @Override
        public int size() {
            return len_;
        }

        @Override
        public byte[][] toByteArrays() {
            return data_;
        }

        @Override
        public InputStream toInputStream() {
            return new MultiByteArraysInputStream(data_);
        }

        public static SelfWriting.ByteArrayWrapper readFrom(BytesMessage bytesMessage) throws JMSException {
            // Splits the message body into standard-size slices, with the last one holding the
            // remainder. A body of two and a half standard chunks gives three slices, the last
            // half a chunk long.
            long bodyLength = bytesMessage.getBodyLength();
            int numSlices = MultiByteArrayUtils.numSlices((int) bodyLength, MultiByteArrayUtils.STD_CHUNK);
            byte[][] array2D = new byte[numSlices][];
            long remaining = bodyLength;
            for (int i = 0 ; i < array2D.length ; i++) {
                int sliceSize = (int) Math.min(remaining, MultiByteArrayUtils.STD_CHUNK);
                array2D[i] = new byte[sliceSize];
                bytesMessage.readBytes(array2D[i], sliceSize);
                // Subtracting a whole chunk each time still sizes the final slice correctly,
                // because Math.min caps it at what remains.
                remaining -= MultiByteArrayUtils.STD_CHUNK;
            }
            return new SelfWriting.ByteArrayWrapper(array2D);
        }

    }

    class FileWrapper implements SelfWriting {

        private final File file_;
        /**
         * Size of the read buffer used when copying the file. It must be positive, since with a
         * zero-length buffer the copy loops never reach end of file.
         */
        private final int bufferSize_;

        public FileWrapper(File file) {
            this(file, 2048);
        }

        public FileWrapper(File file, int bufferSize) {
            file_ = file;
            bufferSize_ = bufferSize;
        }

        @Override
        public void writeContentsInto(OutputStream outputStream) throws IOException {
            // Opens the file anew on each call and closes it when done, even if a write fails;
            // read returns -1 only at end of file, which ends the loop.
            FileInputStream fis = new FileInputStream(file_);
            try {
                byte[] buff = makeBuffer();
                int cnt;
                while ((cnt = fis.read(buff)) >= 0) {
                    outputStream.write(buff, 0, cnt);
                }
            } finally {
                JrIOUtils.close(fis);
            }
        }

        @Override
        public void writeContentsInto(DataOutput dataOutput) throws IOException {
            FileInputStream fis = new FileInputStream(file_);
            try {
                byte[] buff = makeBuffer();
                int cnt;
                while ((cnt = fis.read(buff)) >= 0) {
                    dataOutput.write(buff, 0, cnt);
                }
            } finally {
                JrIOUtils.close(fis);
            }
        }

        @Override
        public void writeContentsInto(BytesMessage dataOutput) throws JMSException {
            try {
                FileInputStream fis = new FileInputStream(file_);
                try {
                    byte[] buff = makeBuffer();
                    int cnt;
                    while ((cnt = fis.read(buff)) >= 0) {
                        dataOutput.writeBytes(buff, 0, cnt);
                    }
                } finally {
                    JrIOUtils.close(fis);
                }
            } catch (IOException e) {
                // File errors surface as a JMSException that carries only the message text.
                throw new JMSException(e.getMessage());
            }
        }

        @Override
        public int size() {
            // Reads the file length on every call, so later changes to the file show up; the int
            // cast only holds lengths up to Integer.MAX_VALUE.
            return (int) file_.length();
        }

        @Override
        public byte[][] toByteArrays() {
            try {
                // Reads the whole file into one array sized from size(). The loop stops once the
                // array is full or the file ends early, and in that case the remaining bytes stay
                // zero. Any failure, I/O or allocation, is wrapped in a RuntimeException.
                byte[] contents = new byte[size()];
                FileInputStream fis = new FileInputStream(file_);
                try {
                    int off = 0, n;
                    while (off < contents.length && (n = fis.read(contents, off, contents.length - off)) >= 0) {
                        off += n;
                    }
                    return new byte[][]{contents};
                } finally {
                    JrIOUtils.close(fis);
                }
            } catch (Throwable e) {
                throw new RuntimeException("Failed", e);
            }
        }

        @Override
        public InputStream toInputStream() throws IOException {
            // Each call opens a new stream, which the caller must close.
            return new FileInputStream(file_);
        }

        private byte[] makeBuffer() {
            return new byte[bufferSize_];
        }
    }

}
