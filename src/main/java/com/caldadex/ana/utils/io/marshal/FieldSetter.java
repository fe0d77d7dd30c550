package com.caldadex.ana.utils.io.marshal;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * A "hook" for Fields in persistence.
 *
 *
 */
public interface FieldSetter {
    /**
     * Hook called for one field of obj; may fail with IOException.
     */
    Object setField(Object obj,Field field) throws IOException;
}
