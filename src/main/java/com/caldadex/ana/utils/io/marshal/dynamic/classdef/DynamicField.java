/*
 * Describes one serialized field by its position index, its name and a coarse value kind from
 * Type. Only enum fields also carry a DynamicEnumDefinition that lists their constants.
 */
package com.caldadex.ana.utils.io.marshal.dynamic.classdef;

import java.io.Serializable;

/**
 * a class defining a field (name, type, index)
 * used in dynamic class (adaption of serializable field for java.io.Serializable)
 */
public class DynamicField implements Serializable {
    private static final long serialVersionUID = -9216126865163000066L;

    public static enum Type {
        BYTE,

        SHORT,
        CHAR,
        INT,
        LONG,
        FLOAT,
        DOUBLE,
        BOOL,
        STRING,
        OBJECT,
        ENUM
    }

    /* field name */
    private String          fieldName;
    private int             index;
    private Type            type;
    private DynamicEnumDefinition dynamicEnumDefinition;

    public DynamicField(final int index, final String fieldName, final Type type, final String fieldTypeName) {
        this.index = index;
        this.fieldName = fieldName;
        this.type = type;
        // fieldTypeName is used only for ENUM. For every other kind it is ignored and
        // dynamicEnumDefinition stays null, so callers must check the type before using
        // getDynamicEnumDefinition.
        if(type == Type.ENUM){
            this.dynamicEnumDefinition = new DynamicEnumDefinition(fieldTypeName);
        }
    }

    public String getFieldName() {
        return fieldName;
    }

    public int getIndex() {
        return index;
    }

    public Type getType() {
        return type;
    }

    /**
     * Package-private, so only classes in this package can change the kind after construction.
     */
    void setType(final Type type) {
        this.type = type;
    }

    public DynamicEnumDefinition getDynamicEnumDefinition() {
        return dynamicEnumDefinition;
    }

    @Override
    public String toString() {
        return "DynamicField{" +
            "fieldName='" + fieldName + '\'' + ", index=" + index + ", type=" + type + ", dynamicEnumDefinition="
                + dynamicEnumDefinition + '}';
    }
}
