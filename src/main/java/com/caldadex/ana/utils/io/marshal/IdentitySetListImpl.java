/*
 * Backs IdentitySetI with an ArrayList, so indexes are dense list positions and get() works. find,
 * skip, skippedCount, getCapacity and setMinusOnePos all throw UnsupportedOperationException, so
 * only adding, indexed lookup, size and clearing are usable.
 */
package com.caldadex.ana.utils.io.marshal;

import java.util.ArrayList;

public class IdentitySetListImpl implements IdentitySetI {
	private final ArrayList<Object> list = new ArrayList<Object>();

	@Override
	public void setMinusOnePos(Object minusOnePos) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void maybeExpandCapacityTo(int newCapacity) {
		list.ensureCapacity(newCapacity);
	}

	@Override
	public int add(Object obj) {
		// Returns the new last position, so the first add gives 0 and the second gives 1.
		list.add(obj);
		return list.size() - 1;
	}

	@Override
	public Object get(int index) {
		return list.get(index);
	}

	@Override
	public int skip(int n) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int skippedCount() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int find(Object o) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void clear() {
		list.clear();
	}

	@Override
	public int size() {
		return list.size();
	}

	@Override
	public void shrinkSpine() {
		// Trimming is only allowed once the list is empty; call clear() first or this throws.
		if(list.isEmpty()) list.trimToSize(); else throw new IllegalStateException("Cannot shrink when size > 0");
	}

	@Override
	public int getCapacity() {
		throw new UnsupportedOperationException();
	}
}
