package com.caldadex.ana.utils.collections;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

/**
 * A wrapper set that provides copy-on-write (COW) semantics. This set is
 * designed for uses cases where modifying operations are infrequent relative to
 * query operations.
 * <p>
 * Direct mutation of the underlying set is not permitted, and retains
 * synchronization to allow thread-safe use.
 * <p>
 * The cloning operation returns a set that shares the underlying set as long as
 * neither set is modified.
 */
public class COWSet<V> implements Set<V> {
  /**
   * Volatile so that lock-free readers always see the latest published set. A published set is
   * never mutated; writes go to a copy.
   */
  protected volatile Set<V> set_;

  private final SetCopier<V> setCopier_;

  /**
   * Creates a copy on write set backed by a {@link HashSet}.
   */
  public COWSet() {
    this( new HashSet<V>() );
  }

  /**
   * Creates a copy on write set backed by the specified set.
   * <p>
   * The copier used is based on the type of set:
   * <ul>
   * <li>{@link TreeSet}: sorts using the same comparator.
   * <li>other: {@link HashSet}: clones the {@link HashSet}
   * </ul>
   *
   * @param set
   *          the backing set, must be either {@link TreeSet} or {@link HashSet}
   */
  public COWSet(final Set<V> set) {
    this( set, null );
  }

  /**
   * Creates a copy on write set associated with the specified set copier.
   *
   * @param setCopier
   *          the set copier
   */
  public COWSet(final SetCopier<V> setCopier) {
    this( setCopier.newSet(), setCopier );
  }

  /**
   * Creates a copy on write set backed by the specified set.
   * <p>
   * the suitable set copier is determined by the specified set
   *
   * @param set
   *          the backing set, must be either {@link TreeSet} or
   *          {@link HashSet}
   * @param setCopier
   *          the set copier (determined automatically if null)
   */
  public COWSet(final Set<V> set, final SetCopier<V> setCopier) {
    set_ = set;
    // Without a copier, one is chosen from the set's runtime type.
    setCopier_ = setCopier != null ? setCopier : getSetCopier( set );
  }

  // Modifying operations

  @Override
  public synchronized boolean remove(final Object o) {
    // The copy is made even when the element is absent, so every call allocates a full copy.
    Set<V> copy = setCopier_.copySet( set_ );
    boolean success = copy.remove( o );
    set_ = copy;

    return success;
  }

  @Override
  public synchronized boolean removeAll(final Collection c) {
    Set<V> copy = setCopier_.copySet( set_ );
    boolean success = copy.removeAll( c );
    set_ = copy;

    return success;
  }

  @Override
  public synchronized void clear() {
    // A new empty set is swapped in so that existing snapshots, iterators and clones are
    // unaffected.
    set_ = setCopier_.newSet();
  }

  @Override
  public synchronized boolean add(final V v) {
    // Skips the full copy when the element is already present, returning false as Set.add would.
    if(set_.contains( v )) {
      return false;
    }

    Set<V> copy = setCopier_.copySet( set_ );
    boolean success = copy.add( v );
    set_ = copy;

    return success;
  }

  @Override
  public synchronized boolean addAll(final Collection<? extends V> c) {
    Set<V> copy = setCopier_.copySet( set_ );
    boolean success = copy.addAll( c );
    set_ = copy;

    return success;
  }

  @Override
  public synchronized boolean retainAll(final Collection c) {
    Set<V> copy = setCopier_.copySet( set_ );
    boolean success = copy.retainAll( c );
    set_ = copy;

    return success;
  }

  @Override
  public synchronized boolean removeIf(final Predicate<? super V> filter) {
    Set<V> copy = setCopier_.copySet( set_ );
    boolean success = copy.removeIf( filter );
    set_ = copy;

    return success;
  }

  @Override
  public Object clone() {
    // Both instances share one set until either one writes, because every write replaces the
    // reference rather than mutating the set.
    return new COWSet<>( set_, setCopier_ );
  }

  // Query operations do not take lock

  @Override
  public boolean contains(final Object o) {
    return set_.contains( o );
  }

  @Override
  public synchronized Object[] toArray() {
    return set_.toArray();
  }

  @Override
  public <V> V[] toArray(final V[] a) {
    return set_.toArray( a );
  }

  @Override
  public boolean containsAll(final Collection c) {
    return set_.containsAll( c );
  }

  @Override
  public String toString() {
    return set_.toString();
  }

  @Override
  public boolean equals(final Object o) {
    return o == this || set_.equals( o );
  }

  @Override
  public int hashCode() {
    return set_.hashCode();
  }

  @Override
  public int size() {
    return set_.size();
  }

  @Override
  public boolean isEmpty() {
    return set_.isEmpty();
  }

  @Override
  public Iterator<V> iterator() {
    // Iterates the snapshot current at call time. Later writes publish a new set, so this iterator
    // neither sees them nor fails with ConcurrentModificationException.
    final Iterator<V> i = set_.iterator();
    return new Iterator<V>() {

      @Override
      public boolean hasNext() {
        return i.hasNext();
      }

      @Override
      public V next() {
        return i.next();
      }

      @Override
      public void remove() {
        // Removing through the iterator would mutate a published set that other readers and clones
        // may hold.
        throw new UnsupportedOperationException();
      }
    };
  }

  /**
   * Gets a suitable set copier for the specified set.
   *
   * @param set
   *          the set
   * @return a suitable set copier for the specified set
   */
  private SetCopier<V> getSetCopier(final Set<V> set) {
    // TreeSet and its subclasses get a TreeSetCopier. Everything else gets a HashSetCopier, which
    // throws ClassCastException on the first write if the set is not a HashSet.
    if(set instanceof TreeSet) {
      return new TreeSetCopier<>( ((TreeSet<V>) set).comparator() );
    }

    return new HashSetCopier<>();
  }

  /**
   * The interface used to copy and create new sets for the
   * {@link COWSet}.
   * <p>
   * One must implement this interface to use a set other than {@link TreeSet}
   * or {@link HashSet}.
   *
   * @param <V>
   *          the set entry type
   * @see COWSet
   */
  public static interface SetCopier<V> {
    /**
     * Creates a new set of the same type than the specified set with the same
     * values.
     *
     * @param set
     *          the set to clone
     * @return the new set copy
     * @throws ClassCastException
     *           if the specified set can't be casted to represent this object
     */
    public Set<V> copySet(Set<V> set);

    /**
     * Creates and initializes a new set.
     *
     * @return the new set
     */
    public Set<V> newSet();
  }

  /**
   * A set copier for the {@link HashSet} class.
   *
   * @param <V>
   *          the entry type
   */
  private static class HashSetCopier<V> implements SetCopier<V> {
    @Override
    public Set<V> copySet(final Set<V> original) {
      // Shallow clone: the elements themselves are shared with the original.
      return (Set<V>) ((HashSet<V>) original).clone();
    }

    @Override
    public Set<V> newSet() {
      return new HashSet<>();
    }
  }

  /**
   * A set copier for the {@link TreeSet} class.
   *
   * @param <V>
   *          the set value type
   */
  private static class TreeSetCopier<V> implements SetCopier<V> {
    private final Comparator<? super V> comparator_;

    TreeSetCopier(final Comparator<? super V> comparator) {
      comparator_ = comparator;
    }

    @Override
    public Set<V> copySet(final Set<V> original) {
      return (Set<V>) ((TreeSet<V>) original).clone();
    }

    @Override
    public Set<V> newSet() {
      return new TreeSet<>( comparator_ );
    }
  }
}
