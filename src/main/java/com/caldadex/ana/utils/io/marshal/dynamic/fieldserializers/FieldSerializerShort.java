/*
 * Carries one short field between an object and the stream by reflection. When there is no local
 * field, 0 is written.
 */
package com.caldadex.ana.utils.io.marshal.dynamic.fieldserializers;

import com.caldadex.ana.utils.io.marshal.GFIAbstractInputStream;
import com.caldadex.ana.utils.io.marshal.GfiObjectOutput;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * A short field, in the compact short form.
 */
public class FieldSerializerShort extends FieldSerializer {

    public FieldSerializerShort(final String className, final String fieldName, final Field field) {
        super(className, fieldName, field);
    }

    @Override
    public void read(final Object obj, final GFIAbstractInputStream is) throws IOException, IllegalAccessException {
        // The short is always read, so dropping the value never shifts the fields that follow.
        final short value = is.readShort();
        if (canSet(obj)) {
            field.setShort(obj, value);
        }
    }

    @Override
    public void write(final Object obj, final GfiObjectOutput os) throws IOException, IllegalAccessException {
        // Field.getShort widens a byte field to short and throws IllegalArgumentException for
        // other types.
        os.writeShort(field != null ? field.getShort(obj) : 0);
    }
}
