package com.caldadex.ana.utils.io.marshal.dynamic.fieldserializers;

import com.caldadex.ana.utils.io.marshal.GFIAbstractInputStream;
import com.caldadex.ana.utils.io.marshal.GfiObjectOutput;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * An enum field, as its ordinal (-1 for null). The ordinal is read back as the local constant at
 * that position; without local constants the value is only consumed.
 */
public class FieldSerializerEnum extends FieldSerializer {

    private final Enum[] localConstants;

    public FieldSerializerEnum(final String className, final String fieldName, final Field field, final Enum[] localConstants) {
        super(className, fieldName, field);
        this.localConstants = localConstants;
    }

    @Override
    public void read(final Object obj, final GFIAbstractInputStream is) throws IOException, IllegalAccessException {
        final int ordinal = is.readInt();
        if (canSet(obj) && localConstants != null) {
            field.set(obj, ordinal < 0 ? null : localConstants[ordinal]);
        }
    }

    @Override
    public void write(final Object obj, final GfiObjectOutput os) throws IOException, IllegalAccessException {
        final Enum value = field != null ? (Enum) field.get(obj) : null;
        os.writeInt(value == null ? -1 : value.ordinal());
    }
}
