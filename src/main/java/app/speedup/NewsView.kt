/*
 * Shows a padded, scrolling column of white text rows, one for each entry of ListPoller.items,
 * each taken through toString. The observer is registered on attach and removed on detach, and
 * every emission rebuilds the whole column from scratch.
 */
package app.speedup

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.Observer
import app.session.ListPoller

/**
 * The speed-up tab's second page ("资讯"): the server's tips (ListPoller) as a scrolling list.
 * The list follows ListPoller while the page is attached.
 */
class NewsView(context: Context) : FrameLayout(context) {
    private val column = LinearLayout(context)
    /**
     * Kept in a field so removeObserver gets the same instance that observeForever registered;
     * observeForever ignores lifecycles, so the removal on detach is what stops updates.
     */
    private val itemsObserver = Observer<List<*>?> { showItems(it) }

    init {
        column.orientation = LinearLayout.VERTICAL
        // Dp to pixels: at density 2.0, 20dp gives 40 px, truncated by toInt.
        val padding = (20 * resources.displayMetrics.density).toInt()
        column.setPadding(padding, padding, padding, padding)
        val scroller = ScrollView(context)
        scroller.addView(column, LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        addView(scroller, LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ListPoller.items.observeForever(itemsObserver)
    }

    override fun onDetachedFromWindow() {
        ListPoller.items.removeObserver(itemsObserver)
        super.onDetachedFromWindow()
    }

    private fun showItems(items: List<*>?) {
        // Old rows are cleared first, so repeated emissions never stack rows.
        column.removeAllViews()
        val density = resources.displayMetrics.density
        // Null and an empty list both show the centred placeholder instead of rows.
        if (items.isNullOrEmpty()) {
            column.addView(newText("暂无资讯").apply { gravity = Gravity.CENTER_HORIZONTAL }, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            return
        }
        for (item in items) {
            column.addView(newText(item.toString()), LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                bottomMargin = (12 * density).toInt()
            })
        }
    }

    private fun newText(text: CharSequence) = TextView(context).apply {
        textSize = 14f
        setTextColor(Color.WHITE)
        this.text = text
    }
}
