/*
 * Base adapter that reads its count and items straight from the list given to its constructor, and
 * sets stable ids once at creation.
 */
package layout

import androidx.recyclerview.widget.RecyclerView

internal abstract class RecyclerAdapterBase<VH : RecyclerView.ViewHolder>
constructor(private val items: List<Any?> = ArrayList(), private val stableIds: Boolean = false)
    : RecyclerView.Adapter<VH>() {

    val isEmpty: Boolean
        get() = items.isEmpty()

    init {
        setHasStableIds(stableIds)
    }

    /**
     * Ids equal positions, so they stay stable only while items never move.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    final override fun getItemCount(): Int {
        return items.size
    }

    // Helper method to get the item at a given position
    fun getItem(position: Int): Any? {
        return items[position]
    }
}
