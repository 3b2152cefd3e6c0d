/*
 * Stand-in for SmartRefreshLayout 1.x (not served): OnRefreshLoadMoreListener, the refresh
 * listener with load-more added (the library has load-more in an OnLoadMoreListener of its own).
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshLoadMoreListener extends OnRefreshListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
