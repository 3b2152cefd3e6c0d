package app.refresh

import android.content.Context
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import m2.i_2
import s2.d_2

/**
 * The loadMore branch returns early, so c or k only runs for a result that is not load-more.
 * noMoreData is passed only on success and is ignored on failure.
 */
fun applyLoadMoreState(refreshLayout: i_2, loadMore: Boolean, noMoreData: Boolean, success: Boolean) {
    if (loadMore) {
        if (success) {
            refreshLayout.g(noMoreData)
        } else {
            refreshLayout.f()
        }
        return
    }

    if (success) {
        refreshLayout.c(noMoreData)
    } else {
        refreshLayout.k()
    }
}

// Lazily created factory for the default refresh layout
val defaultLayoutFactory: (Context) -> CustomRefreshLayout by lazy { { context: Context -> CustomRefreshLayout(context) } }

/**
 * The creator is set on the SmartRefreshLayout class rather than an instance, and model runs on
 * every new footer before it is returned.
 */
fun setDefaultFooter(model: (i_2, o2.b_2) -> Unit) {
    SmartRefreshLayout.setDefaultRefreshFooterCreator { context, layout ->
        o2.b_2(context).also { refreshFooter ->
            model(layout, refreshFooter)
        }
    }
}

/**
 * This works the same way as setDefaultFooter, with model applied to every new header before it is
 * returned.
 */
fun setDefaultHeader(model: (i_2, p2.b_2) -> Unit) {
    SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, layout ->
        p2.b_2(context).also { refreshHeader ->
            model(layout, refreshHeader)
        }
    }
}

fun setDefaultInitializer(model: (i_2) -> Unit) {
    SmartRefreshLayout.setDefaultRefreshInitializer { _, layout ->
        model(layout)
    }
}

/**
 * o(true) is called before the listener is added. Callback a reports false and b reports true, and
 * the receiver is returned for chaining.
 */
fun i_2.addStateListener(model: (Boolean) -> Unit): i_2 {
    o(true)
    d(object : d_2 {
        override fun a(layout: i_2) {
            model(false)
        }

        override fun b(layout: i_2) {
            model(true)
        }
    })
    return this
}
