/*
 * Carries one float field between an object and the stream by reflection. When no local field
 * matches, 0.0f is written.
 */
package com.caldadex.ana.utils.io.marshal.dynamic.fieldserializers;

import com.caldadex.ana.utils.io.marshal.GFIAbstractInputStream;
import com.caldadex.ana.utils.io.marshal.GfiObjectOutput;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * A float field, written as a double.
 */
public class FieldSerializerFloat extends FieldSerializer {

    public FieldSerializerFloat(final String className, final String fieldName, final Field field) {
        super(className, fieldName, field);
    }

    @Override
    public void read(final Object obj, final GFIAbstractInputStream is) throws IOException, IllegalAccessException {
        // Reading before canSet means a float that cannot be stored locally is still passed over
        // in the stream.
        final float value = is.readFloat();
        if (canSet(obj)) {
            field.setFloat(obj, value);
        }
    }

    @Override
    public void write(final Object obj, final GfiObjectOutput os) throws IOException, IllegalAccessException {
        // Field.getFloat also accepts byte, short, char, int and long fields and widens them to
        // float.
        os.writeFloat(field != null ? field.getFloat(obj) : 0f);
    }
}
