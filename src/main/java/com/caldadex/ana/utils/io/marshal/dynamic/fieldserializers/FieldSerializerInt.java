/*
 * Carries one int field between an object and the stream by reflection. When the local class lacks
 * the field, 0 goes out.
 */
package com.caldadex.ana.utils.io.marshal.dynamic.fieldserializers;

import com.caldadex.ana.utils.io.marshal.GFIAbstractInputStream;
import com.caldadex.ana.utils.io.marshal.GfiObjectOutput;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * An int field, in the compact int form.
 */
public class FieldSerializerInt extends FieldSerializer {

    public FieldSerializerInt(final String className, final String fieldName, final Field field) {
        super(className, fieldName, field);
    }

    @Override
    public void read(final Object obj, final GFIAbstractInputStream is) throws IOException, IllegalAccessException {
        // The int is consumed whatever canSet says, so skipping an unknown field leaves the stream
        // in step.
        final int value = is.readInt();
        if (canSet(obj)) {
            field.setInt(obj, value);
        }
    }

    @Override
    public void write(final Object obj, final GfiObjectOutput os) throws IOException, IllegalAccessException {
        // Field.getInt widens byte, short and char fields to int and throws
        // IllegalArgumentException for wider types.
        os.writeInt(field != null ? field.getInt(obj) : 0);
    }
}
