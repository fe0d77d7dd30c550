/*
 * Static helpers that build, reshape, search and compare Java arrays, mostly by creating new
 * arrays through reflection so that the result keeps the runtime component type of an input.
 * Several helpers call each other. Removing by value uses find and then the index-based
 * removeElement, appendArray and subtractArray share getAppendComponentType, and
 * insertOrReplaceInSortedArray uses insertElement for a miss. substituteArray runs every element,
 * plus the BEGINNING and END markers, through addReplacedElement. Most methods return new arrays,
 * but reverse, flip and insertOrReplaceInSortedArray on a hit change the array they are given.
 */
package com.caldadex.ana.utils.collections;

import com.caldadex.ana.utils.Utils;
import com.caldadex.ana.utils.text.StringUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class JrArrays {

  public static final Object[] EMPTY_ARRAY = new Object[0];
  public static final String[] EMPTY_STRING_ARRAY = new String[0];
  public static final int[] EMPTY_INT_ARRAY = new int[0];
  public static final Integer[] EMPTY_INTEGER_ARRAY = new Integer[0];
  public static final Long[] EMPTY_LONG_ARRAY = new Long[0];
  
  /**
   * Sentinel identities compared with == in addReplacedElement. Used as keys in the substitution
   * replacements, they let substituteArray add content before the first or after the last element,
   * and they are never copied into the output themselves.
   */
  public static final Object BEGINNING = new Object();
  public static final Object END = new Object();
  
  /**
   * The TreeSet both sorts and removes duplicates within and across the inputs, so the inputs need
   * not be sorted: {3,1,3} and {2,1} give {1,2,3}.
   */
  public static int[] mergeSorted(int[] a1, int[] a2) {
    Set<Integer> s = new TreeSet<>();
    for (int anA1 : a1) {
      s.add(anA1);
    }
    for (int anA2 : a2) {
      s.add(anA2);
    }
    int[] ret = new int[s.size()];
    int i = 0;
    for(int element : s) {
      ret[i] = element;
      i++;
    }
    return ret;
  }


  /**
   * from is inclusive and to exclusive, so size is to - from. The result uses the runtime
   * component type of base, and out-of-range bounds make newInstance or arraycopy throw.
   */
  public static <E> E[] subArray(E[] base, int from, int to) {
    int size = to - from;
    E[] ret = (E[]) Array.newInstance(base.getClass().getComponentType(), size);
    System.arraycopy(base, from, ret, 0, size);
    return ret;
  }

  /**
   * A null array counts as empty, but two nulls return null. The component type comes from first
   * when it is non-null, so the elements of second must be storable in it or arraycopy throws
   * ArrayStoreException.
   */
  public static <E> E[] appendArray(E[] first, E[] second) {
    if (first == null && second == null) return null;
    int firstLength = (first == null)  ? 0 : first.length;
    int secondLength = (second == null)  ? 0 : second.length;

    E[] ret = (E[]) Array.newInstance(getAppendComponentType(first, second),
                                      firstLength + secondLength);
    if (first != null)
      System.arraycopy(first, 0, ret, 0, firstLength);
    if (second != null)
      System.arraycopy(second, 0, ret, firstLength, secondLength);
    return ret;
  }

  /**
   * Shallow copy: the elements are shared with src, only the array is new.
   */
  public static Object[] copyArray(Object[] src) {
    Object[] ret =
      (Object[])Array.newInstance(src.getClass().getComponentType(),
                                  src.length);
    System.arraycopy(src, 0, ret, 0, src.length);
    return ret;
  }

  /**
   * The type of first wins over that of second whenever first is non-null.
   */
  static Class getAppendComponentType(Object[] first, Object[] second) {
    assert first != null || second != null :
      "Can't get type when both arrays are null.";
    if (first != null)
      return first.getClass().getComponentType();
    if (second != null)
      return second.getClass().getComponentType();
    // this cannot happend
    return null;
  }

  /**
   * When in is non-null it supplies the result type, so the added values must fit it. When in is
   * null, the result has the type of the varargs array.
   */
  public static <E> E[] addToArray(E[] in, E... es) {
    return appendArray(in, es);
  }


  /**
   * Flattens one level only: an element that is an Object[] contributes its elements, while deeper
   * arrays and primitive arrays stay single elements. {1, {2, 3}} gives {1, 2, 3}, and the model
   * sets the result type through List.toArray.
   */
  public static Object[] flattenArray(Object[] arrays, Object[] model) {
    List ret = new ArrayList();
    for (int i = 0; i < arrays.length; i++) {
      if (arrays[i] instanceof Object[]) {
        ret.addAll(Arrays.asList((Object[]) arrays[i]));
      } else {
        ret.add(arrays[i]);
      }
    }

    return ret.toArray(model);
  }

  public static Object[] flattenArray(Object[] arrays) {
    return flattenArray(arrays, EMPTY_ARRAY);
  }

  /**
   * Each element of second removes at most one equal occurrence from a copy of first, so {a, a, b}
   * minus {a} gives {a, b}. A null second returns first itself rather than a copy.
   */
  public static <E> E[] subtractArray(E[] first, E[] second) {
    if (second == null) return first;
    List<E> ret = new ArrayList(Arrays.asList(first));
    for (int i = 0; i < second.length; i++) {
      ret.remove(second[i]);
    }

    E[] model = (E[]) Array.newInstance(getAppendComponentType(first, second),
                                        0);
    return ret.toArray(model);
  }

  /**
   * If an instance of <code>element</code> appears in <code>array</code> this
   * will return a copy of <code>array</code> which does not contain the element.
   * If it does not appear, then <code>array</code> is returned.
   */
  public static <E> E[] removeElement(E[] array, E element) {
    // find returns the first equal index only, so any later duplicates of element stay in the
    // returned copy.
    int index = find(element, array);
    if (index >= 0) return (E[])removeElement(array, index);
    return array;
  }

  /**
   * Returns a new array that consists of the receiver array with the element
   * at <code>index</code> removed.
   */
  public static Object removeElement(Object array, int index) {
    Class arrayClass = array.getClass();
    // Reading the component type from the Class lets this work for primitive arrays too. A
    // non-array argument throws.
    if (arrayClass.isArray()) {
      final Class componentType = arrayClass.getComponentType();
      return removeElement(componentType, array, index);
    } else {
      throw new IllegalArgumentException();
    }
  }

  /**
   * Returns a new array that consists of the receiver array with the element
   * at <code>index</code> removed. The type of the newly
   * constructed array is specified by the <code>componentType</code>
   * parameter.
   */
  public static Object removeElement(Class componentType, Object array,
                                     int index) {
    // index must lie in 0..length-1. Trace for length 5 and index 2: two leading elements are
    // copied, the tail length becomes 5-3=2, and positions 3..4 move to 2..3 of a new array of 4.
    int length = Array.getLength(array);
    Object newArray = Array.newInstance(componentType, length - 1);
    if (index > 0) {
      // copy preceeding elements
      System.arraycopy(array, 0, newArray, 0, index);
    }
    // length of tail
    length -= (index + 1);
    if (length > 0) {
      // copy tail elements > index
      System.arraycopy(array, index + 1, newArray, index, length);
    }
    return newArray;
  }


  /**
   * index may equal length, which appends. Trace for length 3 and index 1: position 0 is copied,
   * positions 1..2 shift to 2..3, and then element is set at 1.
   */
  public static Object insertElement(Object array, Object element, int index) {
    Class componentType = array.getClass().getComponentType();
    int length = Array.getLength(array);
    if (index > length) {
      throw new ArrayIndexOutOfBoundsException(index + ">" + length);
    }
    Object newArray = Array.newInstance(componentType, length + 1);
    System.arraycopy(array, 0, newArray, 0, index);
    if (index < length) {
      System.arraycopy(array, index, newArray, index + 1, length - index);
    }
    Array.set(newArray, index, element);
    return newArray;
  }

  /**
   * A smaller newSize truncates, and a larger one leaves nulls after the copied elements.
   */
  public static <E> E[] resizeArray(E[] array, int newSize) {
    Class arrayClass = array.getClass();
    E[] newArray = (E[]) Array.newInstance(arrayClass.getComponentType(), newSize);
    System.arraycopy(array, 0, newArray, 0, Math.min(array.length, newSize));
    return newArray;
  }

  /**
   * array must be sorted by c, or by the collator when c is null. A miss gives -(insertion
   * point)-1, so -3 becomes insertion point 2. A hit replaces in place and returns the same array,
   * while a miss returns a new, longer array, so callers must use the returned value.
   */
  public static Object insertOrReplaceInSortedArray(Object[] array,
                                                    Object element,
                                                    Comparator c) {
    if (c == null) {c = StringUtils.getCollator();}
    int index = Arrays.binarySearch(array, element, c);
    if (index >= 0) {
      Array.set(array, index, element);
      return array;
    } else {
      return insertElement(array, element, Math.abs(index) - 1);
    }
  }

  // FIXME: do this using <E> and Class.cast
  public static String[] toStringArray(Object[] objArray) {
    // arraycopy checks each element and throws ArrayStoreException on any non-String.
    String[] res = new String[objArray.length];
    System.arraycopy(objArray, 0, res, 0, res.length);
    return res;
  }
  
  
  /**
   * The assert runs only when assertions are enabled. Every element must be an instance of type or
   * the copy throws ArrayStoreException.
   */
  public  static <T> T[] toArrayOfType(Object objArray, Class<T> type) {
    assert (objArray instanceof Object[]);
    int len = Array.getLength(objArray);
    T[] newArray = (T[])Array.newInstance(type,len);
    System.arraycopy(objArray, 0,newArray , 0, len);
    return newArray;
  }

  /**
   * JrCollections.toMap turns replacements into a lookup. Each data element found as a key is
   * replaced by its value, and an Object[] value is spliced in element by element. Unmatched
   * elements are kept, and the markers add content at the ends.
   */
  public static Object[] substituteArray(Object[] data, Object[] replacements) {
    List result = new ArrayList();
    Map replacementMap = JrCollections.toMap(replacements);
    addReplacedElement(BEGINNING,replacementMap,result);
    for (int i=0; i<data.length; i++) {
      addReplacedElement(data[i], replacementMap, result);      
    }
    addReplacedElement(END,replacementMap,result);
    return result.toArray(JrArrays.EMPTY_ARRAY);
  }
  
  /**
   * Replacement values are added as they are and are not looked up again, so substitution does not
   * chain.
   */
  private static void addReplacedElement(Object element, Map replacementMap, List result) {
     if (replacementMap.containsKey(element)) {
       Object newData = replacementMap.get(element);
        if (newData instanceof Object[]) {
          result.addAll(Arrays.asList((Object[])newData));
        } else { 
          result.add(newData);
        }
     } else {
       if (element != BEGINNING && element != END) 
         result.add(element);
     }    
   
  }

  /**
   * The result passes through toStringArray, so every replacement value must be a String or an
   * array of Strings.
   */
  public static String[] substituteStrings(String[] data, Object[] repl) {
    return toStringArray(substituteArray(data, repl));
  }

  /**
   * The insert follows only the first element equal to where: {a,b,c}, "b", {x} gives {a,b,x,c}.
   * If where is absent, the result is an unchanged copy.
   */
  public static String[] insertStrings(String[] data, String where, String[] insert) {
    List<String> result = new ArrayList<String>();
    boolean inserted = false;
    for (String datum : data) {
      result.add(datum);
      if (!inserted) {
        if (datum.equals(where)) {
          inserted = true;
          result.addAll(Arrays.asList(insert));
        }
      }
    }
    return result.toArray(JrArrays.EMPTY_STRING_ARRAY);
  }


  /**
   * Checks if the given array contains the object.
   */
  public static boolean contains(Object[] options, Object o) {
    return find(o, options) != -1;
  }

  /**
   * Linear scan using Utils.equal. A null options array yields -1 instead of throwing.
   */
  public static int find(Object o, Object[] options) {
    if (options == null) return -1;
    for (int i = 0; i < options.length; i++) {
      if (Utils.equal(options[i], o))
        return i;
    }
    return -1;
  }

  /**
   * Treats the array as an associative array of alternating keys and values
   * and returns the index of the value belonging to the first key equal to
   * <code>o</code>, or -1 if there is none.
   * e.g.
   * findAssociative("hello", new Object[]{
   * "world", 'a',
   * "hello", 'b'
   * }) // --> 3, the index of 'b'
   */
  public static int findAssociative(Object o, Object[] assoc) {
    // Steps by two so that only even positions are compared as keys, and the adjacent odd index is
    // returned.
    for (int i = 0; i < assoc.length; i += 2) {
      if (assoc[i].equals(o))
        return i + 1;
    }
    return -1;
  }

  /**
   * Prefix match on toString. Null entries are skipped, and the first match wins.
   */
  public static int match(String s, Object[] options) {
    for (int i = 0; i < options.length; i++) {
      if (options[i] != null && options[i].toString().startsWith(s))
        return i;
    }
    return -1;
  }


  /**
   * String.matches needs the whole string to match the pattern, not just a part of it.
   */
  public static int matchesPattern(String s, Object[] patterns) {
    if (patterns == null) return -1;
    for (int i = 0; i < patterns.length; i++) {
      if(s.matches(patterns[i].toString())) return i;
    }
    return -1;
  }

  /**
   * Treats the array as an associative array of alternating keys and values
   * and returns the index of the value belonging to the first key starting
   * with <code>s</code>, or -1 if there is none.
   * e.g.
   * matchAssociative("hel", new Object[]{
   * "world", 'a',
   * "hello", 'b'
   * }) // --> 3, the index of 'b'
   */
  public static int matchAssociative(String s, Object[] assoc) {
    // Keys are compared through toString, so non-String keys match on their text.
    for (int i = 0; i < assoc.length; i += 2) {
      if (assoc[i].toString().startsWith(s))
        return i + 1;
    }
    return -1;
  }

  /**
   * array must be sorted ascending. A hit returns the index after the match. A miss turns -(ip)-1
   * into ip-1 and then into ip, the first larger element. For {10,20,30}, 20 and 25 both give 2,
   * and 5 gives 0.
   */
  public static int findAfter(int[] array, int value) {
    int ret = Arrays.binarySearch(array, value);
    if (ret < 0)
      ret = -2 - ret;
    return ret + 1;
  }

  public static String join(Object[] array, String separator) {
    return JrCollections.join(Arrays.asList(array).iterator(), separator);
  }

  public static String join(Object[] array, String surround, String separator) {
    return JrCollections.join(Arrays.asList(array).iterator(), surround, separator);
  }

  public static String join(String prefix, Object[] array, String suffix, String separator) {
    return JrCollections.join(prefix, Arrays.asList(array).iterator(), suffix, separator);
  }

  /**
   * Takes column n: every entry must be an Object[] longer than n.
   */
  public static Object[] getNth(Object[] arrays, int n) {
    Object[] ret = new Object[arrays.length];
    for (int i = 0; i < arrays.length; i++) {
      Object[] arr = (Object[]) arrays[i];
      ret[i] = arr[n];
    }
    return ret;
  }

  /**
   * retLen is the ceiling of len/pace. For length 8, start 1 and pace 3, len 7 gives 2+1=3 slots,
   * filled from indices 1, 4 and 7. pace must be positive.
   */
  public static Object[] getEvery(Object[] objs, int start, int pace) {
    int len = objs.length - start;
    int retLen = len / pace;
    if (len % pace > 0) retLen++;
    Object[] ret = new Object[retLen];
    int to = 0;
    for (int i = start; i < objs.length; i += pace, to++) {
      ret[to] = objs[i];
    }

    return ret;
  }

  /**
   * Collection.remove drops only the first equal occurrence, and the result is always a plain
   * Object[].
   */
  public static Object[] getAllExcluding(Object[] in, Object exclude) {
    Collection<Object> list = new ArrayList(Arrays.asList(in));
    list.remove(exclude);
    return list.toArray();
  }

  /**
   * Given left array
   *   [ l1, l2, l3, ... ]
   * and a right array
   *   [ r1, r2, r3, ... ]
   * will produce
   *   [ l1, r1, l2, r2, l3, r3, ... ]
   */

  public static Object[] zip(Object[] left, Object[] right) {
    // The length check is only an assert. Each pair lands at positions 2i and 2i+1.
    assert left.length == right.length;
    Object[] zipped = new Object[left.length*2];
    for (int i=0;i<left.length;i++) {
      zipped[i*2]=left[i];
      zipped[1+i*2]=right[i];
    }
    return zipped;
  }

  public static String[][] wrapItems(String[] array) {
    String[][] ret = new String[array.length][1];
    for (int i = 0; i < array.length; i++) {
      ret[i][0] = array[i];
    }
    return ret;
  }


  /**
   * A null entry stays null. toLowerCase uses the default locale.
   */
  public static String[] lowerCaseArray(Object[] upper) {
    String[] ret = new String[upper.length];
    for (int i = 0; i < upper.length; i++) {
      if (upper[i] != null)
        ret[i] = upper[i].toString().toLowerCase();
    }
    return ret;
  }

  public static int safeGetLen(byte[] data) {
    return data != null ? data.length : 0;
  }

  /**
   * Hex string from reserved (= not signed) byte array
   */
  public static String toHextString(byte[] byteArray) {
    // Masking with 0xFF reads each byte as 0..255, and single digits are zero-padded, so {1, -1}
    // gives "0x01ff".
    if (byteArray == null || byteArray.length == 0) return "0x0";
    StringBuilder buf = new StringBuilder(byteArray.length + 2);
    buf.append("0x");
    for (int i = 0; i < byteArray.length; i++) {
      String s = Integer.toHexString(byteArray[i] & 0xFF);
      if (s.length() == 1)
        buf.append('0');
      buf.append(s);
    }
    return buf.toString();
  }

  public static void reverse(Object[] a) {
    // Swaps from both ends inward in place. On odd lengths the middle element stays put.
    for (int i = 0, right = a.length - 1; i < right; i++, right--) {
      Object tmp = a[i];
      a[i] = a[right];
      a[right] = tmp;
    }
  }

  /**
   * Indices listed in exceptFor are skipped via the labeled continue, but the lengths must still
   * match. The same instance, or two nulls, are equal.
   */
  public static boolean equal(Object[] ar1, Object[] ar2, int... exceptFor) {
    if (ar1 == ar2) return true;
    if (ar1 == null || ar2 == null) return false;
    if (ar1.length != ar2.length) return false;
    elements:
    for (int i = 0; i < ar1.length; i++) {
      for (int exceptForIx : exceptFor) {
        if (i == exceptForIx) continue elements;
      }
      if (!Utils.equal(ar1[i], ar2[i])) return false;
    }
    return true;
  }

  /**
   * Swaps in place. The two-element requirement is only checked when assertions are enabled.
   */
  public static void flip(Object[] ar) {
    assert ar.length == 2;
    Object tmp = ar[0];
    ar[0] = ar[1];
    ar[1] = tmp;
  }

  public static <T> T getFirstOrNull(T[] ar) {
    return ar.length >0 ? ar[0] : null;
  }

  /**
   * isAssignableFrom keeps instances of clazz and of its subtypes. The result array is sized
   * exactly to the matches.
   */
  public static <T> T[] pickSubArrayOfType(Object[] input, Class<T> clazz) {
    if (input == null) return null;
    ArrayList<T> list = new ArrayList<T>(input.length);
    for (Object o:input) {
      if (clazz.isAssignableFrom(o.getClass())) list.add((T)o);
    }
    return list.toArray((T[])Array.newInstance(clazz, list.size()));
  }

  /**
   * Counts the total length in a first pass and copies in a second pass, where pos tracks the next
   * free slot.
   */
  public static <T> T[] flatten(T[][] input, Class<T> clazz) {
    int cnt = 0;
    for (T[] t :input) cnt +=t.length;
    T[] res = (T[]) Array.newInstance(clazz, cnt);
    int pos =0;
    for (T[] t :input) {
      System.arraycopy(t, 0, res, pos, t.length);
      pos+=t.length;
    }
    return res;
  }

  /**
   * An empty array counts as only nulls and returns true.
   */
  public static boolean onlyNulls (Object[] arr)
  {
    for (Object o : arr)
      if (o != null) return false;
    return true;
  }

  /**
   * Repeats values cyclically until size is filled: size 5 with {a, b} gives a, b, a, b, a, and
   * the inner bound i+j < size stops the last partial cycle.
   */
  public static <T> T[] multiply(int size, T... values) {
    T[] res = (T[]) Array.newInstance(values.getClass().getComponentType(), size);
    for (int i =0; i <size; i+=values.length)
      for (int j=0; j <values.length && i+j < size; j++)
        res[i+j] = values[j];
    return res;
  }
}
