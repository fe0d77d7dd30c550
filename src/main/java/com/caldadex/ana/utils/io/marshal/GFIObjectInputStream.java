/*
 * Decodes objects from a byte stream in the tagged format that GFIObjectOutputStream writes, using
 * the shared GFIObjectIO for type mappings, remote definitions and the immutable reuser. The
 * constructor consumes a one-byte protocol version before anything else, so the stream must be
 * positioned at its start. readObject reads a short type tag and dispatches to one of several
 * paths: null, a reference into objectList, a primitive or object array, a string, a symbol,
 * Java-serialized data, a registered instance, or a marshaller chosen by type index. readSymbol
 * and readInstance resolve their indexes against tables held by GFIObjectIO, not against data in
 * the stream.
 */
package com.caldadex.ana.utils.io.marshal;

import com.caldadex.ana.utils.io.marshal.dynamic.SerializationDefinition;
import com.caldadex.ana.utils.io.marshal.dynamic.SerializationDefinitionCache;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 *
 *  @see GFIObjectOutputStream
 */
public final class GFIObjectInputStream extends GFIAbstractInputStream
{
    /**
     * Objects seen on this stream, indexed by position; tags 12 and -2 resolve against this list,
     * and getObjectTable exposes it.
     */
    private final IdentitySetI objectList = new IdentitySetListImpl();

    /**
     * Pass-thru constructor
     */
    public GFIObjectInputStream(InputStream in) throws IOException {
        // Uses the process-wide GFIObjectIO instance.
        this(in, GFIObjectIO.getInstance());
    }


    public GFIObjectInputStream(InputStream in, GFIObjectIO gfiObjectIO) throws IOException {
        super(in, gfiObjectIO);

        gfiObjectIO.assertPTConfigured();

        // InputStream.read returns -1 on an empty stream, and that value is reported in the
        // exception like any other mismatching byte.
        int version = in.read();

        // protocol version 3
        if (version != GFIObjectIO.VERSION_NO) {
            throw new IOException("Incompatible version: " + version+" local: "+GFIObjectIO.VERSION_NO);
        }
    }


    @Override
    public Object readObject() throws IOException {
        // A tag of -1 is treated as end of data rather than as a type.
        int remoteTypeIndex = readShort();
        if (remoteTypeIndex == -1) {
            throw new EOFException("expecting valid type index processing object, read -1");
        }

        boolean isArray = false;
        // Tag 1 marks an array, and the next short is the element type code; for example, 1
        // followed by 7 means int[].
        if (remoteTypeIndex == 1) {
            isArray = true;
            remoteTypeIndex = readShort();
            if (remoteTypeIndex == -1) {
                throw new EOFException("expecting valid type index processing array of objects, read -1");
            }
        }

        Object retval = null;
        if (remoteTypeIndex == 0)  {
            return null;
        }
        else if (remoteTypeIndex == 12) { // reference to an already registered object
            // Absolute position in objectList.
            int inx = readInt();
            return internalize(objectList.get(inx));
        }
        else if (remoteTypeIndex == -2) { // back reference, counted from the end of the list
            // Distance back from the newest entry: with 5 entries and inx 3, position 5-1-3 = 1 is
            // returned, which undoes the writer's size-ref-1.
            int inx = readInt();
            return internalize(objectList.get(objectList.size()-1 - inx));
        }


        if (isArray) {
            switch (remoteTypeIndex) {
            case 5:
                retval = readDoubleArray();
                break;

            case 6: {
                // An int length followed by one readFloat per element, matching the writer's case
                // 6.
                float[] floats = new float[readInt()];
                for (int i = 0; i < floats.length; i++) floats[i] = readFloat();
                retval = floats;
                break;
            }

            case 7:
                retval = readIntArray();
                break;

            case 8:
                retval = readShortArray();
                break;

            case 9:
                retval = readLongArray();
                break;

            case 10:
                retval = readBooleanArray();
                break;

            case 11:
                retval = readByteArray();
                break;

            default: {
                // Any other element code is an object array whose component class comes from
                // getClassType, with Object.class passed as the fallback.
                retval = readObjectArray(gfiObjectIO_.getClassType(remoteTypeIndex, Object.class));
            }
                break;
            }
        } else {

            switch (remoteTypeIndex) {
            case 2: // java serialized
                retval = readSerialized();
                break;

            case 3: // symbol
                retval = readSymbol();
                break;

            case 4: // string
                retval = readString();
                break;

            case 13: // registered instance
                retval = readInstance();
                break;

            default: {

                // When the definition cache flags this remote index, the remote definition
                // consumes the data; otherwise the persistence table's marshaller for the index
                // does.
                if (gfiObjectIO_.getSerializationDefinitionCache().isLocalClassMissingForRemoteIndex(remoteTypeIndex)) {
                    SerializationDefinition defFactory = gfiObjectIO_.getSerializationDefinitionCache().lookupDefinitionByRemoteTypeIndex(remoteTypeIndex);
                    try {
                        defFactory.read(retval, this);
                    }
                    catch (IllegalAccessException e) {
                        logger.warn("error reading stream", e);
                        throw new IOException("underlying exception: "+e.getMessage(), e);
                    }
                } else {
                    AbstractMarshaller p = gfiObjectIO_.getPersistenceTable().getMapping(remoteTypeIndex);
                    if (p == null) {
                        // With no marshaller for the index, the rest of the stream cannot be
                        // decoded, so reading stops here.
                        throw GFIMarshalException.unsupportedClassException(remoteTypeIndex);
                    }

                    retval = p.readFrom(this);

                    // An object implementing PostReadCallable may substitute the value that is
                    // returned, once its data has been read.
                    if (retval instanceof AbstractMarshaller.PostReadCallable) {
                        retval = ((AbstractMarshaller.PostReadCallable)retval).callPostRead(retval);
                    }
                }
            }
            } //end switch
        }

        return retval;
    }


    /**
     * Returns whatever the GFIObjectIO immutable reuser maps the object to; both reference tags
     * use this, but newly read objects do not.
     */
    private Object internalize(Object o) {
        return this.gfiObjectIO_.getImmutableReuser().get(o);
    }


    /**
     * Reads a symbol: an index of -1 is followed by the string itself, any other
     * index is resolved against the remote symbol strings of the definition cache.
     *
     * @return the symbol string
     */
    @Override
    public String readSymbol() throws IOException {
        // -1 means the writer had no remote index for the string, so the text follows inline; this
        // mirrors writeSymbol on the output side.
        short index = readShort();
        String retval;

        if (index == -1) {
            retval = readString();
        } else {
            SerializationDefinitionCache defCache = gfiObjectIO_.getSerializationDefinitionCache();
            retval = defCache.lookupRemoteStringForIndex(index);
        }

        return retval;
    }

    public Object readInstance() throws IOException {
        // Index into the persistence table's registered instances, as written for tag 13 by
        // writeSingleObject.
        short index = readShort();
        if (index == -1) {
            throw new GFIMarshalException("Unknown instance");
        }
        return gfiObjectIO_.getPersistenceTable().getInstance(index);
    }


    public IdentitySetI getObjectTable() {
        return objectList;
    }


    public void readObjectStructure(Object obj) throws IOException {
        SerializationDefinition currentDef =
                gfiObjectIO_.getSerializationDefinitionCache().lookupDefinitionByLocalObject(obj);
        // Checked only when assertions are enabled; otherwise a null definition fails at the read
        // call below.
        assert (currentDef != null) : "currentDef cannot be null. we must have some defintion for the object at hand, in this case ["+obj+"] of class ["+obj.getClass().getName()+"]";
        try {
            currentDef.read(obj, this);
        }
        catch (IllegalAccessException e) {
            throw new IOException("underlying exception: "+e.getMessage());
        }
    }
}
