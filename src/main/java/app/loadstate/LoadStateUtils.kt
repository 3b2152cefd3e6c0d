package app.loadstate

import app.refresh.applyLoadMoreState
import m2.i_2

object LoadStateUtils {
    /**
     * Closes the refresh (or, with loadMore, the load-more) state of the layout after a request.
     */
    fun finishLoadMore(layout: i_2, loadMore: Boolean, success: Boolean, noMoreData: Boolean) =
        applyLoadMoreState(layout, loadMore, noMoreData, success)
}
