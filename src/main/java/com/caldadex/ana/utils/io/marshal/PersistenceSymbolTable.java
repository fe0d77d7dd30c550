/*
 * Assigns each distinct string a stable index in insertion order and supports lookups in both
 * directions. complete() copies the set into an array sorted in descending order and builds
 * forward (sorted position to insertion index) and reverse (insertion index to sorted position).
 * getSymbol and indexOf read only that snapshot, so complete() must run before them and again
 * after any later addSymbol.
 */
package com.caldadex.ana.utils.io.marshal;

import java.util.LinkedHashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class PersistenceSymbolTable {
    private static final Logger logger__ = LoggerFactory.getLogger(PersistenceSymbolTable.class);
    private final LinkedHashSet<String> list = new LinkedHashSet<>();
    private String[] symbols;
    private int[] forward;
    private int[] reverse;

    PersistenceSymbolTable() {
    }

    /**
     * Duplicates in the array collapse in the set, so indexes count distinct symbols only; because
     * symbols is already set, complete() logs this as a rebuild.
     */
    PersistenceSymbolTable(String[] symbols) {
        this.symbols = symbols;
        for (String symbol : symbols) {
            list.add(symbol);
        }
        complete();
    }

    String[] getSymbols() {
        return list.toArray(new String[0]);
    }

    void addSymbol(String symbol) {
        if (symbols != null) {
            logger__.warn("adding symbol [" + symbol + "] to pst [" + this + "] when table is already built. "
                    + "don't forget to complete() again.");
        }
        list.add(symbol);
    }

    void complete() {
        if (symbols == null) {
            if (logger__.isDebugEnabled()) {
                logger__.debug("complete called creating symbol table [" + this + "]");
            }
        } else if (logger__.isInfoEnabled()) {
            logger__.info("complete called rebuilding symbol table [" + this + "]");
        }
        symbols = list.toArray(new String[0]);
        forward = new int[symbols.length];
        reverse = new int[symbols.length];

        for (int i = 0; i < symbols.length; ++i) {
            forward[i] = i;
        }

        // Swaps whenever an earlier symbol is smaller, which leaves the array in descending order,
        // and forward follows every swap. Example: inserting b, a, c gives symbols c, b, a,
        // forward 2, 0, 1 and reverse 1, 2, 0.
        for (int i = 0; i < symbols.length; ++i) {
            for (int j = i + 1; j < symbols.length; ++j) {
                if (symbols[i].compareTo(symbols[j]) < 0) {
                    String ts = symbols[i];
                    symbols[i] = symbols[j];
                    symbols[j] = ts;

                    int ti = forward[i];
                    forward[i] = forward[j];
                    forward[j] = ti;
                }
            }
        }

        for (int i = 0; i < symbols.length; ++i) {
            reverse[forward[i]] = i;
        }
    }

    @Override
    public String toString() {
        return "PersistenceSymbolTable@" + Integer.toHexString(this.hashCode()) + "{" +
                "list=" + list +
                '}';
    }

    /**
     * Takes an insertion index; with the example above, getSymbol(0) reads symbols[1], which is b.
     */
    String getSymbol(final int index) {
        if (index < 0 || index >= reverse.length) {
            throw new ArrayIndexOutOfBoundsException("Index " + index + " is out of bounds: 0 - " + reverse.length);
        }
        return symbols[reverse[index]];
    }

    /**
     * Binary search over the descending array, so a smaller middle symbol sends the search left;
     * returns the insertion index, or -1 when the symbol is absent.
     */
    int indexOf(String symbol) {
        int low = 0;
        int high = symbols.length - 1;
        while (high >= low) {
            int mid = (low + high) >> 1;
            int res = symbols[mid].compareTo(symbol);
            if (res == 0) {
                return forward[mid];
            } else if (res < 0) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
        }
        return -1;
    }
}
