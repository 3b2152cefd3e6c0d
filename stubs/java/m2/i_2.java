/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served): its
 * RefreshLayout interface, under the name the app's code uses. Members are those the app calls:
 * the short names finish refresh / load-more and set listeners, the long ones set options.
 */
package m2;

public interface i_2 {
    /** Load-more finished successfully; noMoreData stops further load-more. */
    i_2 g(boolean noMoreData);

    /** Load-more failed. */
    i_2 f();

    /** Refresh finished successfully; noMoreData stops load-more until the next refresh. */
    i_2 c(boolean noMoreData);

    /** Refresh failed. */
    i_2 k();

    /** Enables or disables load-more. */
    i_2 o(boolean enabled);

    /** Sets the refresh and load-more listener. */
    i_2 d(s2.d_2 listener);

    /** Whether the user can pull down to refresh. */
    i_2 setPullRefreshEnabled(boolean enabled);

    i_2 setLoadMoreEnabled(boolean enabled);

    /** Whether load-more starts by itself when the content is scrolled to its end. */
    i_2 setAutoLoadMore(boolean enabled);

    /** Whether the content may be pulled past its ends when nothing would be triggered. */
    i_2 setEnableOverScroll(boolean enabled);

    i_2 setEnableFooter(boolean enabled);

    i_2 setEnableHeader(boolean enabled);

    /** Whether the content moves along with the header or footer. */
    i_2 setEnableContentScroll(boolean enabled);

    /** Whether the layout animates back to rest. */
    i_2 setEnableAnimation(boolean enabled);

    /** Header height in dp. */
    i_2 setHeaderHeight(float heightDp);

    /** Footer height in dp. */
    i_2 setFooterHeight(float heightDp);
}
