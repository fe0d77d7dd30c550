/*
 * Holds two immutable values compared by value, with a nested marshaller and a comparator.
 * Equality and hashing combine both values and tolerate nulls. The marshaller writes the first
 * value and then the second, and reads them back in that same order. The comparator orders pairs
 * by first value, then by second.
 */
package com.caldadex.ana.utils.collections;

import com.caldadex.ana.utils.io.marshal.AbstractMarshaller;
import com.caldadex.ana.utils.io.marshal.GFIObjectInputStream;
import com.caldadex.ana.utils.io.marshal.GfiObjectOutput;

import java.io.IOException;
import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

public class Pair<A, B> implements Serializable {

    private final A first_;
    private final B second_;
    
    public Pair(A f, B s) {
        first_ = f;
        second_ = s;
    }

    public static <A, B> Pair<A, B> create(A a, B b) { return new Pair<>(a, b); }
    
    public A getFirst() { return first_; }
    public B getSecond() { return second_; }

    
    /**
     * True only when neither value is null.
     */
    public boolean isComplete(){
        return first_ != null && second_ != null;
    }
    
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Comparing exact classes means an instance of a subclass never equals a plain Pair.
        if (o == null || getClass() != o.getClass()) return false;

        final Pair pair = (Pair)o;

        return Objects.equals(first_, pair.first_) && Objects.equals(second_, pair.second_);
    }

    @Override
    public int hashCode() {
        int result;
        result = (first_ != null ? first_.hashCode() : 0);
        // Null values count as 0, so first hash 1 and second hash 2 give 31*1+2 = 33.
        result = 31 * result + (second_ != null ? second_.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Pair:1)"+first_+", 2)"+second_;
    }

    public static class Marshaller extends AbstractMarshaller<Pair,Pair> {

        public Marshaller() {
            super(Pair.class);
        }

        /**
         * The order here must match readFrom, which reads first and then second.
         */
        public void writeTo(GfiObjectOutput out, Pair pair) throws IOException {
            out.writeObject(pair.first_);
            out.writeObject(pair.second_);
        }

        public Pair<?, ?> readFrom(GFIObjectInputStream in) throws IOException {
            final Object first = in.readObject();
            final Object second = in.readObject();
            return new Pair<>(first, second);
        }
        
        
    }
    
    public static class PairComparator<T extends Pair<? extends Comparable, ? extends Comparable>> implements Serializable, Comparator<T> {
    
        public int compare(final T o1, final T o2) {
            int result;
            // The second values are compared only when the first values tie.
            if ((result = o1.getFirst().compareTo(o2.getFirst())) != 0) return result;
            else return o1.getSecond().compareTo(o2.getSecond());
        }
    
    }

    
}
