package com.caldadex.ana.utils.io.marshal;

import java.io.IOException;
import java.io.ObjectOutput;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Permits writing GFI object structures and attributes using the given
 * persistence table.
 * 
 */
public interface GfiObjectOutput extends ObjectOutput {


    /**
     * write a string as a symbol index when one is known, otherwise as the string itself
     * 
     * @param obj object
     * @throws IOException IOExce
     */
    void writeSymbol(String obj) throws IOException;

    /**
     * @param obj object
     * @throws IOException IO
     */
    void writeString(String obj) throws IOException;

    /**
     * @param obj Date
     * @throws IOException IO
     */
    void writeDate(Date obj) throws IOException;

    /**
     * @param array array
     * @throws IOException IO
     */
    void writeByteArray(byte[] array) throws IOException;

    /**
     * @param array array
     * @throws IOException IO
     */
    void writeIntArray(int[] array) throws IOException;

    /**
     * @param array array
     * @throws IOException IO
     */
    void writeBooleanArray(boolean[] array) throws IOException;

    /**
     * @param array array
     * @throws IOException IO
     */
    void writeDoubleArray(double[] array) throws IOException;

    /**
     * @param array array
     * @throws IOException IO
     */
    void writeLongArray(long[] array) throws IOException;

    /**
     * @param array Object Array
     * @throws IOException IO
     */
    void writeObjectArray(Object[] array) throws IOException;

    /**
     * @param map Map
     * @throws IOException IO
     */
    void writeMap(Map map) throws IOException;

    /**
     * @param collection Collection
     * @throws IOException IO
     */
    void writeCollection(Collection collection) throws IOException;

    /**
     * write the object's properties as a map
     * 
     * @param obj Object
     * @throws IOException IO
     */
    void writeObjectProperties(Object obj) throws IOException;

    /**
     * use java serialization to write the object
     * 
     * @param obj object
     * @throws IOException IO
     */
    void writeSerialized(Object obj) throws IOException;

    /**
     * write the structure of the pass object upon which the receive only side
     * can invoke the read(Obj) and apply to the target object the new value.
     * 
     * @param obj
     *            the object to be serialized
     * @throws IOException
     *             for whatever reason
     */
    void writeObjectStructure(Object obj) throws IOException;

    /**
     * determine number of objects written to the stream
     * 
     * Currently this is limited to registered objects
     * 
     * @return count
     */
    int getRegisteredObjectCount();

    /**
     * obtain the object IO configuration used by the stream
     * 
     * @return the GFIObjectIO
     */
    GFIObjectIO getGfiObjectIO();

    /**
     * disable symbols, e.g., when streaming complete object graphs
     * 
     * @param enabled
     *            permit symbols
     * @return previous value
     */
    boolean setSymbolsEnabled(boolean enabled);

}
