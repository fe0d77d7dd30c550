package com.caldadex.ana.utils.collections;

import com.caldadex.ana.utils.PubliclyCloneable;
import com.caldadex.ana.utils.Utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedSet;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * Helper methods for the Java Collections API
 */
public class JrCollections {
    /**
     * create a map of key,value pairs in an easier to read format.  Only good when initializing Maps inline.
     * If using Java 9 or better you should use {@link Map#of(Object, Object)} and the other Map.of variants
     */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> toMap(Map<K, V> m, Object... pairs) {
        // A null pairs array leaves m unchanged. The casts are unchecked, so a wrong type only
        // shows up when the entry is read. A repeated key keeps its last value.
        if (pairs != null) {
            int len = pairs.length;
            if (len % 2 != 0) {
                throw new IllegalArgumentException("Must be in pairs");
            }
            for (int i = 0; i < len; i += 2) {
                m.put((K) pairs[i], (V) pairs[i + 1]);
            }
        }
        return m;
    }
    
    public static <K, V> Map<K, V> toMap(Object... pairs) {
        return toMap(new HashMap<K, V>(), pairs);
    }
    
    public static <K, V> Map<K, V> toUnmodifiableMap(Object... pairs) {
        return Collections.unmodifiableMap(toMap(new HashMap<K, V>(), pairs));
    }
    
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> toOrderedMap(Object... pairs) {
        return toMap(new LinkedHashMap<K, V>(), pairs);
    }
    
    public static <V> Set<V> toSet(V... objs) {
        return new HashSet<V>(Arrays.asList(objs));
    }
    
    public static <T> List<T> setSort(Set<T> s, Comparator<? super T> c) {
        List<T> ret = new ArrayList<T>(s);
        Collections.sort(ret, c);
        return ret;
    }
    
    public static <V> V[] toArray(Collection<? extends V> c, Class<V> componentClass) {
        @SuppressWarnings("unchecked")
        V[] array = (V[]) Array.newInstance(componentClass, c.size());
        return c.toArray(array); 
    }
    
    /**
     * Given two collections, merge them into a single, sorted list.
     */
    public static <T> List<T> mergeSorted(Collection<T> l1, Collection<T> l2) {
        // The TreeSet removes duplicates and needs mutually Comparable elements: [3,1] and [1,2]
        // give [1,2,3].
        Set<T> s = new TreeSet<T>();
        s.addAll(l1);
        s.addAll(l2);
        return new ArrayList<T>(s);
    }
    
    /**
     * Returns true if any elements of searchFor are contained in the searchIn collection
     */
    public static <T> boolean containsAny(Collection<T> searchIn, Iterable<T> searchFor) {
        // An empty searchFor always gives false.
        for (T aSearchFor : searchFor) {
            if (searchIn.contains(aSearchFor)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The copy is a HashSet, so duplicates and order are lost.
     */
    public static <T> Set<T> without(Collection<T> c, T a) {
        Set<T> ret = new HashSet<T>(c);
        ret.remove(a);
        return ret;
    }
    
    public static List<Double> makeList(double... iHatePrimitiveTypes) {
        List<Double> ret = new ArrayList<Double>();
        for (double iHatePrimitiveType : iHatePrimitiveTypes) {
            ret.add(iHatePrimitiveType);
        }
        return ret;
    }
            
    public static <V> List<V> makeList(Iterator<V> i) {
        ArrayList<V> ret = new ArrayList<V>();
        while (i.hasNext()) {
            ret.add(i.next());
        }
        return ret;
    }
    
    public static List<Integer> makeList(int... iHatePrimitiveTypes) {
        List<Integer> ret = new ArrayList<Integer>();
        for (int iHatePrimitiveType : iHatePrimitiveTypes) {
            ret.add(iHatePrimitiveType);
        }
        return ret;            
    }
    
    public static Set<Integer> makeSet(int... iHatePrimitiveTypes) {
        Set<Integer> ret = new HashSet<Integer>(iHatePrimitiveTypes.length);
        for (int iHatePrimitiveType : iHatePrimitiveTypes) {
            ret.add(iHatePrimitiveType);
        }
        return ret;
    }

    /**
     * like perl join - entries from an iterator joined with a string, but instead of calling {@link Object#toString()}, the elements are processed by the given {@link ElementFormat}
     */
    public static <E> String join(String prefix, Iterator<E> i, String suffix, String separator, ElementFormat<E> elementFormat) {
        StringBuilder buf = new StringBuilder();
        while (i.hasNext()) {
            buf.append(prefix);
            elementFormat.append(buf, i.next()).append(suffix);
            if (i.hasNext()) {
                buf.append(separator);
            }
        }
        return buf.toString();
    }

    /**
     * like perl join - entries from an iterator joined with a string, but instead of calling {@link Object#toString()}, the elements are processed by the given {@link ElementFormat}
     */
    public static <E> String join(Iterator<E> i, String separator, ElementFormat<E> elementFormat) {
        return join("", i, "", separator, elementFormat);
    }

    /**
     * like perl join - entries from an iterator joined with a string
     */
    public static <T> String join(Iterator<T> i, String separator) {
        StringBuilder buf = new StringBuilder();
        while (i.hasNext()) {
            buf.append(i.next());
            if (i.hasNext()) {
                buf.append(separator);
            }
        }
        return buf.toString();
    }
    
    /**
     * like perl join - entries from an iterator joined with a string
     */
    public static String join(Iterator<?> i, String surround, String separator) {
        // The same string goes on both sides of each element: "'", a, b, "," gives "'a','b'".
        return join(surround, i, surround, separator);
    }

    /**
     * join the contents of the given iterator together with the given notational value in a prefix-string-suffix format
     * e.g. join("", i, " BY ", " COMMA ") yields "element1 BY  COMMA element2 BY " for a two element input
     */
    public static String join(String prefix, Iterator<?> i, String suffix, String separator) {
        StringBuilder buf = new StringBuilder();
        while (i.hasNext()) {
            buf.append(prefix).append(i.next()).append(suffix);
            if (i.hasNext()) {
                buf.append(separator);
            }
        }
        return buf.toString();
    }

    /**
     * Each element is cloned, so a null element throws NullPointerException.
     */
    public static <V extends PubliclyCloneable> List<V> deepCopyList(List<V> in){
        List<V> ret = new ArrayList<V>();
        for(V anIn : in){
            ret.add((V) anIn.clone());
        }
        return ret;
    }

    public static boolean isEmptyOrNull(Map m) { return m == null || m.isEmpty(); }

    public static boolean isEmptyOrNull(Collection t) { return t == null || t.isEmpty(); }

    public static <V> Set<V> unionSet(Set<? extends V> a, Set<? extends V> b) {
        Set<V> ret = new HashSet<V>(a);
        ret.addAll(b);
        return ret;
    }

    /**
     * No arguments give a new empty set.
     */
    public static <V> Set<V> unionSet(Set<? extends V>... a) {
        if (a.length > 0) {
            Set<V> ret = new HashSet(a[0]);
            for (int i = 1; i < a.length; i++) {
                ret.addAll(a[i]);
            }
            return ret;
        }
        else {
            return new HashSet<V>();
        }
    }

    /**
     * On a key clash, the map given later wins.
     */
    public static <K, V> Map<K, V> unionMaps(Map<? extends K,? extends V>... maps) {
        Map<K, V> ret = new HashMap<K, V>();
        for (Map<? extends K, ? extends V> one : maps) {
            ret.putAll(one);
        }
        return ret;
    }

    /**
     * <p>
     * Apply a transformation {@link TransformFunction} on a set of items 
     * by transforming each item in the input set to a corresponding item in the output
     * using the function f.
     * </p><p>
     * Note: this method uses a transformation function that does not take into account
     * if any element of the input collection fails or returns {@code null} therefore
     * items that do not transform successfully are removed from the output collection
     * </p>
     * @param f transform function
     * @param input collection to apply the transform function upon
     * @param <F> type of values in the input collection
     * @param <T> type of values in the output collection
     * @return a collection that contains the results of applying the transformation
     * or rather returning a newly collection that contains the transformed values of the input
     */
    public static <F,T> Collection<T> map(TransformFunction<F, T> f, Collection<F> input){
        // The output is made from the input's own runtime class, so that class must have an
        // accessible no-arg constructor.
        return map(f, input.iterator(), input.getClass());
    }

    /**
     * <p>
     * Apply a transformation {@link TransformFunction} on a set of items 
     * by transforming each item in the input set to a corresponding item in the output
     * using the function f.
     * </p><p>
     * Note: this method uses a transformation function that does not take into account
     * if any element of the input collection fails or returns {@code null} therefore
     * items that do not transform successfully are removed from the output collection
     * </p>
     * @param f transform function
     * @param input collection to apply the transform function upon
     * @param collectionType type of collection to create for the output
     * @param <F> type of values in the input collection
     * @param <T> type of values in the output collection
     * @return a collection that contains the results of applying the transformation
     * or rather returning a newly collection that contains the transformed values of the input
     */
    public static <F,T> Collection<T> map(TransformFunction<F, T> f, Collection<F> input,
            Class<? extends Collection> collectionType){
        return map(f, input.iterator(), collectionType);
    }

    /**
     * <p>
     * Apply a transformation {@link TransformFunction} on a set of items 
     * by transforming each item in the input set to a corresponding item in the output
     * using the function f.
     * </p><p>
     * Note: this method uses a transformation function that does not take into account
     * if any element of the input collection fails or returns {@code null} therefore
     * items that do not transform successfully are removed from the output collection
     * </p>
     * @param f transform function
     * @param in list to apply the transform function upon
     * @param <F> type of values in the input collection
     * @param <T> type of values in the output collection
     * @return a list that contains the results of applying the transformation
     * or rather returning a newly collection that contains the transformed values of the input
     */
    public static <F,T> List<T> map(TransformFunction<F, T> f, List<F> in){
        return map(f, in.iterator());
    }

    /**
     * <p>
     * Apply a transformation {@link TransformFunction} on a set of items 
     * by transforming each item in the input set to a corresponding item in the output
     * using the function f.
     * </p><p>
     * Note: this method uses a transformation function that does not take into account
     * if any element of the input collection fails or returns {@code null} therefore
     * items that do not transform successfully are removed from the output collection
     * </p>
     * @param f transform function
     * @param input {@link Iterator} that provides the input items to the transform f
     * @param collectionType type of collection to output transformed items
     * @param <F> type of values in the input collection
     * @param <T> type of values in the output collection
     * @return a collection that contains the results of applying the transformation
     * or rather returning a newly collection that contains the transformed values of the input
     */
    public static <F,T> Collection<T> map(TransformFunction<F, T> f, Iterator<F> input,
            Class<? extends Collection> collectionType){
        // collectionType needs an accessible no-arg constructor. A construction failure is thrown
        // as IllegalArgumentException carrying the original cause.
        Collection<T> ret = null;
        try {
            ret = (Collection<T>) collectionType.newInstance();
        } catch (Exception e) {
            assert false : e; //shouldnt get this exception as we know the collection has a default constructor (really there's nothing we can do)
            throw new IllegalArgumentException("Cannot instantiate " + collectionType.getName(), e);
        }
        while(input.hasNext()){
            T o = f.transform(input.next());
            // Null results are dropped, so the output can be shorter than the input.
            if(null != o){
                ret.add(o);
            }
        }
        return ret;
    }

    /**
     * <p>
     * Apply a transformation {@link TransformFunction} on a set of items 
     * by transforming each item in the input set to a corresponding item in the output
     * using the function f.
     * </p><p>
     * Note: this method uses a transformation function that does not take into account
     * if any element of the input collection fails or returns {@code null} therefore
     * items that do not transform successfully are removed from the output collection
     * </p>
     * @param f transform function
     * @param in {@link Iterator} that provides the input items to the transform f
     * @param <F> type of values in the input collection
     * @param <T> type of values in the output collection
     * @return a list that contains the results of applying the transformation
     * or rather returning a newly collection that contains the transformed values of the input
     */
    public static <F,T> List<T> map(TransformFunction<F, T> f, Iterator<F> in){
        return (List<T>) map(f, in, ArrayList.class);
    }

    /**
     * <p>
     * apply a folding operation on the input iterable.
     * </p>
     * @param f function
     * @param iterable iterable on which folding will accumulate
     * @param seed initial value of result accumulator
     * @param <S> type of elements of input iterable
     * @param <T> type that represents folded value
     * @return folded value
     */
    public static <S, T> T reduce(ReduceFunction<S, T> f, Iterable<S> iterable, T seed) {
        T result = seed;
        for (Iterator<S> i = iterable.iterator(); i.hasNext(); ) {
            result = f.accumulate(result, i.next());
        }
        return result;
    }

    public interface TransformFunction<F,T>{
        public T transform(F input);
    }

    public interface ReduceFunction<S, T> {
        public T accumulate(T accumulated, S element);
    }

    /**
     * Test if any keys were mutated in the given {@link Map}
     * @param m non-null Map
     * @return any key whose Map value has been changed based on whether it returns the same hashCode 
     * now that it did when it was inserted into the Map as a key
     */
    public static Object firstMutatedKey(Map m) {
        Set kSet = m.keySet();
        for (Object key : kSet) {
            if (!m.containsKey(key)) {
                return key; 
            }
        }
        return null;
    }
    
    /**
     * Test if any keys were mutated in the given {@link Map}
     * @param m non-null Map
     * @return true if any key no longer returns the same hashCode 
     * now that it did when it was inserted into the Map as a key
     */
    public static boolean keysMutated(Map m) {
        return firstMutatedKey(m) != null;
    }

    /**
     * get sum of collection of numbers
     * uses {@link Number#doubleValue()} as conversion for each element
     * @param c collection
     * @return sum of all elements expressed as double
     */
    public static double sum(Collection<Number> c) {
        double ret = 0;
        for (Number aC : c) {
            ret += aC.doubleValue();
        }
        return ret;
    }
    
    /**
     * Compare Maps as graphs, The top level is a vanilla Map comparison, with the keys being compared with equals().  The values for each 
     * key are interpreted as {@link Set}s, and these may be implemented differently by each Map, meaning each must be interpreted 
     * conceptually as a {@link Set} of the same implementation, so the values for related maps behind related keys cannot be compared
     * directly, directly comparing the values of two {@link Collection}s would consider two different implementations of Set containing
     * the same values as being unequal.
     * @param m1 non-null Map
     * @param m2 non-null Map
     * @return blank string if they are equal, description of each difference otherwise
     */
    public static String formatMapGraphDifferences(Map m1, Map m2) {
        StringBuilder sb = new StringBuilder();
        // Stops at the key difference, so values are compared only when both maps have the same
        // keys.
        if (!m1.keySet().equals(m2.keySet())) {
            sb.append("Keys Differ:");
            sb.append(JrCollections.formatSetDifferences(m1.keySet(), m2.keySet()));
            return sb.toString();
        }
        else {
            for (Object k : m1.keySet())  {
                if (!Utils.equal(m1.get(k), m2.get(k))) {
                    sb.append("Differences for Key: ").append(k);
                    sb.append("");
                    // The values of differing keys must be Sets, or this cast throws
                    // ClassCastException.
                    sb.append(JrCollections.formatSetDifferences((Set) m1.get(k), (Set) m2.get(k)));
                }
            }
        }
        return sb.toString();
    }

    public static String formatSetDifferences(Set s1, Set s2) {
        StringBuilder sb = new StringBuilder();
        Collection onlyIn1 = setDifference(s1, s2);
        sb.append("Only in first: ").append(onlyIn1);
        sb.append("");
        Collection onlyIn2 = setDifference(s2, s1);
        sb.append("Only in second: ").append(onlyIn2);
        sb.append("");
        return sb.toString();
    }

    /**
     * A null argument counts as empty.
     */
    public static <T> HashSet<T> setDifference(Collection<T> a, Collection<T> b) {
        HashSet<T> ret = new HashSet<T>();
        if (a != null) {
            ret.addAll(a);
        }
        if (b != null) {
            ret.removeAll(b);
        }
        return ret;
    }

    public interface SplitCallback<V> {
        /**
         * process the subset of split IDs in a certain sublist
         * @param subsequence current subsequence (corresponds to given start/end indexes within the index array)
         * @param moreToCome are there more subsequences to process in the future (I.e. is this not the last chunk)?
         * @throws Exception if it barfs
         */
        void processSubsequence(List<V> subsequence, boolean moreToCome) throws Exception;
    }

    /**
     * Calls back once per chunk of at most chunkSize elements, in order. For size 5 and chunk 2
     * the calls are [0,2), [2,4) and [4,5), with moreToCome true, true, false. An empty list still
     * gets one call with an empty sublist. The sublists are views of sequence.
     */
    public static <V> void splitList(List<V> sequence, int chunkSize, SplitCallback<V> callback) throws Exception {
        if (chunkSize <= 0) {
            throw new IllegalArgumentException("Invalid chunk size (should be > 0 : " + chunkSize);
        }
        int i = 0;
        while (true) {
            final int from = i * chunkSize;
            int to = Math.min(from + chunkSize, sequence.size());
            // Stops at the chunk that reaches the end, so a size that divides evenly gets no
            // trailing empty call.
            final boolean noMore = to >= sequence.size();
            callback.processSubsequence(sequence.subList(from, to), !noMore);
            if (noMore) {
                return;
            }
            i++;
        }
    }

    /**
     * rotate the list so that its smallest element (per the comparator) comes first;
     * the given list itself is returned if it already starts with the smallest element
     */
    public static <C> List<C> rotateMinToStart(List<C> list, Comparator<C> comparator) {
        int minIx = 0;
        C minElement = null;
        for (int i = 0; i < list.size(); i++) {
            C c = list.get(i);
            if (minElement == null || comparator.compare(minElement, c) > 0) {
                minElement = c;
                minIx = i;
            }
        }
        if (minIx == 0) {
            return list;
        }
        List<C> rotated = new ArrayList<C>(list.subList(minIx, list.size()));
        rotated.addAll(list.subList(0, minIx));
        return rotated;
    }

    public static class TwoSetComparison<T> {
        private Set<T> intersection;
        private Set<T> aOnly;
        private Set<T> bOnly;

        public TwoSetComparison(Set<T> intersection, Set<T> aOnly, Set<T> bOnly) {
            this.intersection = intersection;
            this.aOnly = aOnly;
            this.bOnly = bOnly;
        }

        public Set<T> getIntersection() { return intersection; }

        public Set<T> getAOnly() { return aOnly; }

        public Set<T> getBOnly() { return bOnly; }
    }

    /**
     * Walks both inputs in step, so each must iterate in ascending order under the comparator in
     * use (natural ordering when none is given). For example, a=[1,3,5] and b=[3,4] give
     * intersection {3}, aOnly {1,5} and bOnly {4}.
     */
    public static <T extends Comparable<T>> TwoSetComparison<T> compareSortedSets(Collection<T> a, Collection<T> b) {
        return compareSortedSets(a, b, null);
    }

    /**
     * walk two sorted collections in step, splitting their elements into those common to both and those only in one;
     * natural ordering is used when no comparator is given
     */
    public static <T extends Comparable<T>> TwoSetComparison<T> compareSortedSets(Collection<T> a, Collection<T> b,
            Comparator<T> comparator) {
        if (a.isEmpty()) {
            // Returns early, before any iterator is made, because next() on an empty collection
            // would throw.
            return new TwoSetComparison<T>(Collections.<T>emptySet(), Collections.<T>emptySet(), new TreeSet<T>(b));
        }
        if (b.isEmpty()) {
            return new TwoSetComparison<T>(Collections.<T>emptySet(), new TreeSet<T>(a), Collections.<T>emptySet());
        }
        Set<T> intersection = new TreeSet<T>();
        Set<T> aOnly = new TreeSet<T>();
        Set<T> bOnly = new TreeSet<T>();
        Iterator<T> aIter = a.iterator();
        Iterator<T> bIter = b.iterator();
        T aElem = aIter.next();
        T bElem = bIter.next();
        // A null element marks a side as used up, so neither collection may hold null elements.
        while (aElem != null && bElem != null) {
            int rc = comparator != null ? comparator.compare(aElem, bElem) : aElem.compareTo(bElem);
            if (rc < 0) {
                aOnly.add(aElem);
                aElem = aIter.hasNext() ? aIter.next() : null;
            } else {
                if (rc == 0) {
                    intersection.add(aElem);
                    aElem = aIter.hasNext() ? aIter.next() : null;
                } else {
                    bOnly.add(bElem);
                }
                bElem = bIter.hasNext() ? bIter.next() : null;
            }
        }
        // whatever remains in the unfinished collection belongs only to it
        Set<T> set = null;
        Iterator<T> iter = null;
        T elem = null;
        if (aElem != null) {
            set = aOnly;
            iter = aIter;
            elem = aElem;
        } else if (bElem != null) {
            set = bOnly;
            iter = bIter;
            elem = bElem;
        }
        if (elem != null) {
            set.add(elem);
            while (iter.hasNext()) {
                set.add(iter.next());
            }
        }
        return new TwoSetComparison<T>(intersection, aOnly, bOnly);
    }

    public interface ElementFormat<E> {
        public StringBuilder append(StringBuilder s, E element);
    }

    /** shortcut to avoid writing super lousy anonymous inner classes that are basically equally annoying as a non-anonymous class albeit anonymous in
     * a sad way
     */

    public static abstract class SplitCallbackInt implements SplitCallback<Integer> {
        /**
         * process the subset of split IDs in a certain sublist
         *
         * @param splitIds current subsequence of split IDs (corresponds to given start/end indexes within the index array)
         * @param moreToCome  are there more subsequences to process in the future (I.e. is this not the last chunk)?
         */
        public void processSubsequence(List<Integer> splitIds, boolean moreToCome) throws Exception {
            final int[] ret = new int[splitIds.size()];
            for (int i = 0; i < ret.length; i++) {
                ret[i] = splitIds.get(i);
            }
            processSplitIds(ret);
        }

        public abstract void processSplitIds(int... splitIds) throws Exception;
    }

    public static abstract class SplitCallbackCSV implements SplitCallback<String> {
        /**
         * process the subset of split ID strings in a comma-delimited String
         *
         * @param splitIds comma-delimited string of split identifiers
         * @param moreToCome  are there more subsequences to process in the future (I.e. is this not the last chunk)?
         */
        public void processSubsequence(List<String> splitIds, boolean moreToCome) throws Exception {
            // ["7","8"] becomes "7,8", and an empty chunk becomes "".
            processSplitIds(join(splitIds.iterator(), ","), moreToCome);
        }

        public abstract void processSplitIds(String commaDelimitedSplitIds, boolean moreStringsToCome) throws Exception;
    }

    /**
     * Null elements throw NullPointerException on unboxing.
     */
    public static int[] makeIntArray(List<Integer> l) {
        int[] ret = new int[l.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = l.get(i);
        }
        return ret;
    }

    public static int[] makeIntArray(Collection<Integer> c) {
        int[] ret = new int[c.size()];
        int i = 0;
        for (final int element : c) {
            ret[i++] = element;
        }
        return ret;
    }

    public static double[] makeDoubleArray(List<Double> l) {
        double[] ret = new double[l.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = l.get(i);
        }
        return ret;
    }

    public static double[] makeDoubleArray(Collection<Double> c) {
        double[] ret = new double[c.size()];
        int i = 0;
        for (final double element : c) {
            ret[i++] = element;
        }
        return ret;
    }

    public static class StringStripper implements TransformFunction<String, String> {
        public String transform(String o) {
            return o.trim();
        }
    }

    public static class StringCaseChanger implements TransformFunction<String, String> {

        private Case xformCase;
        public enum Case {LOWER, UPPER}

        public StringCaseChanger(Case xformCase) {
            this.xformCase = xformCase;
        }

        @Override
        public String transform(String o) {
            // toLowerCase() and toUpperCase() without arguments use the JVM default locale.
            switch(xformCase) {
                case LOWER: return o.toLowerCase();
                case UPPER: return o.toUpperCase();
                default: return o;
            }
        }
    }


    /**
     * only pass through strings matching a given Regex, other strings become null
     */
    public static class RegexTransformFunction implements TransformFunction<String,String>{
        Pattern pattern_;

        public RegexTransformFunction(Pattern pattern) {
            pattern_ = pattern;
        }

        public RegexTransformFunction(String regex) {
            this(Pattern.compile(regex));
        }

        public String transform(String o) {
            // find() accepts a match anywhere in the string: pattern "ab" passes "xaby".
            return pattern_.matcher(o).find() ? o : null;
        }
    }

    /**
     * hasNext() stays true for as long as base is non-empty, so this iterator cycles without end.
     * Callers must stop it themselves.
     */
    public static class LoopingIterator implements Iterator {
        Collection base_;
        Iterator itr_;

        public LoopingIterator(Collection base) { base_ = base; itr_ = base.iterator();}

        public boolean hasNext() { return !base_.isEmpty(); }

        public Object next() {
            // Restarts from the beginning once a pass is finished.
            if (!itr_.hasNext()) itr_ = base_.iterator();
            return itr_.next();
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Values become keys, so when several entries share a value the one iterated last wins. The
     * new map is made reflectively from the source's class, which needs a no-arg constructor.
     */
    public static Map swapKeyValue(Map source) {
        try {
            //for mutability
            Class<? extends Map> clazz = source.getClass();
            // Unmodifiable wrappers are recognised by class name and replaced with a mutable map
            // of matching kind, because the result is filled with put().
            if(clazz.getName().endsWith("UnmodifiableMap")){
                clazz = HashMap.class;
            } else if(clazz.getName().endsWith("UnmodifiableSortedMap")){
                clazz = TreeMap.class;
            }

            Map dest = clazz.newInstance();

            for (Object entry : source.entrySet()) {
                Map.Entry mEntry = (Map.Entry)entry;
                dest.put(mEntry.getValue(), mEntry.getKey());
            }

            return dest;
        } catch (IllegalAccessException iaex) {
            throw new IllegalAccessError(iaex.getMessage());
        } catch (InstantiationException iex) {
            throw new InstantiationError(iex.getMessage());
        }
    }

    /**
     *
     * @param map to translate into an array
     * @return array with map entries sequentially stored as key/value
     */
    public static String[] mapToArray(Map map) {
        if (map == null) {
            throw new IllegalArgumentException("map can not be null");
        }
        String [] array = new String[map.size() * 2];
        int counter = -1;
        for (Object o : map.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            array[++counter] = entry.getKey().toString();
            array[++counter] = entry.getValue().toString();
        }
        return array;
    }

    /**
     * Fundamentally a symmetric difference, returns elements that appear in either collection but not both.
     */
    public static Set allDiffs(Collection c1, Collection c2) {
        Set set = new HashSet<Object>(c1);
        set.removeAll(c2);
        Set result = new HashSet<Object>(c2);
        result.removeAll(c1);
        result.addAll(set);
        return result;
    }
    
    public static <T> Collection<T> emptyIfNull(Collection<T> in) { return in!=null?in:Collections.<T>emptySet(); }

    public static <K, V> Map<K, V> emptyIfNull(Map<K, V> in) { return in!=null?in:Collections.<K, V>emptyMap(); }

    public static <T> void addIfNotNull(Collection<T> col, T t) {
        if (t != null) {
            col.add(t);
        }
    }
    
    /**
     * Identity function: its result is null only for a null item, so addAllNotNulls drops nulls
     * alone.
     */
    @SuppressWarnings({"rawtypes"})
    public static final TransformFunction E = new TransformFunction() {
        @Override
        public Object transform(Object input) {
            return input;
        }
    };

    @SuppressWarnings("unchecked")
    public static <T> void addAllNotNulls(Collection<T> collection, T... items){
        addConditionally(collection, (TransformFunction<T, T>)E, items);
    }
    
    /**
     * A non-null result from condition means keep. The original item is added, not the transformed
     * value.
     */
    public static <T> void addConditionally(
            Collection<T> collection,
            TransformFunction<T, T> condition,
            T... items){
        for(T item : items){
            if(condition.transform(item) != null){
                collection.add(item);
            }
        }
    }
    
    public static <T> void addConditionally(
            Collection<T> collection,
            TransformFunction<T, T> condition,
            Collection<? extends T> items){
        for(T item : items){
            if(condition.transform(item) != null){
                collection.add(item);
            }
        }
    }

    /**
     * res is cleared before it is filled, so it must not be op1 itself. A null res is replaced
     * with a new HashSet.
     */
    public static <T> Set<T> subtract(Set<T> op1, Set<T> op2, Set<T> res){
        if (res == null) {
            res = new HashSet<>();
        } else if (!res.isEmpty()) {
            res.clear();
        }
        for (T o : op1) {
            if (!op2.contains(o)) {
                res.add(o);
            }
        }
        return res;
    }
    
    public static <T> List<T> arrayConcatToList(T[]... arrays) {
        // The total length is summed first so the list is allocated once.
        int length = 0;
        for (T[] objs : arrays) {
            length += objs.length;
        }
        
        List<T> output = new ArrayList<>(length);
        for (T[] objs : arrays) {
            output.addAll(Arrays.asList(objs));
        }
        return output;
    }

    public static <T> List<T> singletonOrEmptyList(T obj) {
        return (obj != null) ? Collections.singletonList(obj) : Collections.emptyList();
        
    }

    /**
     * An empty collection throws, and the exception type depends on the branch taken. Other
     * collections are walked to the end, in iteration order.
     */
    public static <T> T lastItem(Collection<T> collection) {
        return (collection instanceof List)
                ? ((List<T>)collection).get(collection.size()-1)
                : (collection instanceof SortedSet)
                ? ((SortedSet<T>)collection).last()
                : collection.stream().skip(collection.size() - 1).findFirst().orElseThrow(NoSuchElementException::new);
    }

    /**
     * An empty collection throws: IndexOutOfBoundsException for a List, NoSuchElementException
     * otherwise.
     */
    public static <T> T firstItem(Collection<T> collection) {
        return (collection instanceof List)
                ? ((List<T>)collection).get(0)
                : (collection instanceof SortedSet)
                ? ((SortedSet<T>)collection).first()
                : collection.iterator().next();
    }
    
    /**
     * Stream helper method for streaming or converting to collection Enumeration
     * @param e enum to convert
     * @return java.util.stream.Stream
     */
    public static <T> Stream<T> enumerationAsStream(Enumeration<T> e) {
        return StreamSupport.
                stream(Spliterators.spliteratorUnknownSize(
                        new Iterator<T>() {
                            @Override
                            public T next() {
                                return e.nextElement();
                            }
                            @Override
                            public boolean hasNext() {
                                return e.hasMoreElements();
                            }
                        },
                        Spliterator.ORDERED), false);
    }    
}
