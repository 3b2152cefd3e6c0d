/*
 * Stand-in for SmartRefreshLayout 1.x (not served): the refresh listener.
 */
package com.scwang.smartrefresh.layout.listener;

import m2.i_2;

public interface OnRefreshListener {
    void onRefresh(i_2 refreshLayout);
}
