/*
 * Stand-in for SmartRefreshLayout 1.x (not served): ClassicsFooter. A line of text telling the
 * load-more state; the header (ClassicsHeader) is the same view with its own texts.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ClassicsFooter extends FrameLayout {

    public static final int STATE_PULL = 0;
    public static final int STATE_RELEASE = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_FINISHED = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_NO_MORE = 5;

    private final TextView title;
    private final String[] texts;

    public ClassicsFooter(Context context) {
        this(context, new String[] {"上拉加载更多", "释放立即加载", "正在加载...", "加载完成", "加载失败", "没有更多数据了"});
    }

    /** texts: one per state, in the order of the STATE_ constants. */
    protected ClassicsFooter(Context context, String[] texts) {
        super(context);
        this.texts = texts;
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setState(STATE_PULL);
    }

    public void setTextColor(int color) {
        title.setTextColor(color);
    }

    public void setState(int state) {
        title.setText(texts[state >= 0 && state < texts.length ? state : STATE_PULL]);
    }
}
