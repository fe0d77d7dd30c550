/*
 * Declares a marshalling table that links classes, marshallers, instances and symbols to integer
 * indices. It also tracks known serialized classes and array handling, and hands out an
 * ImmutableReuser. complete() is called after the highest mapped index may have changed.
 */
package com.caldadex.ana.utils.io.marshal;

import java.io.Serializable;

public interface AbstractMarshallingTable {

    /**
     * Called after the max mapped Ix may have changed "under" the table...
     */
    public void complete();

    public ImmutableReuser getImmutableReuser();

    public int getClassDesc(Class<?> onClass);

    public Class<?> getClassType(int inx, Class<?> forClass);

    public AbstractMarshaller<?, ?>[] getClasses();

    public String[] getSymbols();

    public boolean isKnownSerializedClass(Class<?> onClass);

    public Class<?> getClass(int inx);

    public AbstractMarshaller<?, ?> getMapping(int inx);

    public Object getInstance(int inx);

    public int indexOfInstance(Object instance);

    public boolean addKnownSerializedClass(String className);

    public boolean addKnownSerializedClass(Class<? extends Serializable> val);

    public int getHighestMappedIx();

    public boolean isArrayObjectified(Class<?> clazz);

}
