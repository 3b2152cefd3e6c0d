/*
 * Wraps an array of enum constants as a read-only list that answers size, get, membership and
 * index queries. Lookups rely on each entry sitting at the position of its own ordinal: contains
 * and indexOf fetch the array slot at the element's ordinal and compare it by identity, so no scan
 * is needed. Arguments that are not an Enum are rejected before the cast, and lastIndexOf goes
 * through n back to indexOf.
 */
package collection;

import java.io.Serializable;

import kotlin.collections.i_2;

final class EnumEntriesList extends kotlin.collections.c_2 implements ReadOnlyList, Serializable {
    /**
     * The array passed in is kept without copying, so later writes to it show through the list.
     */
    private final Enum[] entries;

    public EnumEntriesList(Enum[] entries) {
        this.entries = entries;
    }

    @Override
    public int a() {
        return this.entries.length;
    }

    @Override
    public final boolean contains(Object obj) {
        if (!(obj instanceof Enum)) {
            return false;
        }
        return d((Enum) obj);
    }

    public boolean d(Enum element) {
        // Identity comparison rejects a constant of another enum type that happens to share the
        // same ordinal.
        return ((Enum) i_2.I(this.entries, element.ordinal())) == element;
    }

    @Override
    public Enum get(int index) {
        kotlin.collections.c_2.a.b(index, this.entries.length);
        return this.entries[index];
    }

    // An entry's index is its ordinal, provided the entry belongs to this list.
    public int h(Enum element) {
        int ordinal = element.ordinal();
        if (((Enum) i_2.I(this.entries, ordinal)) != element) {
            return -1;
        }
        return ordinal;
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        return h((Enum) obj);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof Enum)) {
            return -1;
        }
        return n((Enum) obj);
    }

    /**
     * With each constant at the slot of its own ordinal, the first index is also the last, so
     * indexOf serves both.
     */
    public int n(Enum element) {
        return indexOf(element);
    }
}
