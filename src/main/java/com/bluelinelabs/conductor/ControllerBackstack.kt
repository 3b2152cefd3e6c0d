/*
 * Keeps a stack of RouterTransaction entries, with the top at the head of an ArrayDeque. An
 * optional ChangeListener is told after push, pop, restore and replace. Popping destroys the
 * popped entry's controller, while remove only unlinks the entry. Saving and restoring write and
 * read entries top first, so a round trip keeps the order.
 */
package com.bluelinelabs.conductor

import android.os.Bundle
import java.util.ArrayDeque

class ControllerBackstack : Iterable<RouterTransaction> {
    private var listener: ChangeListener? = null

    fun setListener(listener: ChangeListener?) {
        this.listener = listener
    }

    private val entries = ArrayDeque<RouterTransaction>()

    val isEmpty: Boolean
        get() = entries.isEmpty()

    fun containsController(c: Controller): Boolean {
        for (backstackTransaction in entries) {
            if (backstackTransaction.controller() == c) return true
        }
        return false
    }

    fun size(): Int {
        return entries.size
    }

    /**
     * Returns the top entry, or null when the stack is empty.
     */
    fun peek(): RouterTransaction? {
        return entries.peek()
    }

    /**
     * Throws NoSuchElementException when empty; the listener is notified before the controller is
     * destroyed.
     */
    fun pop(): RouterTransaction {
        val entry = entries.pop()
        listener?.onChanged()
        entry.controller().destroy()
        return entry
    }

    /**
     * The result is top first, and each pop notifies the listener and destroys its controller
     * separately.
     */
    fun popAll(): MutableList<RouterTransaction> {
        val all = mutableListOf<RouterTransaction>()
        while (!this.isEmpty) {
            all.add(this.pop())
        }
        return all
    }

    fun push(backstackTransaction: RouterTransaction) {
        entries.push(backstackTransaction)
        listener?.onChanged()
    }

    /**
     * Unlike pop, this neither notifies the listener nor destroys the controller.
     */
    fun remove(entry: RouterTransaction): Boolean {
        return entries.remove(entry)
    }

    fun saveState(bundle: Bundle) {
        val entriesState = ArrayList<Bundle>(entries.size)
        for (entry in entries) {
            entriesState.add(entry.saveInstanceState())
        }
        bundle.putParcelableArrayList("Backstack.entries", entriesState)
    }

    fun restoreState(bundle: Bundle) {
        val entriesState = bundle.getParcelableArrayList<Bundle>("Backstack.entries")
        if (entriesState != null) {
            // The saved list is top first; reversing it makes the first push the bottom, so the
            // old top ends on top again. Existing entries are not cleared first.
            entriesState.reverse()
            for (entryBundle in entriesState) {
                entries.push(RouterTransaction(entryBundle))
            }
        }
        // Fires even when the bundle holds no saved list.
        listener?.onChanged()
    }

    fun setBackstack(newEntries: List<RouterTransaction>) {
        entries.clear()
        for (entry in newEntries) {
            // Pushes in list order, so newEntries = [A, B, C] leaves C on top and A at the bottom.
            entries.push(entry)
        }
        listener?.onChanged()
    }

    public interface ChangeListener {
        fun onChanged()
    }

    override fun iterator(): Iterator<RouterTransaction> {
        // Iterates a snapshot array from top to bottom, so later changes to the stack do not
        // affect it.
        return entries.toTypedArray().iterator()
    }

    fun reverseIterator(): Iterator<RouterTransaction> {
        // Walks the entries from bottom to top.
        return entries.reversed().iterator()
    }

    /**
     * Throws NoSuchElementException when the stack is empty.
     */
    fun bottom(): RouterTransaction {
        return entries.last()
    }

    companion object
}
