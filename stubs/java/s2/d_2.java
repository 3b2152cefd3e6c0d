/*
 * Stand-in for SmartRefreshLayout 1.x (not served): OnRefreshLoadMoreListener, under the name
 * the app's code uses. a = refresh, b = load-more.
 */
package s2;

import m2.i_2;

public interface d_2 {
    void a(i_2 refreshLayout);

    void b(i_2 refreshLayout);
}
