/*
 * Stand-in for SmartRefreshLayout 1.x (not served): OnRefreshLoadMoreListener, under the name
 * the app's code uses. a = load-more, b = refresh (as app/refresh/RefreshDefaults.kt reads them).
 */
package s2;

import m2.i_2;

public interface d_2 {
    void a(i_2 refreshLayout);

    void b(i_2 refreshLayout);
}
