/*
 * Stand-in for SmartRefreshLayout 1.x (not served): ClassicsHeader. The footer's state line
 * (ClassicsFooter) with the pull-to-refresh texts.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;

import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

public class ClassicsHeader extends ClassicsFooter {

    public static final int STATE_REFRESHING = STATE_LOADING;

    public ClassicsHeader(Context context) {
        super(context, new String[] {"下拉可以刷新", "释放立即刷新", "正在刷新...", "刷新完成", "刷新失败"});
    }
}
