package com.caldadex.ana.utils.io.marshal;

/**
 * to demonstrate what we must do for any state value that can be modified only once (especially a
 * registered and thus cached GFIObject) 
 * 
 */
public interface Immutable {
    abstract public boolean equals(Object anObject);
}
