package layout

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Creates a grid layout manager for a RecyclerView.
 *
 * This method creates a GridLayoutManager with the specified number of columns and allows
 * additional configuration of the layout manager via a callback.
 *
 * @param gridColumns The number of columns in the grid.
 * @param reverseLayout Whether to reverse the layout order. Defaults to false.
 * @param init A callback to configure the GridLayoutManager. Applied after its creation.
 * @return The new GridLayoutManager instance.
 */
fun RecyclerView.setupGridLayout(
    gridColumns: Int,
    reverseLayout: Boolean = false,
    init: GridLayoutManager.() -> Unit = {}
): GridLayoutManager {
    //Construct the desired manager in factory function, then apply the lambda
    val gridLayoutManager = GridLayoutManager(context, gridColumns, RecyclerView.VERTICAL, reverseLayout).apply(init)
    // The manager is only returned, not set on this view. The caller assigns it.
    return gridLayoutManager
}

/**
 * Creates a LinearLayoutManager with the given orientation and sets it to the RecyclerView.
 *
 * @return The new LinearLayoutManager instance set to the RecyclerView.
 */
fun RecyclerView.createLinearLayoutManager(
    orientation: Int,
    reverseLayout: Boolean
): LinearLayoutManager {
    // Orientation must be RecyclerView.HORIZONTAL or VERTICAL. LinearLayoutManager throws
    // IllegalArgumentException otherwise.
    val linearLayoutManager = LinearLayoutManager(context, orientation, reverseLayout)
    // This function assigns the manager to the view before returning it, unlike setupGridLayout.
    layoutManager = linearLayoutManager
    return linearLayoutManager
}

/**
 * With reverseLayout true, items are laid out starting from the bottom.
 */
fun RecyclerView.createVerticalLayoutManager(reverseLayout: Boolean = false): LinearLayoutManager =
        createLinearLayoutManager(RecyclerView.VERTICAL, reverseLayout)

/**
 * Sets a click listener on the root view of the view holder.
 *
 * @param listener The click listener for the item.
 */
fun RecyclerView.ViewHolder.setItemClickListener(listener: View.OnClickListener) {
    // Replaces any existing listener. The whole itemView is the click target.
    itemView.setOnClickListener(listener)
}
