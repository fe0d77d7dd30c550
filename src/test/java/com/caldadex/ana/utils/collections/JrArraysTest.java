package com.caldadex.ana.utils.collections;

import static org.junit.Assert.*;

import org.junit.Test;

public class JrArraysTest {

  @Test
  public void sortedInsertAddsMissingAndReplacesEqualElements() {
    String[] sorted = {"apple", "cherry"};
    Object[] grown = (Object[]) JrArrays.insertOrReplaceInSortedArray(sorted, "Banana", null);
    // the collator puts "Banana" between the two; String.compareTo would put it first
    assertArrayEquals(new Object[] {"apple", "Banana", "cherry"}, grown);
    assertSame(sorted, JrArrays.insertOrReplaceInSortedArray(sorted, "cherry", null));
  }
}
