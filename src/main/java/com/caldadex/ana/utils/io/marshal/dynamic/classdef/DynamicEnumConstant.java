/*
 * An immutable ordinal and name pair. Ordering, equality and hash all use both fields, so
 * compareTo returns 0 exactly when equals is true.
 */
package com.caldadex.ana.utils.io.marshal.dynamic.classdef;

import java.io.Serializable;

/**
 * One constant of an enumeration (ordinal and name), as held in a {@link DynamicEnumDefinition}.
 * Constants sort by ordinal, then by name.
 */
public class DynamicEnumConstant implements Comparable<DynamicEnumConstant>, Serializable {
    private static final long serialVersionUID = 1L;

    private final int ordinal;
    private final String name;

    public DynamicEnumConstant(final int ordinal, final String name) {
        this.ordinal = ordinal;
        this.name = name;
    }

    @Override
    public int compareTo(final DynamicEnumConstant o) {
        if (ordinal != o.ordinal) {
            // Comparing instead of subtracting avoids int overflow when ordinals of opposite sign
            // lie far apart.
            return ordinal < o.ordinal ? -1 : 1;
        }
        // At equal ordinals a null name sorts first and two nulls are equal, so (1, null) < (1,
        // "A") < (2, null).
        if (name == null || o.name == null) {
            return name == null ? (o.name == null ? 0 : -1) : 1;
        }
        return name.compareTo(o.name);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final DynamicEnumConstant that = (DynamicEnumConstant) o;
        return ordinal == that.ordinal && (name != null ? name.equals(that.name) : that.name == null);
    }

    @Override
    public int hashCode() {
        // A null name contributes 0, matching the null handling in equals.
        return 31 * ordinal + (name != null ? name.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "DynamicEnumConstant{" + "ordinal=" + ordinal + ", name='" + name + '\'' + '}';
    }
}
