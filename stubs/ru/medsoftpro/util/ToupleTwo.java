// Replaces the maker's library (not served by any registry): written from the project's callers.
package ru.medsoftpro.util;

/**
 * An immutable pair.
 */
public class ToupleTwo<A, B> {

    public final A first;
    public final B second;

    public ToupleTwo(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
