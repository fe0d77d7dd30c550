/*
 * Carries one byte field between an object and the stream by reflection. When the local class
 * lacks the field, 0 is sent in its place.
 */
package com.caldadex.ana.utils.io.marshal.dynamic.fieldserializers;

import com.caldadex.ana.utils.io.marshal.GFIAbstractInputStream;
import com.caldadex.ana.utils.io.marshal.GfiObjectOutput;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * A byte field, as one byte.
 */
public class FieldSerializerByte extends FieldSerializer {

    public FieldSerializerByte(final String className, final String fieldName, final Field field) {
        super(className, fieldName, field);
    }

    @Override
    public void read(final Object obj, final GFIAbstractInputStream is) throws IOException, IllegalAccessException {
        // The read is unconditional; canSet only decides whether obj receives the value, never
        // whether the stream moves.
        final byte value = is.readByte();
        if (canSet(obj)) {
            field.setByte(obj, value);
        }
    }

    @Override
    public void write(final Object obj, final GfiObjectOutput os) throws IOException, IllegalAccessException {
        // The constant 0 fits in a byte, so the conditional expression stays of type byte.
        os.writeByte(field != null ? field.getByte(obj) : 0);
    }
}
