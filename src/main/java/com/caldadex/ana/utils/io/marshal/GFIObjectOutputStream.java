/*
 * Encodes objects into the tagged format that GFIObjectInputStream decodes, sharing type indexes,
 * remote definitions and the persistence table through GFIObjectIO. The constructor writes the
 * protocol version byte unless the stream is for fragment use. writeObject writes null, emits
 * repeat objects as absolute or back references, and writes arrays of coded element types
 * directly. It hands every other object to writeSingleObject, which picks the final tag (remote
 * index, symbol, registered instance or serialized) and writes the payload through a marshaller.
 * An object is added to objectList_ before its fields are written, so later writes of the same
 * instance become references.
 */
package com.caldadex.ana.utils.io.marshal;

import com.caldadex.ana.utils.exception.ExceptionUtils;
import com.caldadex.ana.utils.io.marshal.dynamic.SerializationDefinition;
import com.caldadex.ana.utils.io.marshal.dynamic.SerializationDefinitionCache;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TYPE      OPCODE
 * null      00
 * array     01 element type code
 * object    type code ..marshalling code
 * string    04 ..marshalling code
 * serial    02 <data>
 * symbol    03
 * reference 12
 * back ref  -2
 * instance  13
 * 
 * 
 * 
 * @see GFIObjectInputStream
 * 
 * 
 */
public class GFIObjectOutputStream extends GFIAbstractOutputStream {
    private static final Logger logger_ = LoggerFactory.getLogger(GFIObjectOutputStream.class);


    /**
     * Identity set of registered objects in write order; it is null when references are disabled,
     * which turns off both reference tags.
     */
    protected final IdentitySetI objectList_;
    /**
     * Selects tag -2 with a distance from the end instead of tag 12 with an absolute position.
     */
    private boolean shouldUseBackReferences;

    /**
     * Read once from GFIObjectIO at construction.
     */
    private final boolean interruptible;

    public GFIObjectOutputStream(OutputStream os) throws IOException {
        // Defaults: any references on, back references off, version byte written.
        this(os, GFIObjectIO.getInstance(),IdentitySetIFactory.DEFAULT, true, false, false);
    }


    public GFIObjectOutputStream(OutputStream os, GFIObjectIO gfiObjectIO) throws IOException {
        this(os, gfiObjectIO,IdentitySetIFactory.DEFAULT, true, false,false);
    }

    public GFIObjectOutputStream(OutputStream os, GFIObjectIO gfiObjectIO, IdentitySetIFactory identitySetIFactory) throws IOException {
        this(os, gfiObjectIO,identitySetIFactory, true, false,false);
    }


    public GFIObjectOutputStream(OutputStream os, GFIObjectIO gfiObjectIO, boolean shouldUseAnyReferences, boolean shouldUseBackReferences) throws IOException {
        this(os, gfiObjectIO, IdentitySetIFactory.DEFAULT, shouldUseAnyReferences, shouldUseBackReferences, false);
    }

    public GFIObjectOutputStream(OutputStream os, GFIObjectIO gfiObjectIO, boolean shouldUseAnyReferences, boolean shouldUseBackReferences, boolean forFragmentUse) throws IOException {
        this(os, gfiObjectIO, IdentitySetIFactory.DEFAULT, shouldUseAnyReferences, shouldUseBackReferences, forFragmentUse);
    }

    protected GFIObjectOutputStream(OutputStream os, GFIObjectIO gfiObjectIO, IdentitySetIFactory identitySetIFactory, boolean shouldUseAnyReferences, boolean shouldUseBackReferences, boolean forFragmentUse) throws IOException {
        super(os, gfiObjectIO);
        this.interruptible = gfiObjectIO.isInterruptible();
        //initialize protocol if at top level within batch
        if (!forFragmentUse) {
            // Fragment streams write no version byte; every other stream starts with it, as the
            // input constructor expects.
            write(GFIObjectIO.VERSION_NO); // protocol version
        }
        this.shouldUseBackReferences = shouldUseBackReferences;

        // With references disabled no identity set is made, and writeObject skips the find call.
        objectList_ = (shouldUseAnyReferences)? identitySetIFactory.make() : null;
    }


    /**
     * This is guaranteed to write the structure of the supplied object, and the validity when and if the object is
     * read at the receiving end is conditioned to the actual defintion being valid and applicable by that time.
     */
    @Override
    public void writeObjectStructure(Object obj) throws IOException {
        SerializationDefinition currentDef = gfiObjectIO_.getSerializationDefinitionCache().lookupDefinitionByLocalObject(obj);
        // Unlike the input side's assert, a missing definition always raises an exception here.
        if (currentDef == null) {
            throw new RuntimeException("could not lookup definition for object class ["+obj.getClass().getName()+"]["+obj+"]");
        }
        try {
            currentDef.write(obj, this);
        }
        catch (InvocationTargetException e) {
            throw new IOException("underlying exception: "+e.getMessage());
        } catch (IllegalAccessException e) {
            throw new IOException("underlying exception: "+e.getMessage());
        }
    }


    /**
     * write a generic object. if the object is does not support any of the native types, a class lookup occurs
     */
    @Override
    public void writeObject(Object obj) throws IOException {
        // Checked at the start of every writeObject call, so a long write can stop between
        // objects.
        throwIfInterrupted();

        if (obj == null) {
            writeShort(0);
            return;
        }

        // Integer.MIN_VALUE means either not found or references disabled.
        int ref = objectList_ == null ? Integer.MIN_VALUE : objectList_.find(obj);

        if (ref != Integer.MIN_VALUE) {
            if (shouldUseBackReferences) {
                writeShort(-2);
                // Distance back from the newest entry: size 5 and ref 1 give 5-1-1 = 3, which the
                // reader turns back into position 1.
                writeInt(objectList_.size()-ref-1);
            } else {
                writeShort(12);
                writeInt(ref);
            }
            return;
        }

        // Arrays take the array tag only when their element type has its own code; objectified
        // arrays and element types mapped to Java serialization (code 2) are written whole through
        // writeSingleObject.
        if (obj.getClass().isArray()) {

            Class<?> componentType = obj.getClass().getComponentType();
            // Type code of the element class, not of the array class.
            int localTypeIndex = gfiObjectIO_.getClassDesc(componentType);

            if (gfiObjectIO_.isArrayObjectified(componentType)) {
                writeSingleObject(obj);
                return;
            }

            if (localTypeIndex == 2) {
                writeSingleObject(obj);
                return;
            }

            // Array tag followed by the element code; the reader switches on the same codes, 5 to
            // 11, with anything else meaning an object array.
            writeShort(1);
            writeShort(localTypeIndex);

            switch (localTypeIndex) {
            case 5:
                writeDoubleArray((double[])obj);
                break;

            case 6: // float[], each element written as a double
                float[] floats = (float[])obj;
                writeInt(floats.length);
                for (float f : floats) writeFloat(f);
                break;

            case 7:
                writeIntArray((int[])obj);
                break;

            case 8:
                writeShortArray((short[])obj);
                break;

            case 9:
                writeLongArray((long[])obj);
                break;

            case 10:
                writeBooleanArray((boolean[])obj);
                break;

            case 11:
                writeByteArray((byte[])obj);
                break;

            default:
                writeObjectArray((Object[])obj);
            }
        } else {
            writeSingleObject(obj);
        }
    }


    private void throwIfInterrupted() throws IOException {
        // Thread.interrupted() clears the interrupt flag, so the interrupt is consumed and
        // reported once through this exception; streams that are not interruptible ignore the
        // flag.
        if (interruptible && Thread.currentThread().isInterrupted() && Thread.interrupted()) {
            Throwable t = new SerializationInterruptedException("stream write task interrupted");
            // Wrapped so that callers see an IOException, which writeObject declares.
            throw ExceptionUtils.wrapWithIOException(t);
        }
    }


    private void writeSingleObject(Object obj) throws IOException {
        Class clazz = obj.getClass();
        // Starting code from the local class; below it is replaced by the remote definition's
        // index whenever the cache has a definition.
        int localtype = gfiObjectIO_.getClassDesc(clazz);
        SerializationDefinition remoteDef = gfiObjectIO_.getSerializationDefinitionCache().lookupDefinitionByLocalObject(obj);

        if (remoteDef != null) {
            int remoteIndex = remoteDef.getRemoteIndex();
            if (remoteIndex != localtype) {
                logger_.info("your local defintion of class ["+clazz.getSimpleName()+"] has a different index ["+localtype+"] from the remote definition with which we must comply ["+remoteIndex+"].  You might consider updating to a more recent version.");
            }
            // The remote index always wins, so the receiver can decode the object even when the
            // local code differs.
            localtype = remoteIndex;
        }

        if (localtype == 4) {
            // a string known to the remote side is sent as a symbol
            SerializationDefinitionCache defCache = gfiObjectIO_.getSerializationDefinitionCache();
            // A result of -1 means the string has no remote index, so it keeps tag 4.
            short index = (short) defCache.lookupRemoteIndexForString((String)obj);
            if (index != -1) {
                // Tag 3 sends the switch to writeSymbol, which repeats the lookup and still writes
                // the string inline if symbols are disabled.
                localtype = 3;
            }
        }

        int instanceIx=-1;
        if (localtype == 2) {
            // An object that maps to Java serialization but is also a registered instance is sent
            // as its index (tag 13) instead of its bytes.
            instanceIx = gfiObjectIO_.getPersistenceTable().indexOfInstance(obj);
            if (instanceIx >= 0) {
                localtype = 13;
            }
        }
        // A bare Object has no content to write, so it is accepted only as a registered instance.
        if (clazz == Object.class) {
            instanceIx = gfiObjectIO_.getPersistenceTable().indexOfInstance(obj);
            if (instanceIx < 0) {
                throw new GFIMarshalException("You intend to write an Object! Why?");
            }
            localtype = 13;
        }


        writeShort(localtype);

        switch (localtype) {
        case 4: // string
            writeString((String)obj);
            break;

        case 2: // java serialized

            if (logger_.isDebugEnabled())
                logger_.debug("standard serialization for object of type ["+obj.getClass().getName()+"]");
            writeSerialized(obj);
            break;


        case 3: // symbol
            writeSymbol((String)obj);
            break;

        case 13: // registered instance
            // Written as a short, matching readShort in readInstance.
            writeShort(instanceIx);
            break;

        default: {
            // Marshaller lookup: the persistence table first, then one created from the remote
            // definition.
            AbstractMarshaller p = gfiObjectIO_.getPersistenceTable().getMapping(localtype);
            if (p == null) {
                if (remoteDef != null) {
                    p = remoteDef.createMarshaller();
                }

                if (p == null) {
                    throw GFIMarshalException.unsupportedClassException(localtype);
                }
            }

            // Added before writeTo, so if this same object is met again while its fields are
            // written, it goes out as a reference tag.
            if (p.doRegister() && objectList_ != null) objectList_.add(obj);
            if (obj instanceof IOLockable) {
                // Holding the object's IO lock keeps other threads that synchronize on the same
                // lock from changing it while it is written.
                synchronized (((IOLockable)obj).getIOLock()) {
                    p.writeTo(this, obj);
                }
            } else {
                p.writeTo(this, obj);
            }
        }
        } // end of switch

    }

    /**
     * skip string lookup if symbols are disabled
     * 
     * @param string
     * @throws IOException
     *             writes string as short if remote, string if local
     */
    @Override
    public void writeSymbol(String string) throws IOException {
        SerializationDefinitionCache defCache = gfiObjectIO_.getSerializationDefinitionCache();
        // With symbols disabled the index is forced to -1, so the string is always written inline.
        short index = (areSymbolsEnabled()) ? (short) defCache.lookupRemoteIndexForString(string) : -1;
        writeShort(index);
        if (index == -1) {
            writeString(string);
        }
    }





    @Override
    public int getRegisteredObjectCount() {
        // Zero when references are disabled.
        return objectList_ == null ? 0 : objectList_.size();
    }

    /**
     * maintain sequence of registered objects to ensure receiving provides consistent list across apps.
     * 
     * Does nothing if reference identification is not used.
     * 
     * @param cnt
     */
    public void registerNullObjects(int cnt) {
        if (objectList_ != null)
            objectList_.skip(cnt);
    }


    /**
     * Null when the stream was built with references disabled.
     */
    public IdentitySetI getObjectTable() {
        return objectList_;
    }


    public int getIdentitySetSize() {
        // Same value as getRegisteredObjectCount.
        return objectList_ == null ? 0 : objectList_.size();
    }

}
