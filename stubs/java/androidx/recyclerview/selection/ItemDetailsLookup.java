// Stand-in for androidx.recyclerview:recyclerview-selection (not served here): only the members
// the app calls. Tells which item a touch lands on.
package androidx.recyclerview.selection;

import android.view.MotionEvent;

public abstract class ItemDetailsLookup<K> {

    public abstract ItemDetails<K> getItemDetails(MotionEvent event);

    public abstract static class ItemDetails<K> {
        public abstract int getPosition();

        public abstract K getSelectionKey();

        public boolean inSelectionHotspot(MotionEvent event) {
            return false;
        }
    }
}
