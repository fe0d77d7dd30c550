package com.caldadex.ana.utils.io.marshal.dynamic.fieldserializers;

import com.caldadex.ana.utils.io.marshal.GFIAbstractInputStream;
import com.caldadex.ana.utils.io.marshal.GfiObjectOutput;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

/**
 * Writes and reads one field of an object, as one action of a SerializationDefinition. The class and
 * field names are those of the remote definition; field is the matching local field, or null when
 * the local class lacks the field or is missing altogether.
 * <p/>
 * With a null field, write sends the default value of the type (0, false or null). read always
 * consumes the value from the stream, so the stream stays aligned, and stores it only when both the
 * object and the field are there.
 */
public abstract class FieldSerializer {

    protected final String className;
    protected final String fieldName;
    protected final Field field;

    protected FieldSerializer(final String className, final String fieldName, final Field field) {
        this.className = className;
        this.fieldName = fieldName;
        this.field = field;
    }

    public abstract void read(Object obj, GFIAbstractInputStream is) throws IOException, IllegalAccessException;

    public abstract void write(Object obj, GfiObjectOutput os) throws InvocationTargetException, IOException, IllegalAccessException;

    /**
     * @return whether a value just read is to be stored into obj
     */
    protected boolean canSet(final Object obj) {
        return obj != null && field != null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{className='" + className + '\'' + ", fieldName='" + fieldName + '\''
                + ", local=" + (field != null) + '}';
    }
}
