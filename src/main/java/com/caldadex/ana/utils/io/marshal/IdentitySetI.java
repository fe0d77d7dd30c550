package com.caldadex.ana.utils.io.marshal;

public interface IdentitySetI {
	
	/**
	 * skip() should return the result of size() after the call has completed
	 */
	int skip(int n);

	/**
	 * An add increments size after adding the obj, returning the previous size (0-based index of the obj)
	 */
	int add(Object obj);

	/**
	 * A get returns the obj that is specified by the 0-based index
	 */
	Object get(int index);

	/**
	 * A find returns the 0-based index of the obj or NOT_FOUND if missing
	 */
	int find(Object obj);

	void clear();

	int size();

	/**
	 * Treat as optional
	 * 
	 * @param newCapacity - minCapacity == newCapacity
	 */
	void maybeExpandCapacityTo(int newCapacity);

	int skippedCount();

    /**
     * Used to treat an object as not found
     * @param minusOnePos
     */
	void setMinusOnePos(Object minusOnePos);

    /**
     * Used to cause auxiliary data structures to release memory
     */
	void shrinkSpine();

	int getCapacity();

	int NOT_FOUND = -0x80000000;
}
