/*
 * Runs a callback over each key in a selector's selected-key set and empties the set as it goes.
 */
package nio;

import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;

import kotlin.jvm.functions.Function1;

import app.support.SafeRunKt;

public abstract class SelectorUtils {
    public static final void consumeSelectedKeys(Selector selector, Function1<? super SelectionKey, kotlin.Unit> onKey) {
        Iterator<SelectionKey> it = selector.selectedKeys().iterator();
        while (it.hasNext()) {
            SafeRunKt.tryApply(onKey, it.next(), null);
            // Selectors do not clear this set themselves; removing through the iterator stops
            // handled keys from being seen again after the next select.
            it.remove();
        }
    }
}
