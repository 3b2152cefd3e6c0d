package app.refresh

import android.content.Context
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener

/**
 * The loadMore branch returns early, so finishRefresh only runs for a result that is not load-more.
 * noMoreData is passed only on success and is ignored on failure.
 */
fun applyLoadMoreState(refreshLayout: RefreshLayout, loadMore: Boolean, noMoreData: Boolean, success: Boolean) {
    if (loadMore) {
        if (success) {
            refreshLayout.finishLoadMore(0, true, noMoreData)
        } else {
            refreshLayout.finishLoadMore(false)
        }
        return
    }

    if (success) {
        refreshLayout.finishRefresh(0, true, noMoreData)
    } else {
        refreshLayout.finishRefresh(false)
    }
}

// Lazily created factory for the default refresh layout
val defaultLayoutFactory: (Context) -> CustomRefreshLayout by lazy { { context: Context -> CustomRefreshLayout(context) } }

/**
 * The creator is set on the SmartRefreshLayout class rather than an instance, and model runs on
 * every new footer before it is returned.
 */
fun setDefaultFooter(model: (RefreshLayout, ClassicsFooter) -> Unit) {
    SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
        ClassicsFooter(context).also { refreshFooter ->
            model(layout, refreshFooter)
        }
    }
}

/**
 * This works the same way as setDefaultFooter, with model applied to every new header before it is
 * returned.
 */
fun setDefaultHeader(model: (RefreshLayout, ClassicsHeader) -> Unit) {
    SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
        ClassicsHeader(context).also { refreshHeader ->
            model(layout, refreshHeader)
        }
    }
}

fun setDefaultInitializer(model: (RefreshLayout) -> Unit) {
    SmartRefreshLayout.setDefaultRefreshInitializer { _, layout ->
        model(layout)
    }
}

/**
 * setEnableLoadMore(true) is called before the listener is added. onLoadMore reports false and
 * onRefresh reports true, and the receiver is returned for chaining.
 */
fun RefreshLayout.addStateListener(model: (Boolean) -> Unit): RefreshLayout {
    setEnableLoadMore(true)
    setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
        override fun onLoadMore(layout: RefreshLayout) {
            model(false)
        }

        override fun onRefresh(layout: RefreshLayout) {
            model(true)
        }
    })
    return this
}
