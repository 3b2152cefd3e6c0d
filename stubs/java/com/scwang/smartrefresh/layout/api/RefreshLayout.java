/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served): its
 * RefreshLayout interface. Members are those the app calls: finishing refresh / load-more, setting
 * the listener and options.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public interface RefreshLayout {
    /** Load-more finished, after delayed ms; on success, noMoreData stops further load-more. */
    RefreshLayout finishLoadMore(int delayed, boolean success, boolean noMoreData);

    /** Load-more finished, successful or not. */
    RefreshLayout finishLoadMore(boolean success);

    /** Refresh finished, after delayed ms; on success, noMoreData stops load-more until the next refresh. */
    RefreshLayout finishRefresh(int delayed, boolean success, Boolean noMoreData);

    /** Refresh finished, successful or not. */
    RefreshLayout finishRefresh(boolean success);

    /** Enables or disables load-more. */
    RefreshLayout setEnableLoadMore(boolean enabled);

    /** Sets the refresh and load-more listener. */
    RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener);

    /** Whether the user can pull down to refresh. */
    RefreshLayout setPullRefreshEnabled(boolean enabled);

    RefreshLayout setLoadMoreEnabled(boolean enabled);

    /** Whether load-more starts by itself when the content is scrolled to its end. */
    RefreshLayout setAutoLoadMore(boolean enabled);

    /** Whether the content may be pulled past its ends when nothing would be triggered. */
    RefreshLayout setEnableOverScroll(boolean enabled);

    RefreshLayout setEnableFooter(boolean enabled);

    RefreshLayout setEnableHeader(boolean enabled);

    /** Whether the content moves along with the header or footer. */
    RefreshLayout setEnableContentScroll(boolean enabled);

    /** Whether the layout animates back to rest. */
    RefreshLayout setEnableAnimation(boolean enabled);

    /** Header height in dp. */
    RefreshLayout setHeaderHeight(float heightDp);

    /** Footer height in dp. */
    RefreshLayout setFooterHeight(float heightDp);
}
