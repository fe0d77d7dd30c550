package com.caldadex.ana.utils.io.marshal.dynamic.classdef;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * represents the field-list (well define exactly how the field list looks form name, type, index into list, class-name)
 * of a class to define how it will be serialize or if saved in a serialized form can be used to deserialize.
 */
public class DynamicClass implements Serializable {
    /**
     * Keyed by field name, so a field added under an existing name replaces the earlier one, and
     * iteration runs in name order.
     */
    private Map<String, DynamicField> mapOfNameToField = new TreeMap<String, DynamicField>();
    /** defines that marshaller that maps 1:1 to this dynamic class (class serialized by GFIObject)
     */
    private String marshallerName;
    private String className;
    private int index;
    private long classSerialUid;
    private static final long serialVersionUID = 1928137622980471179L;

    public DynamicClass(final int index, final String className, final String marshallerName,
                        final long classSerialUid) {
        super();
        this.className = className;
        this.index = index;
        this.marshallerName = marshallerName;
        this.classSerialUid = classSerialUid;
    }

    public void add(final DynamicField dynamicField) {
        mapOfNameToField.put(dynamicField.getFieldName(), dynamicField);
    }

    public String getClassName() {
        return className;
    }

    public int getIndex() {
        return index;
    }

    public String getMarshallerName() {
        return marshallerName;
    }

    public Map<String, DynamicField> getMapOfNameToField() {
        return mapOfNameToField;
    }

    /**
     * Returns a new list, so changing it leaves the field map untouched.
     */
    public List<String> getFieldNamesInOrder() {
        final ArrayList<String> retval = new ArrayList<String>(mapOfNameToField.keySet());
        Collections.sort(retval);
        return retval;
    }

    public long getClassSerialUid() {
        return classSerialUid;
    }

    /**
     * Identity is the class name alone. Index, marshaller, serial UID and fields are ignored, so
     * two definitions of one class with different field lists compare equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final DynamicClass that = (DynamicClass) o;

        if (className != null ? !className.equals(that.className) : that.className != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes only the class name, matching equals; a null name hashes to 0.
        return className != null ? className.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "DynamicClass{" +
                "mapOfNameToField=" + mapOfNameToField + ", marshallerName='" + marshallerName + '\'' + ", className='"
                + className + '\'' + ", index=" + index + ", classSerialUid=" + classSerialUid + '}';
    }
}
