package com.caldadex.ana.utils.collections;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator of other iterator or enumeration returning elements satisfying
 * given criteria.
 *
 * A criterion can be implemented using the {@link FilteredIterator#filter(Object)}
 * method
 */
public abstract class FilteredIterator<E> implements Iterator<E>, Enumeration<E> {
  /**
   * One-element lookahead. A null value means the source is exhausted.
   */
  private E next_;
  private Iterator<E> it_;
  private Enumeration<E> enum_;
  private boolean initialized_;

  /**
   * Creates a new Iterator with filter based on another iterator.
   * @param it the iterator
   */
  public FilteredIterator(final Iterator<E> it) {
    it_ = it;
  }

  /**
   * Creates a new Iterator with filter based on an enumeration.
   * @param in the enumeration
   */
  public FilteredIterator(final Enumeration<E> in) {
    enum_ = in;
  }

  /**
   * Returns an object built or extracted from another object,
   * or null depending of the given criterion
   *
   * @param item  the item to test.
   * @return the test result
   */
  protected abstract E filter(E item);

  @Override
  public boolean hasNext() {
    // The first fetch is deferred to the first call rather than done in the constructor. Subclass
    // fields, such as an anonymous subclass's initializers, are not yet set while this constructor
    // runs.
    if (!initialized_) {
      next_ = getNext();
      initialized_ = true;
    }
    // Null marks the end, so items that filter() maps to null are skipped and can never be
    // returned.
    return next_ != null;
  }

  @Override
  public boolean hasMoreElements() {
    return hasNext();
  }

  @Override
  public E next() {
    if (!initialized_) {
      next_ = getNext();
      initialized_ = true;
    }
    if (next_ == null) {
      throw new NoSuchElementException();
    }
    E o = next_;
    // Fetching the following element here advances the source one element past the one returned.
    next_ = getNext();
    return o;
  }

  @Override
  public E nextElement() {
    return next();
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }

  private E getNext() {
    // Exactly one of it_ and enum_ is set by the constructors.
    if (it_ != null) {
      while (it_.hasNext()) {
        E o = filter(it_.next());
        if (o != null) {
          return o;
        }
      }
    } else {
      while (enum_.hasMoreElements()) {
        E o = filter(enum_.nextElement());
        if (o != null) {
          return o;
        }
      }
    }
    return null;

  }
}
