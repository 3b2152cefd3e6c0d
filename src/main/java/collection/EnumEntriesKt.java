/*
 * Builds a read-only list view over an array of enum constants.
 */
package collection;

public abstract class EnumEntriesKt {
    public static final ReadOnlyList enumEntries(Enum[] entries) {
        return new EnumEntriesList(entries);
    }
}
