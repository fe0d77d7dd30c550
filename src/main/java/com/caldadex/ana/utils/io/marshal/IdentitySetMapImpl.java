/*
 * Maps each added object, by identity, to its wire offset. Offsets come from one counter that
 * add() and skip() both advance, so skipped offsets count in size() but are never found. get() is
 * unsupported, so this set can answer find() but cannot turn an offset back into an object.
 */
package com.caldadex.ana.utils.io.marshal;

import java.util.IdentityHashMap;

public class IdentitySetMapImpl implements IdentitySetI {

	private final IdentityHashMap<Object, Integer> objectToWireOffset = new IdentityHashMap<Object, Integer>();
	private int nextWireOffset;

	@Override
	public void setMinusOnePos(Object minusOnePos) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void maybeExpandCapacityTo(int newCapacity) {
		// IdentityHashMap does not allow expand
	}

	@Override
	public int skip(int n) {
		// Example: after two adds and skip(3), nextWireOffset and the returned size are both 5.
		nextWireOffset += n;
		return nextWireOffset;
	}

	@Override
	public int add(Object obj) {
		objectToWireOffset.put(obj, nextWireOffset);
		// Post-increment returns the offset just stored for obj, then moves the counter on.
		return nextWireOffset++;
	}

	@Override
	public Object get(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int find(Object obj) {
		Integer wireOffset = objectToWireOffset.get(obj);
		return (wireOffset == null) ? NOT_FOUND : wireOffset;
	}

	@Override
	public void clear() {
		objectToWireOffset.clear();
		nextWireOffset = 0;
	}

	@Override
	public int size() {
		return nextWireOffset;
	}

	@Override
	public int skippedCount() {
		// Re-adding the same object overwrites its entry but still bumps the counter, so that
		// repeat counts as skipped: two adds of one object give size 2, one entry, skippedCount 1.
		return size() - objectToWireOffset.keySet().size();
	}

	@Override
	public void shrinkSpine() {
		// IdentityHashMap does not allow shrink
	}

	@Override
	public int getCapacity() {
		return 1 << 29;// hard coded
	}


	/**
	 * Factory that makes a new IdentitySetMapImpl on each call.
	 */
	public static final IdentitySetIFactory FACTORY = new IdentitySetIFactory() {
	    @Override
	    public IdentitySetI make() {
	        return new IdentitySetMapImpl();
	    }
	};
}
