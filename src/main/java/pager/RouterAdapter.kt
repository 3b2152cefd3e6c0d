package pager

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.Router

/**
 * ViewPager2 pages that each host a child router of the given controller. A page's router is
 * kept under its position, so its screens survive the page leaving and coming back.
 */
abstract class RouterAdapter(private val host: Controller) : RecyclerView.Adapter<RouterAdapter.RouterViewHolder>() {

    class RouterViewHolder(val container: FrameLayout) : RecyclerView.ViewHolder(container) {
        var pagePosition = RecyclerView.NO_POSITION
    }

    /**
     * Fills the page's router, which may already hold its screens.
     */
    abstract fun onBindViewHolder(router: Router, position: Int)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RouterViewHolder {
        val container = FrameLayout(parent.context)
        container.id = View.generateViewId()
        container.layoutParams = RecyclerView.LayoutParams(-1, -1)
        return RouterViewHolder(container)
    }

    override fun onBindViewHolder(holder: RouterViewHolder, position: Int) {
        holder.pagePosition = position
    }

    override fun onViewAttachedToWindow(holder: RouterViewHolder) {
        super.onViewAttachedToWindow(holder)
        val router = host.getChildRouter(holder.container, "page" + holder.pagePosition)
        onBindViewHolder(router, holder.pagePosition)
        router.rebindIfNeeded()
    }
}
