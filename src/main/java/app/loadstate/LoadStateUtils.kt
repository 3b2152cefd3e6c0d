package app.loadstate

import app.refresh.applyLoadMoreState
import com.scwang.smartrefresh.layout.api.RefreshLayout

object LoadStateUtils {
    /**
     * Closes the refresh (or, with loadMore, the load-more) state of the layout after a request.
     */
    fun finishLoadMore(layout: RefreshLayout, loadMore: Boolean, success: Boolean, noMoreData: Boolean) =
        applyLoadMoreState(layout, loadMore, noMoreData, success)
}
