/*
 * Checks COWMap: readers keep their snapshot, insertion order holds, views are read-only, and an
 * uncopyable map type is rejected.
 */
package com.caldadex.ana.utils.collections;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class COWMapTest {

  @Test
  public void readersKeepTheirSnapshotAndOrderSurvivesClear() {
    // A LinkedHashMap backing makes key order deterministic, so the asserts can compare lists.
    COWMap<String, Integer> map = new COWMap<String, Integer>(new LinkedHashMap<String, Integer>());
    map.put("b", 1);
    map.put("a", 2);
    // This key set comes from before any write, so later puts and removes must not show in it.
    Set<String> before = map.keySet();
    COWMap<String, Integer> copy = (COWMap<String, Integer>) map.clone();

    map.put("c", 3);
    map.remove("b");
    assertEquals(Arrays.asList("b", "a"), new ArrayList<String>(before));
    assertEquals(2, copy.size());

    map.clear();
    map.put("z", 1);
    map.put("y", 2);
    // After clear, the map still keeps insertion order, so the map type survives clearing.
    assertEquals(Arrays.asList("z", "y"), new ArrayList<String>(map.keySet()));
    try {
      map.keySet().add("x");
      fail("key set writable");
    } catch (UnsupportedOperationException expected) {
    }
  }

  @Test(expected = IllegalArgumentException.class)
  public void unsupportedMapTypeNeedsACopier() {
    // The constructor rejects ConcurrentHashMap with IllegalArgumentException.
    new COWMap<String, String>(new java.util.concurrent.ConcurrentHashMap<String, String>());
  }
}
