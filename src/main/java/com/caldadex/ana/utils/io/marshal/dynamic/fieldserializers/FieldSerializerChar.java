/*
 * Carries one char field between an object and the stream by reflection. A field missing locally
 * is written as the zero char.
 */
package com.caldadex.ana.utils.io.marshal.dynamic.fieldserializers;

import com.caldadex.ana.utils.io.marshal.GFIAbstractInputStream;
import com.caldadex.ana.utils.io.marshal.GfiObjectOutput;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * A char field, in the compact short form.
 */
public class FieldSerializerChar extends FieldSerializer {

    public FieldSerializerChar(final String className, final String fieldName, final Field field) {
        super(className, fieldName, field);
    }

    @Override
    public void read(final Object obj, final GFIAbstractInputStream is) throws IOException, IllegalAccessException {
        // The char is taken from the stream before canSet is checked, so the next field starts at
        // the right position.
        final char value = is.readChar();
        if (canSet(obj)) {
            field.setChar(obj, value);
        }
    }

    @Override
    public void write(final Object obj, final GfiObjectOutput os) throws IOException, IllegalAccessException {
        // 0 is a constant within char range, so the conditional has type char without a cast.
        os.writeChar(field != null ? field.getChar(obj) : 0);
    }
}
