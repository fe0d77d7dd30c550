/*
 * Carries one boolean field between an object and the stream by reflection. read always takes the
 * value off the stream before deciding whether to store it.
 */
package com.caldadex.ana.utils.io.marshal.dynamic.fieldserializers;

import com.caldadex.ana.utils.io.marshal.GFIAbstractInputStream;
import com.caldadex.ana.utils.io.marshal.GfiObjectOutput;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * A boolean field, as one byte.
 */
public class FieldSerializerBoolean extends FieldSerializer {

    public FieldSerializerBoolean(final String className, final String fieldName, final Field field) {
        super(className, fieldName, field);
    }

    @Override
    public void read(final Object obj, final GFIAbstractInputStream is) throws IOException, IllegalAccessException {
        // Consuming first means a dropped value still moves the stream past this field.
        final boolean value = is.readBoolean();
        if (canSet(obj)) {
            field.setBoolean(obj, value);
        }
    }

    @Override
    public void write(final Object obj, final GfiObjectOutput os) throws IOException, IllegalAccessException {
        // Without a local field, false stands in so the peer still gets its byte.
        os.writeBoolean(field != null ? field.getBoolean(obj) : false);
    }
}
