// Stand-in for androidx.recyclerview:recyclerview-selection (not served here): only the members
// the app calls. Names the key type a selection holds.
package androidx.recyclerview.selection;

public final class StorageStrategy<K> {
    private final Class<K> type;

    private StorageStrategy(Class<K> type) {
        this.type = type;
    }

    public static StorageStrategy<String> createStringStorage() {
        return new StorageStrategy<>(String.class);
    }
}
