/*
 * Provides marshallers that write and read the boxed primitive wrappers, a plain Object and Date
 * subclasses on the GFI object streams, each as a nested subclass whose writeTo and readFrom
 * mirror each other. The static factories hand out a new marshaller on every call, and because
 * doRegister returns false none registers itself, so callers get them from the factories or
 * construct them directly. On read, the numeric wrappers box what they read and pass it through
 * the stream's immutable reuser, returning whatever it gives back. Boolean skips the reuser and
 * returns the shared Boolean constants.
 */
package com.caldadex.ana.utils.io.marshal;

import java.io.IOException;
import java.util.Date;

/**
 * Marshallers for the standard java.lang wrapper types, Object and Date.
 * <p/>
 * This class is NOT registered.
 */
public abstract class StandardObjectMarshaller<V> extends AbstractMarshaller<V, V>
{

    public StandardObjectMarshaller(Class<V> atype)
    {
        super(atype);
    }

    /**
     * Passes a primitive class and value through to AbstractMarshaller; in this file only the Date
     * marshaller uses it, with Long.TYPE and a time.
     */
    public StandardObjectMarshaller(Class<V> atype, Class primClass, Object primValue)
    {
        super(atype, primClass, primValue);
    }

    /**
     * These marshallers never register themselves.
     * @return false
     */
    @Override
    public boolean doRegister()
    {
        return false;
    }

    /**
     * There is no factory for the Date marshaller, which has to be told its concrete Date class.
     */
    public static AbstractMarshaller newObjectPersister()
    {
        return new ObjectMarshaller();
    }

    public static AbstractMarshaller newIntegerObjectPersister()
    {
        return new IntegerObjectMarshaller();
    }

    public static AbstractMarshaller newLongObjectPersister()
    {
        return new LongObjectMarshaller();
    }

    public static AbstractMarshaller newShortObjectPersister()
    {
        return new ShortObjectMarshaller();
    }

    public static AbstractMarshaller newDoubleObjectPersister()
    {
        return new DoubleObjectMarshaller();
    }

    public static AbstractMarshaller newFloatObjectPersister()
    {
        return new FloatObjectMarshaller();
    }

    public static AbstractMarshaller newBooleanObjectPersister()
    {
        return new BooleanObjectMarshaller();
    }

    public static AbstractMarshaller newByteObjectPersister()
    {
        return new ByteObjectMarshaller();
    }
    //--------------------------------------------------------------------------------------------
    static class ObjectMarshaller extends StandardObjectMarshaller<Object>
    {
        public ObjectMarshaller()
        {
            super(Object.class);
        }

        /**
         * A bare Object has no state, so zero bytes are written and readFrom consumes none; the
         * reader gets a fresh Object, never the instance that was written.
         */
        @Override
        public void writeTo(GfiObjectOutput out, Object object)
                throws IOException {}

        @Override
        public Object readFrom(GFIObjectInputStream in)
                throws IOException
        {
            return new Object();
        }
    }
    //--------------------------------------------------------------------------------------------
    static class IntegerObjectMarshaller extends StandardObjectMarshaller<Integer>
    {
        public IntegerObjectMarshaller()
        {
            super(Integer.class);
        }

        @Override
        public void writeTo(GfiObjectOutput out, Integer object)
                throws IOException
        {
            // Unboxing means a null Integer throws NullPointerException before anything is
            // written.
            out.writeInt(object.intValue());
        }

        @Override
        public Integer readFrom(GFIObjectInputStream in)
                throws IOException
        {
            // Reads an int, boxes it and returns the instance the stream's immutable reuser
            // supplies for it; the cast assumes the reuser returns an Integer when given an
            // Integer.
            return (Integer) in.gfiObjectIO_.getImmutableReuser().get(Integer.valueOf(in.readInt()));
        }

    }
    //--------------------------------------------------------------------------------------------
    static class DoubleObjectMarshaller extends StandardObjectMarshaller<Double>
    {
        public DoubleObjectMarshaller()
        {
            super(Double.class);
        }

        @Override
        public void writeTo(GfiObjectOutput out, Double object)
                throws IOException
        {
            out.writeDouble(object.doubleValue());
        }

        @Override
        public Double readFrom(GFIObjectInputStream in)
                throws IOException
        {
            // Same pattern as Integer: a double is read, boxed, then passed through the reuser.
            return (Double) in.gfiObjectIO_.getImmutableReuser().get(Double.valueOf(in.readDouble()));
        }

    }
    //--------------------------------------------------------------------------------------------
    static class ShortObjectMarshaller extends StandardObjectMarshaller<Short>
    {
        public ShortObjectMarshaller()
        {
            super(Short.class);
        }

        @Override
        public void writeTo(GfiObjectOutput out, Short object)
                throws IOException
        {
            out.writeShort(object.shortValue());
        }

        @Override
        public Short readFrom(GFIObjectInputStream in)
                throws IOException
        {
            return (Short) in.gfiObjectIO_.getImmutableReuser().get(Short.valueOf(in.readShort()));
        }

    }
    //--------------------------------------------------------------------------------------------
    static class LongObjectMarshaller extends StandardObjectMarshaller<Long>
    {
        public LongObjectMarshaller()
        {
            super(Long.class);
        }

        @Override
        public void writeTo(GfiObjectOutput out, Long object)
                throws IOException
        {
            out.writeLong(object.longValue());
        }

        @Override
        public Long readFrom(GFIObjectInputStream in)
                throws IOException
        {
            return (Long) in.gfiObjectIO_.getImmutableReuser().get(Long.valueOf(in.readLong()));
        }

    }
    //--------------------------------------------------------------------------------------------
    static class ByteObjectMarshaller extends StandardObjectMarshaller<Byte>
    {
        public ByteObjectMarshaller()
        {
            super(Byte.class);
        }

        @Override
        public void writeTo(GfiObjectOutput out, Byte object)
                throws IOException
        {
            out.write(object.byteValue());
        }

        @Override
        public Byte readFrom(GFIObjectInputStream in)
                throws IOException
        {
            // The (byte) cast keeps only the low eight bits of the int read, so 251 comes back as
            // -5.
            return (Byte) in.gfiObjectIO_.getImmutableReuser().get( Byte.valueOf((byte)in.read()) );
        }

    }
    //--------------------------------------------------------------------------------------------
    /**
     * Boolean is encoded as a single byte, 0 meaning false.
     */
    static class BooleanObjectMarshaller extends StandardObjectMarshaller<Boolean>
    {
        public BooleanObjectMarshaller()
        {
            super(Boolean.class);
        }

        @Override
        public void writeTo(GfiObjectOutput out, Boolean object)
                throws IOException
        {
            // true is written as the byte 1 and false as 0.
            out.write( (object.booleanValue() ? 1 : 0 ));
        }

        @Override
        public Boolean readFrom(GFIObjectInputStream in)
                throws IOException
        {
            // Any non-zero byte reads as TRUE and only 0 reads as FALSE; returning the shared
            // constants makes a reuser lookup unnecessary.
            return (in.read() == 0) ? Boolean.FALSE : Boolean.TRUE;
        }

    }
    //--------------------------------------------------------------------------------------------
    static class FloatObjectMarshaller extends StandardObjectMarshaller<Float>
    {
        public FloatObjectMarshaller()
        {
            super(Float.class);
        }

        @Override
        public void writeTo(GfiObjectOutput out, Float object)
                throws IOException
        {
            // A Float travels as a double; widening float to double is exact and readFrom narrows
            // it back with a cast, so the value round-trips unchanged as long as both sides keep
            // this encoding.
            out.writeDouble(object.floatValue());
        }

        @Override
        public Float readFrom(GFIObjectInputStream in)
                throws IOException
        {
        
        	return (Float) in.gfiObjectIO_.getImmutableReuser().get( Float.valueOf((float)in.readDouble()));
        }

    }
    //--------------------------------------------------------------------------------------------
    static class DateObjectMarshaller<D extends Date> extends StandardObjectMarshaller<D>
    {
        public DateObjectMarshaller(Class<D> dateClazz)
        {
            super(dateClazz);
        }

        public DateObjectMarshaller(Class<D> dateClazz, long time)
        {
            // Supplies Long.TYPE and the boxed time as the primitive class and value for the
            // superclass.
            super(dateClazz, Long.TYPE, Long.valueOf(time));
        }

        @Override
        public void writeTo(GfiObjectOutput out, D object)
                throws IOException
        {
            // How a Date is encoded is left entirely to the stream's writeDate.
            out.writeDate(object);
        }

        @Override
        public D readFrom(GFIObjectInputStream in)
                throws IOException
        {
            // A new D from newInstance(null) is handed to in.readDate and its result returned; the
            // cast to D is unchecked under erasure, so a wrong type only surfaces where the caller
            // uses the result as D.
            return (D) in.readDate(newInstance(null));
        }

    }
}
