package app.support;

import collection.EnumEntriesKt;
import collection.ReadOnlyList;

public enum Encoding {
    Binary,
    Hex,
    Base64;

    /**
     * Read-only list of all constants, in declaration order.
     */
    private static final ReadOnlyList entries = EnumEntriesKt.enumEntries(values());
}
