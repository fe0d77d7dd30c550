/*
 * Collects object instances in insertion order and, after complete(), finds the position of an
 * instance by reference.
 */
package com.caldadex.ana.utils.io.marshal;

import java.util.ArrayList;
import java.util.List;

final class PersistenceInstanceTable {
    List<Object> instances_ = new ArrayList<Object>();
    private Object[] instAr_;
    void addInstance(Object instance) {
        if (instances_.size() == 32767) {
            throw new RuntimeException("Instances table is full");
        }
        instances_.add(instance);
    }
    void complete() {
        instAr_ = instances_.toArray(new Object[0]);
    }
    /**
     * Searches the snapshot taken by complete(), so complete() must run first, and instances added
     * after it are not found.
     */
    int indexOf(Object instance) {
        for (int i = 0; i < instAr_.length; ++i) {
            if (instAr_[i] == instance) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Reads the live list, unlike indexOf.
     */
    Object getInstance(int ix) {
        return instances_.get(ix);
    }
}
