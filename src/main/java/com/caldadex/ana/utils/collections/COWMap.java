package com.caldadex.ana.utils.collections;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * A wrapper map that provides copy-on-write (COW) semantics. This map is
 * designed for uses cases where modifying operations are infrequent relative to
 * query operations.
 * <p>
 * Direct mutation of the underlying map is not permitted, and retains
 * synchronization to allow thread-safe use.
 * <p>
 * The cloning operation returns a map that shares the underlying map as long as
 * neither map is modified.
 */
public class COWMap<K, V> implements Map<K, V> {
  /**
   * Volatile so that lock-free readers always see the most recently published map. A map is never
   * mutated after it is published; every write goes to a fresh copy.
   */
  private volatile Map<K, V> map_;

  private final MapCopier<K, V> mapCopier_;

  /**
   * Creates a copy on write map backed by a {@link HashMap}.
   */
  public COWMap() {
    this( new HashMap<>() );
  }

  /**
   * Creates a copy on write map backed by the specified map.
   * <p>
   * The copier used is based on the type of map:
   * <ul>
   * <li>{@link TreeMap}: sorts using the same comparator.
   * <li>{@link HashMap}: clones the {@link HashMap}
   * <li>{@link LinkedHashMap}: clones the {@link LinkedHashMap}
   * </ul>
   *
   * @param map
   *          the backing map, must be either TreeMap, HashMap or LinkedHashMap
   */
  public COWMap(final Map<K, V> map) {
    this( map, null );
  }

  /**
   * Creates a copy on write map associated with the specified map copier.
   *
   * @param mapCopier
   *          the map copier
   */
  public COWMap(final MapCopier<K, V> mapCopier) {
    this( mapCopier.newMap(), mapCopier );
  }

  /**
   * Creates a copy on write map backed by the specified map.
   * <p>
   * the suitable map copier is determined by the specified map
   *
   * @param map
   *          the backing map map, must be either TreeMap, HashMap or
   *          LinkedHashMap
   * @param mapCopier
   *          the map copier (determined automatically if null)
   */
  public COWMap(final Map<K, V> map, final MapCopier<K, V> mapCopier) {
    // The given map is adopted without copying, so the caller must not modify it through its own
    // reference afterwards.
    map_ = map;
    // Without a copier, one is chosen from the map's exact class. Unsupported types throw
    // IllegalArgumentException.
    mapCopier_ = mapCopier != null ? mapCopier : getMapCopier(map);
  }

  @Override
  public synchronized V remove(final Object key) {
    // Copy, mutate the copy, then publish. Readers holding the old reference keep a consistent
    // snapshot and never see a half-applied change.
    Map<K, V> copy = mapCopier_.copyMap( map_ );

    V rv = copy.remove( key );

    // Publishing only after the mutation completes means readers see the old or the new map, never
    // an intermediate state.
    map_ = copy;

    return rv;
  }

  @Override
  public synchronized void putAll(final Map<? extends K, ? extends V> other) {
    Map<K, V> copy = mapCopier_.copyMap( map_ );

    copy.putAll( other );

    map_ = copy;
  }

  @Override
  public synchronized V put(final K key, final V value) {
    Map<K, V> copy = mapCopier_.copyMap( map_ );

    V rv = copy.put( key, value );

    map_ = copy;

    return rv;
  }

  @Override
  public synchronized void clear() {
    // A new empty map is swapped in rather than clearing in place, so existing snapshots and
    // clones keep their entries.
    map_ = mapCopier_.newMap();

  }

  @Override
  public synchronized V computeIfAbsent(final K key,
                                        final Function<? super K, ? extends V> mappingFunction) {
    // The default implementation calls get and then put on this object, and put makes its own
    // copy. Holding the reentrant lock makes the check and the insert atomic.
    return Map.super.computeIfAbsent( key, mappingFunction );
  }

  @Override
  public synchronized V computeIfPresent(final K key, final BiFunction<? super K, ? super V, ? extends V> remappingFunction) {
    return Map.super.computeIfPresent( key, remappingFunction );
  }

  @Override
  public synchronized V compute(final K key, final BiFunction<? super K, ? super V, ? extends V> remappingFunction) {
    return Map.super.compute( key, remappingFunction );
  }

  @Override
  public synchronized V putIfAbsent(final K key, final V value) {
    return Map.super.putIfAbsent( key, value );
  }

  @Override
  public synchronized V merge(final K key, final V value, final BiFunction<? super V, ? super V, ? extends V> remappingFunction) {
    return Map.super.merge( key, value, remappingFunction );
  }

  @Override
  public synchronized V replace(final K key, final V value) {
    return Map.super.replace( key, value );
  }

  @Override
  public synchronized boolean replace(final K key, final V oldValue, final V newValue) {
    return Map.super.replace( key, oldValue, newValue );
  }

  @Override
  public synchronized boolean remove(final Object key, final Object value) {
    return Map.super.remove( key, value );
  }

  @Override
  public synchronized void replaceAll(final BiFunction<? super K, ? super V, ? extends V> function) {
    Map<K, V> copy = mapCopier_.copyMap( map_ );

    copy.replaceAll( function );

    map_ = copy;
  }

  @Override
  public Object clone() {
    // Both instances share one map. This holds because neither ever mutates it; each replaces its
    // own reference on write.
    return new COWMap<>( map_, mapCopier_ );
  }

  @Override
  public String toString() {
    return map_.toString();
  }

  @Override
  public boolean equals(final Object o) {
    return o == this || map_.equals( o );
  }

  @Override
  public int hashCode() {
    return map_.hashCode();
  }

  // Query operations do not take the lock

  @Override
  public int size() {
    // Each query reads map_ once without the lock. Two consecutive calls, such as containsKey then
    // get, may see different snapshots.
    return map_.size();
  }

  @Override
  public boolean isEmpty() {
    return map_.isEmpty();
  }

  /**
   * The view is over the map current at call time, and later writes do not show in it. The wrapper
   * keeps callers from mutating the published map.
   */
  @Override
  public Set<K> keySet() {
    // unmodifiable set
    return Collections.unmodifiableSet( map_.keySet() );
  }

  @Override
  public Collection<V> values() {
    // unmodifiable collection
    return Collections.unmodifiableCollection( map_.values() );
  }

  @Override
  public Set<Map.Entry<K, V>> entrySet() {
    // unmodifiable entry set
    return Collections.unmodifiableSet( map_.entrySet() );
  }

  @Override
  public boolean containsKey(final Object key) {
    return map_.containsKey( key );
  }

  @Override
  public boolean containsValue(final Object value) {
    return map_.containsValue( value );
  }

  @Override
  public V get(final Object key) {
    return map_.get( key );
  }

  /**
   * Returns a read-only view of the current snapshot, not a live view of future writes.
   */
  public Map<K, V> getUnderlyingMap() {
    return Collections.unmodifiableMap( map_ );
  }

  /**
   * The interface used to copy and create new maps for the
   * {@link COWMap}.
   * <p>
   * One must implement this interface to use a map other than {@link TreeMap},
   * {@link HashMap} or {@link LinkedHashMap}.
   *
   * @param <K>
   *          the map key type
   * @param <V>
   *          the map value type
   * @see COWMap
   */
  public static interface MapCopier<K, V> {
    /**
     * Creates a new map of the same type than the specified map with the same
     * values.
     *
     * @param map
     *          the map to clone
     * @return the new map copy
     * @throws ClassCastException
     *           if the specified map can't be casted to represent this object
     */
    public Map<K, V> copyMap(Map<K, V> map);

    /**
     * Creates and initializes a new map.
     *
     * @return the new map
     */
    public Map<K, V> newMap();
  }

  /**
   * Gets a suitable map copier for the specified map.
   *
   * @param map
   *          the map
   * @return a suitable map copier for the specified map
   */
  private static <K, V> MapCopier<K, V> getMapCopier(final Map<K, V> map) {
    // Exact class match is used, not instanceof. A LinkedHashMap would otherwise match HashMap,
    // and newMap() after clear() would lose insertion order.
    if(map.getClass().equals( TreeMap.class )) {
      return new TreeMapCopier<>( ((TreeMap<K, V>) map).comparator() );
    }

    if(map.getClass().equals( HashMap.class )) {
      return new HashMapCopier<>();
    }

    if(map.getClass().equals( LinkedHashMap.class )) {
      return new LinkedHashMapCopier<>();
    }

    // Any other class, including subclasses of the three supported maps, needs an explicit
    // MapCopier.
    throw new IllegalArgumentException( "No map copier for " + map.getClass().getName() );
  }

  /**
   * A map copier for the {@link HashMap} class.
   *
   * @param <K>
   *          the map key type
   * @param <V>
   *          the map value type
   */
  private static class HashMapCopier<K, V> implements MapCopier<K, V> {
    @Override
    public Map<K, V> copyMap(final Map<K, V> original) {
      // Shallow clone: keys and values are shared with the original. Throws ClassCastException if
      // the map is not a HashMap.
      return (Map<K, V>) ((HashMap<K, V>) original).clone();
    }

    @Override
    public Map<K, V> newMap() {
      return new HashMap<>();
    }
  }

  /**
   * A map copier for the {@link TreeMap} class.
   *
   * @param <K>
   *          the map key type
   * @param <V>
   *          the map value type
   */
  private static class TreeMapCopier<K, V> implements MapCopier<K, V> {
    private final Comparator<? super K> comparator_;

    TreeMapCopier(final Comparator<? super K> comparator) {
      comparator_ = comparator;
    }

    @Override
    public Map<K, V> copyMap(final Map<K, V> original) {
      // The TreeMap clone keeps the original comparator and entries.
      return (Map<K, V>) ((TreeMap<K, V>) original).clone();
    }

    @Override
    public Map<K, V> newMap() {
      return new TreeMap<>( comparator_ );
    }
  }

  /**
   * A map copier for the {@link LinkedHashMap} class.
   *
   * @param <K>
   *          the map key type
   * @param <V>
   *          the map value type
   */
  private static class LinkedHashMapCopier<K, V> implements MapCopier<K, V> {
    @Override
    public Map<K, V> copyMap(final Map<K, V> original) {
      return (Map<K, V>) ((LinkedHashMap<K, V>) original).clone();
    }

    @Override
    public Map<K, V> newMap() {
      return new LinkedHashMap<>();
    }
  }
}
