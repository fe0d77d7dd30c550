package com.caldadex.ana.utils.io.marshal;

import com.caldadex.ana.utils.reflect.ClassUtils;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An input stream that reads values in a compact marshalling format
 * from a wrapped stream.
 */
public abstract class GFIAbstractInputStream
extends InputStream
implements ObjectInputWithGfiParent
{
    /** Logger available to subclasses. */
    protected static final Logger logger =
            LoggerFactory.getLogger(GFIAbstractInputStream.class);

    /** The stream to wrap. */
    protected final InputStream is;

    /** A reference to the {@link GFIObjectIO } which created this
     *  instance. */
    protected final GFIObjectIO gfiObjectIO_;

    /** Scratch buffer used by readInt and readLong. */
    private final byte[] buff_ = new byte[8];

    /**
     * Constructs an instance wrapping a given input stream.
     *
     * @param __is The stream to wrap
     * @param __gio A reference to the {@link GFIObjectIO } which created this
     *              instance
     */
    public GFIAbstractInputStream(InputStream __is, GFIObjectIO __gio) {
        is = __is;
        gfiObjectIO_ = __gio;
    }

    /**
     * Reads a serialized object from wrapped input stream.
     *
     * @return Object an Object
     * @throws java.io.IOException
     */
    @Override
    public abstract Object readObject()
    throws IOException;

    /**
     * Reads a Symbol value.
     *
     * @throws java.io.IOException Any I/O errors that occur
     */
    public abstract String readSymbol() throws IOException;

    /* ========================================================================
     * The methods below are simple wrappers for the methods with
     * identical signatures in the wrapped input stream.
     * ======================================================================== */

    /**
     * Same as {@link InputStream#read() }.
     *
     * @return The next byte read from the wrapped stream
     * @throws java.io.IOException Any I/O errors that occur
     */
    @Override
	public final int read()
    throws IOException
    {
        return is.read();
    }

    /**
     * Same as {@link InputStream#read(byte[], int, int) }.
     *
     * @param __buf the buffer into which the data is read.
     * @param __offset the start offset of the data.
     * @param __length the maximum number of bytes to read.
     * @return the total number of bytes read into the buffer, or
     * <code>-1</code> if there is no more data because the end of
     * the stream has been reached.
     * @throws IOException if an I/O error occurs.
     */
    @Override
	public final int read(byte __buf[], int __offset, int __length)
    throws IOException
    {
        return is.read(__buf, __offset, __length);
    }

    /**
     * Same as {@link InputStream#close() }.
     *
     * @throws java.io.IOException Any I/O errors that occur
     */
    @Override
	public final void close()
    throws IOException
    {
        is.close();
    }

    /**
     * Same as {@link InputStream#markSupported() }.
     *
     * @return whether this input stream supports the mark and reset
     * methods.
     */
    @Override
	public boolean markSupported()
    {
        return is.markSupported();
    }

    /**
     * Same as {@link InputStream#mark(int) }.
     *
     * @param __readlimit the maximum limit of bytes that can be read
     * before the mark position becomes invalid.
     */
    @Override
	public void mark(int __readlimit)
    {
        is.mark(__readlimit);
    }

    /**
     * Same as {@link InputStream#reset() }.
     *
     * @throws IOException if the wrapped stream cannot be reset.
     */
    @Override
	public void reset()
    throws IOException
    {
        is.reset();
    }

    /* ========================================================================
     * Public methods from DataInput.
     * ======================================================================== */

    /**
     * Read the specified number of bytes of the wrapped stream into the
     * given array.
     *
     * @param __buf the buffer into which the data is read.
     * @param __offset the start offset of the data.
     * @param __len the number of bytes to read.
     * @throws IOException if this stream is closed or an I/O error occurs.
     */
    public final void readFully(byte[] __buf, int __offset, int __len)
    throws IOException
    {
        if (__len < 0) {
            throw new IndexOutOfBoundsException();
        }
        int n = 0;
        while (n < __len) {
            int count = is.read(__buf, __offset + n, __len - n);
            if (count < 0) {
                throw new EOFException();
            }
            n += count;
        }
    }

    /**
     * Reads a signed 8-bit value from the stream.
     *
     * @return The next byte of this stream as a signed 8-bit
     * <code>byte</code>.
     * @throws java.io.IOException Any I/O errors that occur
     */
    public final byte readByte()
    throws IOException
    {
        int ch = is.read();
        if (ch < 0) {
            throw new EOFException();
        }
        return((byte) ch);
    }

    /**
     * Reads a variable-length integer, in the following format:
     *<pre>
     *  First byte, bit 7                   -> sign (1 = negative)
     *  First byte, bits 4-6                -> number of bytes following
     *  First byte, low nibble              -> most significant bits of the magnitude
     *  Successive bytes (if any)           -> rest of the magnitude
     *</pre>
     * @return an int
     * @throws IOException
     */
    public final int readInt()
    throws IOException
    {
        int b = is.read();
        boolean neg = false;
        if ((b&0x80)!=0) {
            b&=0x7f;
            neg = true;
        }
        int len = b>>4, retval = b&0xf;
        if (len > 1) {
            readByteArray(buff_, len);
            for(int i=0; i<len; i++) {
                retval = (retval << 8) | (buff_[i]&0xff);
            }
        } else {
            while(len-->0) {
                retval = (retval << 8) | is.read();
            }
        }
        return(neg?-retval:retval);
    }

    /**
     * Reads a 16-bit unsigned integer, stored as a variable-length int.
     *
     * @return The 16-bit unsigned integer read
     * @throws IOException
     */
    public final int readUnsignedShort()
    throws IOException
    {
        return readInt();
    }

    /**
     * Reads a variable-length long, in the same format as
     * {@link #readInt()}.
     * <br/><i>Note: a byte count of 7 means 8 bytes follow</i>
     * @return a long
     * @throws IOException
     */
    public final long readLong()
    throws IOException
    {
        int b = is.read();
        boolean neg = false;
        if ((b&0x80)!=0) {
            b&=0x7f;
            neg = true;
        }
        int len = b>>4;
        if (len==7) {
            len = 8;
        }
        long retval = b&0xf;
        if (len > 1) {
            readByteArray(buff_, len);
            for(int i=0; i<len; i++) {
                retval = (retval << 8) | (buff_[i]&0xff);
            }
        } else {
            while(len-->0) {
                retval = (retval << 8) | is.read();
            }
        }
        return(neg?-retval:retval);
    }

    /**
     * Reads a boolean value from the stream.
     *
     * @return the <code>boolean</code> value read
     * @throws IOException
     */
    public final boolean readBoolean()
    throws IOException
    {
        int ch = is.read();
        if (ch < 0) {
            throw new EOFException();
        }
        return(ch != 0);
    }

    /**
     * Reads a String value.
     *
     * @return a String
     * @throws IOException
     */
    public final String readString()
    throws IOException
    {
        return gfiObjectIO_.getImmutableReuser().get(readUTF());
    }

    /**
     * Reads a String value.
     *
     * @return a String
     * @throws java.io.IOException Any I/O errors that occur
     */
    public final String readUTF()
    throws IOException
    {
        int aByte = is.read();

        // Null string marker
        if (aByte==0xff) {
            return null;
        }

        int len = aByte&0xf;

        if ((aByte&0x20)!=0) {
            if ((aByte&0x10)!=0) {
                int lenMiddle = is.read();
                len = (len<<16)|(lenMiddle<<8)|is.read();
            } else {
                len = (len<<8)|is.read();
            }
        }

        byte b[] = readByteArray((aByte&0x40)!=0 ? len*2 : len);
        char[] aa = new char[len];

        // Read units as 16-bit characters
        if ((aByte&0x40)!=0) {
            for(int i=0; i<len; i++) {
                int byte1 = 0xff&(int)b[i*2];
                int byte2 = 0xff&(int)b[i*2+1];
                aa[i]=(char) ((byte1<<8)|byte2);
            }
        }

        // Read units as 8-bit bytes
        else {
            for(int i=0; i<len; i++) {
                byte aByte2 = b[i];
                aa[i] = (char)(aByte2<0 ? aByte2 + 256 : aByte2);
            }
        }

        return new String(aa);
    }

    /**
     * Reads an unsigned 8-bit byte.
     *
     * @return The unsigned 8-bit byte read
     * @throws IOException
     */
    public final int readUnsignedByte()
    throws IOException
    {
        int ch = is.read();
        if (ch < 0) {
            throw new EOFException();
        }
        return ch;
    }

    /**
     * Skips the specified byte number of bytes.
     *
     * @param __n
     * @return an int
     * @throws IOException
     */
    public final int skipBytes(int __n)
    throws IOException
    {
        InputStream in = is;
        int total = 0;

        while (total < __n) {
            int cur = (int) in.skip(__n - total);
            if (cur <= 0) {
                break;
            }
            total += cur;
        }

        return total;
    }

    /** Reads a double from the wrapped input stream.
     *  <br/><i>Note: for double precision up to 1cts, compression transforms in ULONG</i>
     *
     * @return a double
     * @throws IOException
     */
    public final double readDouble()
    throws IOException
    {
        byte firstByte = (byte) is.read();
        if ((firstByte&0x40)!=0) {
            return Double.NaN;
        }

        if ((firstByte&0x20)!=0) {
            return ((firstByte&~0x7f)==0 ? Double.longBitsToDouble(0x7ff0000000000000l) : Double.longBitsToDouble(0xfff0000000000000l));
        }

        if ((firstByte&0x10)!=0) {
            return ((firstByte&~0x7f)==0 ? 0D : -0D);
        }

        if ((firstByte&0xf)==0) {
            double lval = Double.longBitsToDouble(read8Bytes());
            return ((firstByte&~0x7f)!=0 ? -lval : lval);
        } else {
            long lval = 0;
            for(int i=0; i<(firstByte&7); i++) {
                lval = (lval << 8) | is.read();
            }
            lval = ((firstByte&~0x7f)!=0 ? -lval : lval);
            return(lval / ((firstByte&8)!=0 ? 1000d : 100d));
        }

    }

    /**
     * Read bytes from the wrapped stream into a given array.
     *
     * @param __buf the byte array to read into.
     * @throws IOException if the end of the input is reached before the
     * request number of bytes are read or if some other I/O
     * error occurs.
     */
    public final void readFully(byte[] __buf)
    throws IOException
    {
        readFully(__buf, 0, __buf.length);
    }

    /** Reads a float from the wrapped input stream.
     *  <br/><i>Note: compression transforms in double</i>
     *
     * @return a float
     * @throws IOException
     */
    public final float readFloat()
    throws IOException
    {
        return (float) readDouble();
    }

    /** Reads a signed 16-bit short.
     *  <br/><i>Note: compression is not mandatory</i>
     *
     * @return a short
     * @throws IOException
     */
    public final short readShort()
    throws IOException
    {
        int fb = is.read();
        if ((fb&0x80)==0) {
            return (short) ((((byte)(fb<<1))>>1));
        } else if ((fb&0xC0)==0xC0) {
            return (short) ((is.read()<<8)|is.read());
        } else {
            short retval = (short) (fb<<10);
            retval = (short) ((retval>>2)|is.read());
            return retval;
        }
    }

    /** Reads a Java Unicode char.
     *  <br/><i>Note: compression is not mandatory</i>
     *
     * @return a char
     * @throws IOException
     */
    public final char readChar()
    throws IOException
    {
        return (char) readShort();
    }

    /** Reads a line of text from the wrapped input stream. *to implement*
     *
     * @return a String
     * @throws IOException
     */
    public final String readLine()
    throws IOException
    {
        throw new UnsupportedOperationException("Method readLine() not yet implemented.");
    }

    /** Reads 8 bytes to build a long.
     *
     * @return a long number
     * @throws IOException
     */
    private long read8Bytes()
    throws IOException
    {
        long retval=0;
        for(int i=0 ; i<8 ; i++) {
            retval = (retval << 8) | (long) is.read();    // shift and add byte
        }
        return retval;
    }

    /** Reads a java.util.Date value from wrapped input stream.
     *
     * @param __value a Date
     * @return a Date object
     * @throws IOException
     */
    public final Date readDate(Date __value)
    throws IOException
    {
        long dateTime = readLong();

        if (dateTime==-1L) {
            return null;
        } else {
            __value.setTime(dateTime);
            return __value;
        }
    }

    /** Reads a byte array from the wrapped input stream.
     *
     * @param __buf   The byte array to fill.
     * @param __size  The maximum number of bytes to read.
     * @throws IOException
     */
    private void readByteArray(final byte[] __buf, int __size)
    throws IOException
    {
        int pos = 0;
        int read = 0;
        while(__size>0 && read != -1) {
            read = is.read(__buf, pos, __size);
            if (read < 0) {
                throw new EOFException();
            }
            pos += read;
            __size -= read;
        }
    }

    /** Reads a byte array from the wrapped input stream.
     *
     * @param __size  The maximum number of bytes to read.
     * @return a byte[]
     * @throws IOException
     */
    public final byte[] readByteArray(int __size)
    throws IOException
    {
        byte[] retval = new byte[__size];
        readByteArray(retval, __size);
        return retval;
    }

    /** Reads a byte array from the wrapped input stream.
     *
     * @return a byte[]
     * @throws IOException
     */
    public final byte[] readByteArray()
    throws IOException
    {
        int len = readInt();
        return(len==-1 ? null : readByteArray(len));
    }

    /** Reads a 16-bit (short) signed array from the wrapped input stream.
     *
     * @return a short[]
     * @throws IOException
     */
    public final short[] readShortArray()
    throws IOException
    {
        int len = readInt();
        if (len == -1) {
            return null;
        } else {
            short retval[] = new short[len];
            for(int i=0; i<retval.length; i++) {
                retval[i] = readShort();
            }
            return retval;
        }
    }

    /** Reads a 32-bit signed integer array from the wrapped input stream.
     *
     * @return An int[]
     * @throws IOException
     */
    public final int[] readIntArray()
    throws IOException
    {
        int len = readInt();
        if (len == -1) {
            return null;
        }

        int retval[] = new int[len];
        for(int i=0; i<retval.length; i++) {
            retval[i] = readInt();
        }
        return retval;
    }

    /** Reads a 64-bit signed integer array from the wrapped input stream.
     *
     * @return A long[]
     * @throws IOException
     */
    public final long[] readLongArray()
    throws IOException
    {
        int len = readInt();
        if (len == -1) {
            return null;
        } else {
            long retval[] = new long[len];
            for(int i=0; i<retval.length; i++) {
                retval[i] = readLong();
            }
            return retval;
        }
    }

    /** Reads an array of boolean from the wrapped input stream.
     *
     * @return A boolean[]
     * @throws IOException
     */
    public final boolean[] readBooleanArray()
    throws IOException
    {
        int len = readInt();
        if (len == -1) {
            return null;
        } else {
            boolean retval[] = new boolean[len];
            for(int i=0; i<retval.length; i++) {
                retval[i] = readInt()==1;
            }
            return retval;
        }
    }

    /** Reads an array of double from the wrapped input stream.
     *
     * @return a double[]
     * @throws IOException
     */
    public final double[] readDoubleArray()
    throws IOException
    {
        int len = readInt();
        if (len == -1) {
            return null;
        }

        double retval[] = new double[len];
        for(int i=0; i<retval.length; i++) {
            retval[i] = readDouble();
        }
        return retval;
    }

    /** Reads an array of object from the wrapped input stream.
     *
     * @return a I[] (of the given class)
     * @throws IOException
     */
    @SuppressWarnings("unchecked")
	public final <I> I[] readObjectArray(final Class<I> clazz)
    throws IOException
    {
        int len = readInt();
        if (len == -1) return null;

        I[] retval = (I[]) Array.newInstance(clazz, len);
        for(int i=0; i<len; i++) {
            retval[i] = (I) readObject();
        }

        return retval;
    }

    /** Reads a map from the wrapped input stream, until a null key.
     *
     * @param __table a Map
     * @return a Map
     * @throws IOException
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	public final Map readMap(final Map __table)
    throws IOException
    {
        for(;;) {
            Object key = readObject();
            if (key==null) {
                break;
            }
            Object val = readObject();
            __table.put(key, val);
        }
        return __table;
    }

    /** Reads a collection from the wrapped input stream.
     *
     * @param __c a Collection
     * @return a Collection
     * @throws IOException
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
	public final Collection readCollection(final Object __c)
    throws IOException
    {
        Collection c = (Collection) __c;
        int len = readInt();

        while (len-- > 0) {
            c.add(readObject());
        }

        return c;
    }

    /** Builds the full java name of a field.
     *
     * @param __o the source object
     * @param __model a Field
     * @return a String
     */
    static String getFieldFullName(final Object __o, final Field __model) {
        final String className = __o.getClass().getName();
        final String fieldName = __model==null ? "Unknown" : __model.getName();
        return className + ':' + fieldName;
    }

    /** Reads the properties of an object through its setters.
     *
     * @param __object the source object (where we set properties).
     * @throws IOException
     */
    public final void readObjectProperties(final Object __object)
    throws IOException {

        Object param[] = new Object[1];
        Method[] flist = GFIObjectIO.getSetters(__object.getClass());

        try {
            for(int i=0 ; i<flist.length ; i++) {
                final Method method = flist[i];
                if (method.getParameterTypes()[0] == byte.class) {
                    param[0] = (byte) is.read();
                } else if (method.getParameterTypes()[0] == short.class) {
                    param[0] = readShort();
                } else if (method.getParameterTypes()[0] == int.class) {
                    param[0] = readInt();
                } else if (method.getParameterTypes()[0] == long.class) {
                    param[0] = readLong();
                } else if (method.getParameterTypes()[0] == float.class) {
                    param[0] = (float) readDouble();
                } else if (method.getParameterTypes()[0] == double.class) {
                    param[0] = readDouble();
                } else if (method.getParameterTypes()[0] == boolean.class) {
                    param[0] = readBoolean();
                } else if (method.getParameterTypes()[0] == String.class) {
                    param[0] = readSymbol();
                } else {
                    param[0] = readObject();
                }

                method.invoke(__object, param);
            }
        } catch (IllegalAccessException ex) {
            throw new GFIMarshalException(ex);
        } catch (InvocationTargetException ex) {
            throw new GFIMarshalException(ex.getTargetException());
        }
    }

    /**
     * Reads a "serialized" Object from this input stream and reconstructs
     * it, using standard Java deserialization of a length-prefixed byte array.
     *
     * @return The reconstructed Object
     * @exception IOException A normal I/O exception
     * @exception GFIMarshalException Unexpected class contents
     */
    public Object readSerialized()
    throws IOException {
        try {
            final Object retval = new ObjectInputStreamWithGfiParent(
                    new ByteArrayInputStream(readByteArray()),
                    getObjectIO())
            .readObject();

            boolean knownCase = gfiObjectIO_.getPersistenceTable().isKnownSerializedClass(retval.getClass());
            if(!knownCase){
                  Long uidInUse = ClassUtils.determineUidInUse(retval);
                  logger.warn("READ SERIALIZED: explicitUid [" + uidInUse + "] " + retval.getClass() + " , marshallingTableUsed: " + getObjectIO().getPersistenceTable().getClass().getSimpleName());
            }


            return retval;
        } catch (ClassNotFoundException ex) {
            throw new GFIMarshalException(ex);
        }
    }

    @Override
	public GFIObjectIO getObjectIO() {
        return gfiObjectIO_;
    }


}
