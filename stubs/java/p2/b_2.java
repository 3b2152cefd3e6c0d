/*
 * Stand-in for SmartRefreshLayout 1.x (not served): ClassicsHeader, under the name the app's
 * code uses. The footer's state line (o2.b_2) with the pull-to-refresh texts.
 */
package p2;

import android.content.Context;

public class b_2 extends o2.b_2 {

    public static final int STATE_REFRESHING = STATE_LOADING;

    public b_2(Context context) {
        super(context, new String[] {"下拉可以刷新", "释放立即刷新", "正在刷新...", "刷新完成", "刷新失败"});
    }
}
