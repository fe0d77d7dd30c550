/*
 * Carries one long field between an object and the stream by reflection. A field missing locally
 * is sent as 0L.
 */
package com.caldadex.ana.utils.io.marshal.dynamic.fieldserializers;

import com.caldadex.ana.utils.io.marshal.GFIAbstractInputStream;
import com.caldadex.ana.utils.io.marshal.GfiObjectOutput;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * A long field, in the compact long form.
 */
public class FieldSerializerLong extends FieldSerializer {

    public FieldSerializerLong(final String className, final String fieldName, final Field field) {
        super(className, fieldName, field);
    }

    @Override
    public void read(final Object obj, final GFIAbstractInputStream is) throws IOException, IllegalAccessException {
        // The value is consumed before the canSet check, so a value with nowhere to go still moves
        // the stream to the next field.
        final long value = is.readLong();
        if (canSet(obj)) {
            field.setLong(obj, value);
        }
    }

    @Override
    public void write(final Object obj, final GfiObjectOutput os) throws IOException, IllegalAccessException {
        // Field.getLong widens byte, short, char and int fields to long.
        os.writeLong(field != null ? field.getLong(obj) : 0L);
    }
}
