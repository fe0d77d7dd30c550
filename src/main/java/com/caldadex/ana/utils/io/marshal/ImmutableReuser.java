/*
 * Declares lookups by object or string, plus a factory that creates and clears reusers.
 */
package com.caldadex.ana.utils.io.marshal;

public interface ImmutableReuser {
    int size();
    Object get(Object obj);
    String get(String s);
    interface Factory {
        ImmutableReuser createReuser();
        void clear();
    }
}
