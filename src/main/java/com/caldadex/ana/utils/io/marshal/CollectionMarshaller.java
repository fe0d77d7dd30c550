/*
 * Marshals a Collection class and reads back that same class. By default, writing goes through
 * writeCollection, and reading fills a no-arg instance through readCollection. With preSize,
 * readFrom first reads an int count, builds the collection through its int constructor, then reads
 * that many objects one by one.
 */
package com.caldadex.ana.utils.io.marshal;

import java.io.IOException;
import java.util.Collection;

public class CollectionMarshaller<C extends Collection> extends AbstractMarshaller<C, C> {

    private static final int MAX_INITIAL_CAPACITY = 1 << 16;

    private final boolean preSize;

    public CollectionMarshaller(Class<C> forClass) {
	super(forClass);
	preSize = false;
    }

    public CollectionMarshaller(Class<C> forClass, boolean preSize) {
	super(forClass, preSize ? new Class[] { int.class } : null, null);
	this.preSize = preSize;
    }

    @Override
    public void writeTo(GfiObjectOutput out, C object) throws IOException {
	out.writeCollection(object);
    }

    @SuppressWarnings("unchecked")
    public C readFrom(GFIObjectInputStream in) throws IOException {
	if (preSize) {
	    // the size is read first and handed (bounded) to the (int) constructor
	    int size = in.readInt();
	    // A negative count cannot be a size and is rejected before any allocation.
	    if (size < 0) {
		throw new IOException("Invalid collection size " + size);
	    }
	    // The initial capacity is capped at 1 << 16; a count of 1,000,000 allocates room for
	    // 65,536, but all 1,000,000 objects are still read. The null table is fine because
	    // doRegister is false here.
	    C retVal = newInstance(null, new Object[] { Integer.valueOf(Math.min(size, MAX_INITIAL_CAPACITY)) });
	    for (int i = 0; i < size; i++) {
		retVal.add(in.readObject());
	    }
	    return retVal;
	}
	C retVal = newInstance(null);
	in.readCollection(retVal);
	return retVal;
    }

}
