/*
 * Maps marshallers to integer values in a chained hash table keyed by the identity of each
 * marshaller's forClass, and resolves concrete classes to values registered for a superclass. put
 * appends an entry at the next handle, growing the parallel entry arrays and rehashing the bucket
 * array as needed. get walks one bucket's chain to find the handle and returns the value stored
 * for it. Marshaller types annotated with MarshalSuperClass are also recorded separately;
 * tryAbstractClassMapping scans those and caches its answer per concrete class, misses included.
 */
package com.caldadex.ana.utils.io.marshal;

import com.caldadex.ana.utils.collections.COWMap;

import java.util.Arrays;
import java.util.Map;

final class PersistenceClassMap {
    /**
     * Next free handle; handles are dense indexes 0..nextWireOffset-1 into the entry arrays.
     */
    private int nextWireOffset = 0;
    /**
     * Number of entries allowed before the bucket array grows; 16 buckets with loadFactor 0.75
     * give 12.
     */
    private int wireHashCapacity;
    private final float loadFactor;
    /**
     * Bucket heads: the newest handle hashed to each bucket, or -1 when the bucket is empty.
     */
    private int[] wireHash2Handle;
    /**
     * Chain links: the handle inserted into the same bucket before this one, or -1 at the end of
     * the chain.
     */
    private int[] wireNextHandle;
    private AbstractMarshaller<?, ?>[] wireHandle2Object;
    private int[] wireHandle2Index;
    private final Map<AbstractMarshaller<?, ?>, Integer> superClassMarshallers = new COWMap<>();
    private final Map<Class<?>, Integer> concreteClassMappings = new COWMap<>();

    /**
     * Needs a positive initialCapacity: with 0, find divides by zero, and doubling the entry
     * arrays leaves them empty.
     */
    public PersistenceClassMap(int initialCapacity, float loadFactor) {
        this.loadFactor = loadFactor;
        wireHash2Handle = new int[initialCapacity];
        wireNextHandle = new int[initialCapacity];
        wireHandle2Object = new AbstractMarshaller<?, ?>[initialCapacity];
        wireHandle2Index = new int[initialCapacity];
        wireHashCapacity = (int) (initialCapacity * loadFactor);
        Arrays.fill(wireHash2Handle, -1);
        Arrays.fill(wireHandle2Object, 0, nextWireOffset, null);
        Arrays.fill(wireHandle2Index, -1);
    }
    /**
     * Returns the handle used for the new entry. A second put for the same forClass adds another
     * entry at the chain head, so get then returns the newer value. Example with capacity 16 and
     * factor 0.75: the 13th put (handle 12) grows the buckets to 33 and the limit to 24, and the
     * 17th put (handle 16) doubles the entry arrays to 32.
     */
    public int put(AbstractMarshaller<?, ?> obj, int value) {
        if (nextWireOffset >= wireNextHandle.length) {
            growEntries();
        }
        if (nextWireOffset >= wireHashCapacity) {
            growSpine();
        }
        insert(obj, value, nextWireOffset);
        return nextWireOffset++;
    }

    /**
     * Returns -1 when no marshaller was registered for exactly this class; subclasses are not
     * matched here.
     */
    public int get(Class<?> clazz) {
        int index = find(clazz);
        return index == -1 ? -1 : wireHandle2Index[index];
    }

    private int find(Class<?> clazz) {
        // Masking the sign bit keeps the bucket index non-negative before the modulo.
        int index = (System.identityHashCode(clazz) & 0x7FFFFFFF) % wireHash2Handle.length;
        int handle = wireHash2Handle[index];

        while (handle >= 0) {
            // Classes are compared by reference, matching the identity hash used to pick the
            // bucket.
            if (wireHandle2Object[handle].forClass == clazz) {
                return handle;
            }
            handle = wireNextHandle[handle];
        }
        return -1;
    }

    private void insert(AbstractMarshaller<?, ?> obj, int value, int offset) {
        int index = (System.identityHashCode(obj.forClass) & 0x7FFFFFFF) % wireHash2Handle.length;
        wireHandle2Index[offset] = value;
        wireHandle2Object[offset] = obj;
        // Pushes the entry onto the front of its bucket's chain.
        wireNextHandle[offset] = wireHash2Handle[index];
        wireHash2Handle[index] = offset;
        // This runs again for every entry on a rehash, but the map put only stores the same value
        // again.
        if (obj.getClass().getAnnotation(AbstractMarshaller.MarshalSuperClass.class) != null) {
            superClassMarshallers.put(obj, value);
        }
    }

    private void growSpine() {
        // Doubling plus one keeps the length odd; every entry has to be re-linked because bucket
        // indexes depend on the length.
        wireHash2Handle = new int[(wireHash2Handle.length << 1) + 1];
        wireHashCapacity = (int) (wireHash2Handle.length * loadFactor);
        Arrays.fill(wireHash2Handle, -1);
        // Reinserting in handle order leaves the highest handle at each chain head, as it was
        // before the rehash.
        for (int i = 0; i < nextWireOffset; i++) {
            insert(wireHandle2Object[i], wireHandle2Index[i], i);
        }
    }

    private void growEntries() {
        // Only the first nextWireOffset slots hold entries, so only those are copied.
        int[] newWireNextHandle = new int[wireNextHandle.length * 2];
        System.arraycopy(wireNextHandle, 0, newWireNextHandle, 0, nextWireOffset);
        wireNextHandle = newWireNextHandle;

        AbstractMarshaller<?, ?>[] newWireHandle2Object = new AbstractMarshaller<?, ?>[wireHandle2Object.length * 2];
        System.arraycopy(wireHandle2Object, 0, newWireHandle2Object, 0, nextWireOffset);
        wireHandle2Object = newWireHandle2Object;

        int[] newWireHandle2Index = new int[wireHandle2Index.length * 2];
        System.arraycopy(wireHandle2Index, 0, newWireHandle2Index, 0, nextWireOffset);
        wireHandle2Index = newWireHandle2Index;
    }

    /**
     * Returns the value of the first annotated superclass marshaller, in the map's iteration
     * order, whose forClass is assignable from concreteClass, or -1. Either answer is cached per
     * concrete class, so a marshaller annotated later does not replace a cached -1.
     */
    int tryAbstractClassMapping(Class<?> concreteClass) {
        return concreteClassMappings.computeIfAbsent(concreteClass, clazz ->
                superClassMarshallers.entrySet().stream()
                        .filter(entry ->
                                entry.getKey().getForClass().isAssignableFrom(concreteClass))
                        .findFirst()
                        .map(Map.Entry::getValue)
                        .orElse(-1));
    }
}
