/*
 * Carries a field of any reference type between an object and the stream as a nested object. When
 * the local field is missing, null is written.
 */
package com.caldadex.ana.utils.io.marshal.dynamic.fieldserializers;

import com.caldadex.ana.utils.io.marshal.GFIAbstractInputStream;
import com.caldadex.ana.utils.io.marshal.GfiObjectOutput;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Any other field, as a nested object.
 */
public class FieldSerializerObject extends FieldSerializer {

    public FieldSerializerObject(final String className, final String fieldName, final Field field) {
        super(className, fieldName, field);
    }

    @Override
    public void read(final Object obj, final GFIAbstractInputStream is) throws IOException, IllegalAccessException {
        // The nested object is read fully even when it is discarded, since its bytes must be
        // passed over.
        final Object value = is.readObject();
        if (canSet(obj)) {
            // Field.set throws IllegalArgumentException when the read value's type cannot be held
            // by the local field.
            field.set(obj, value);
        }
    }

    @Override
    public void write(final Object obj, final GfiObjectOutput os) throws IOException, IllegalAccessException {
        // A missing field is written as null, so the peer reads an absent object.
        os.writeObject(field != null ? field.get(obj) : null);
    }
}
