/*
 * Assigns wire offsets from one counter, like the single-map version, but spreads entries over a
 * list of IdentityHashMaps and opens a new map when the current one reaches MAX_SIZE. find() scans
 * every map in order. clear() and shrinkSpine() both drop back to a single empty map at bucket 0.
 */
package com.caldadex.ana.utils.io.marshal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;

public class IdentitySetMultiMapImpl implements IdentitySetI {
	private static final Integer NOT_FOUND_OBJ = NOT_FOUND;

	private final List<IdentityHashMap<Object, Integer>> objectToWireOffset = new ArrayList<IdentityHashMap<Object, Integer>>(Collections.singletonList(new IdentityHashMap<Object, Integer>()));
	private int nextWireOffset;
	private int currentBucket;

	{shrinkSpine();}
	@Override
	public void maybeExpandCapacityTo(int newCapacity) {
		// IdentityHashMap does not allow expand
	}

	@Override
	public int skip(int n) {
		nextWireOffset += n;
		return nextWireOffset;
	}

	@Override
	public int add(Object obj) {
		// With the default MAX_SIZE of 196607, the 196608th add opens bucket 1.
		if(objectToWireOffset.get(currentBucket).size() == MAX_SIZE) {
			currentBucket++;
			objectToWireOffset.add(new IdentityHashMap<Object, Integer>());
		}
		objectToWireOffset.get(currentBucket).put(obj, nextWireOffset);
		return nextWireOffset++;
	}

	@Override
	public Object get(int index) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int find(Object obj) {
		for (IdentityHashMap<Object, Integer> ihm : objectToWireOffset) {
			Integer wireOffset = ihm.get(obj);
			// Entries whose stored offset equals NOT_FOUND are passed over and the scan continues
			// into later maps.
			if(wireOffset != null && !wireOffset.equals(NOT_FOUND_OBJ)) return wireOffset;
		}
		return NOT_FOUND;
	}

	@Override
	public void clear() {
		shrinkSpine();
		nextWireOffset = 0;
	}

	@Override
	public int size() {
		return nextWireOffset;
	}

	@Override
	public int getCapacity() {
		return 1 << 29;// hard coded
	}

	@Override
	public int skippedCount() {
		// Sums entries across all maps; one object added once in each of two buckets holds two
		// entries, so it is not counted as skipped.
		return nextWireOffset - objectToWireOffset.stream().mapToInt(IdentityHashMap::size).sum();
	}

	@Override
	public void shrinkSpine() {
		objectToWireOffset.clear();
		objectToWireOffset.add(new IdentityHashMap<Object, Integer>());
		currentBucket = 0;
	}

	@Override
	public void setMinusOnePos(Object minusOnePos) {
		throw new UnsupportedOperationException();
	}

	public static final int DEFAULT_MAX_SIZE = 196607;
	public static final String MAX_IDENTITY_SET_NODES_PROP = "max.identity.set.nodes";
	/**
	 * Read once at class load; a non-numeric property value makes Integer.parseInt throw and class
	 * initialization fail.
	 */
	public static final int MAX_SIZE =
			Integer.parseInt(System.getProperty(MAX_IDENTITY_SET_NODES_PROP, String.valueOf(DEFAULT_MAX_SIZE)));

	public static final IdentitySetIFactory FACTORY = IdentitySetMultiMapImpl::new;
}
