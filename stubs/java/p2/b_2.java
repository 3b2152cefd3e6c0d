/*
 * Stand-in for SmartRefreshLayout 1.x (not served): ClassicsHeader, under the name the app's
 * code uses. A line of text telling the pull state.
 */
package p2;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class b_2 extends FrameLayout {

    public static final int STATE_PULL = 0;
    public static final int STATE_RELEASE = 1;
    public static final int STATE_REFRESHING = 2;
    public static final int STATE_FINISHED = 3;
    public static final int STATE_FAILED = 4;

    private final TextView title;

    public b_2(Context context) {
        super(context);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setState(STATE_PULL);
    }

    public void setTextColor(int color) {
        title.setTextColor(color);
    }

    public void setState(int state) {
        switch (state) {
            case STATE_RELEASE:
                title.setText("释放立即刷新");
                break;
            case STATE_REFRESHING:
                title.setText("正在刷新...");
                break;
            case STATE_FINISHED:
                title.setText("刷新完成");
                break;
            case STATE_FAILED:
                title.setText("刷新失败");
                break;
            default:
                title.setText("下拉可以刷新");
        }
    }
}
