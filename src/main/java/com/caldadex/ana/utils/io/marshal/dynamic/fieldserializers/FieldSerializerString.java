/*
 * Carries one String field between an object and the stream through the stream's symbol methods.
 * When the local class lacks the field, null is written.
 */
package com.caldadex.ana.utils.io.marshal.dynamic.fieldserializers;

import com.caldadex.ana.utils.io.marshal.GFIAbstractInputStream;
import com.caldadex.ana.utils.io.marshal.GfiObjectOutput;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * A String field, as a symbol index when the peer's symbol table has it, otherwise as the string.
 */
public class FieldSerializerString extends FieldSerializer {

    public FieldSerializerString(final String className, final String fieldName, final Field field) {
        super(className, fieldName, field);
    }

    @Override
    public void read(final Object obj, final GFIAbstractInputStream is) throws IOException, IllegalAccessException {
        // The symbol is read before canSet is checked, so the stream stays in step when the value
        // is dropped.
        final String value = is.readSymbol();
        if (canSet(obj)) {
            field.set(obj, value);
        }
    }

    @Override
    public void write(final Object obj, final GfiObjectOutput os) throws IOException, IllegalAccessException {
        // The cast expects the local field to hold a String or null; any other value fails with
        // ClassCastException.
        os.writeSymbol(field != null ? (String) field.get(obj) : null);
    }
}
