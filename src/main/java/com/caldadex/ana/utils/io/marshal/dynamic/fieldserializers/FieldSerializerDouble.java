/*
 * Carries one double field between an object and the stream by reflection. When the local class
 * has no such field, 0.0 is written.
 */
package com.caldadex.ana.utils.io.marshal.dynamic.fieldserializers;

import com.caldadex.ana.utils.io.marshal.GFIAbstractInputStream;
import com.caldadex.ana.utils.io.marshal.GfiObjectOutput;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * A double field, in the compact double form.
 */
public class FieldSerializerDouble extends FieldSerializer {

    public FieldSerializerDouble(final String className, final String fieldName, final Field field) {
        super(className, fieldName, field);
    }

    @Override
    public void read(final Object obj, final GFIAbstractInputStream is) throws IOException, IllegalAccessException {
        // The value is always consumed, even when obj is null or the field is absent here, so
        // later fields stay aligned.
        final double value = is.readDouble();
        if (canSet(obj)) {
            field.setDouble(obj, value);
        }
    }

    @Override
    public void write(final Object obj, final GfiObjectOutput os) throws IOException, IllegalAccessException {
        // Field.getDouble also widens narrower numeric primitive fields, such as int or float, to
        // double.
        os.writeDouble(field != null ? field.getDouble(obj) : 0d);
    }
}
