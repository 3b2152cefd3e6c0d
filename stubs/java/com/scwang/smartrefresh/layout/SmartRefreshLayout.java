/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout, not served; 2.x lives in
 * another package). A small working pull-to-refresh / load-more layout: its first child is the
 * content; pulling the content down past the header height while it is at its top starts a
 * refresh, pulling it up past the footer height while it is at its end starts a load-more; the
 * listeners are told and the layout stays open until the app calls finishRefresh or
 * finishLoadMore. Header and footer come from the default creators (ClassicsHeader /
 * ClassicsFooter when none is set). Only the members the app calls.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Moves the content, header and footer together by one shared offset, driven by a five-value state
 * field. Every header and footer comes from the static creators or from the Classics views. Any
 * extra child given in layout XML counts as content, unlike the library, which also takes a header
 * and a footer from its XML children.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    public interface DefaultRefreshHeaderCreator {
        View createRefreshHeader(Context context, RefreshLayout layout);
    }

    public interface DefaultRefreshFooterCreator {
        View createRefreshFooter(Context context, RefreshLayout layout);
    }

    public interface DefaultRefreshInitializer {
        void initialize(Context context, RefreshLayout layout);
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    private static DefaultRefreshHeaderCreator headerCreator;
    private static DefaultRefreshFooterCreator footerCreator;
    private static DefaultRefreshInitializer initializer;

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        footerCreator = creator;
    }

    public static void setDefaultRefreshInitializer(DefaultRefreshInitializer refreshInitializer) {
        initializer = refreshInitializer;
    }

    private static final int IDLE = 0;
    private static final int PULLING_DOWN = 1;
    private static final int PULLING_UP = 2;
    private static final int REFRESHING = 3;
    private static final int LOADING = 4;

    private boolean enableRefresh = true;
    private boolean pullRefreshEnabled = true;
    private boolean loadMoreEnabled = false;
    private boolean autoLoadMore = false;
    private boolean overScroll = true;
    private boolean footerEnabled = true;
    private boolean headerEnabled = true;
    private boolean contentScroll = true;
    private boolean animation = true;
    private boolean noMoreData = false;
    private float headerHeightDp = 60f;
    private float footerHeightDp = 60f;

    private View header;
    private View footer;
    private OnRefreshLoadMoreListener refreshLoadMoreListener;
    private OnRefreshListener refreshListener;

    private int state = IDLE;
    private float downY;
    private float offset;
    private final int touchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        if (initializer != null) {
            initializer.initialize(context, this);
        }
        header = headerCreator != null ? headerCreator.createRefreshHeader(context, this) : new ClassicsHeader(context);
        footer = footerCreator != null ? footerCreator.createRefreshFooter(context, this) : new ClassicsFooter(context);
        super.addView(header, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px(headerHeightDp), Gravity.TOP));
        super.addView(footer, 1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px(footerHeightDp), Gravity.BOTTOM));
        applyOffset(0f);
    }

    private int px(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /** The first child that is not the header or footer. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) return child;
        }
        return null;
    }

    private void applyOffset(float value) {
        offset = value;
        if (header == null || footer == null) return;
        View content = content();
        if (content != null && contentScroll) content.setTranslationY(value);
        header.setVisibility(headerEnabled && value > 0 ? VISIBLE : INVISIBLE);
        header.setTranslationY(value - px(headerHeightDp));
        footer.setVisibility(footerEnabled && value < 0 ? VISIBLE : INVISIBLE);
        footer.setTranslationY(value + px(footerHeightDp));
    }

    private void settle(float target) {
        if (animation && isLaidOut()) {
            android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofFloat(offset, target);
            animator.setDuration(250);
            animator.addUpdateListener(a -> applyOffset((Float) a.getAnimatedValue()));
            animator.start();
        } else {
            applyOffset(target);
        }
    }

    /**
     * States reach only ClassicsHeader and ClassicsFooter views, so a header or footer made by a
     * creator of another type is never told about pulling, refreshing or finishing. The library
     * differs: its header and footer interfaces receive each state change.
     */
    private void setHeaderState(int headerState) {
        if (header instanceof ClassicsHeader) ((ClassicsHeader) header).setState(headerState);
    }

    private void setFooterState(int footerState) {
        if (footer instanceof ClassicsFooter) ((ClassicsFooter) footer).setState(footerState);
    }

    private boolean canLoadMore() {
        return loadMoreEnabled && !noMoreData && state == IDLE;
    }

    private void startRefresh() {
        state = REFRESHING;
        noMoreData = false;
        setHeaderState(ClassicsHeader.STATE_REFRESHING);
        settle(px(headerHeightDp));
        if (refreshListener != null) refreshListener.onRefresh(this);
        if (refreshLoadMoreListener != null) refreshLoadMoreListener.onRefresh(this);
    }

    private void startLoadMore() {
        state = LOADING;
        setFooterState(ClassicsFooter.STATE_LOADING);
        settle(-px(footerHeightDp));
        if (refreshLoadMoreListener != null) refreshLoadMoreListener.onLoadMore(this);
    }

    /** Starts a refresh as if the user had pulled; false when refresh is off or busy. */
    public boolean autoRefresh() {
        if (!enableRefresh || state != IDLE) return false;
        startRefresh();
        return true;
    }

    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (state == REFRESHING || state == LOADING) return false;
        View content = content();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (dy > touchSlop && enableRefresh && pullRefreshEnabled
                        && (content == null || !content.canScrollVertically(-1))) {
                    state = PULLING_DOWN;
                    downY = event.getY();
                    return true;
                }
                if (dy < -touchSlop && (canLoadMore() || overScroll)
                        && (content == null || !content.canScrollVertically(1))) {
                    state = PULLING_UP;
                    downY = event.getY();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (state != PULLING_DOWN && state != PULLING_UP) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dy = (event.getY() - downY) / 2f;
                if (state == PULLING_DOWN) {
                    applyOffset(Math.max(0f, dy));
                    setHeaderState(offset >= px(headerHeightDp) ? ClassicsHeader.STATE_RELEASE : ClassicsHeader.STATE_PULL);
                } else {
                    applyOffset(Math.min(0f, dy));
                    if (!noMoreData) {
                        setFooterState(-offset >= px(footerHeightDp) ? ClassicsFooter.STATE_RELEASE : ClassicsFooter.STATE_PULL);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean pulledDown = state == PULLING_DOWN;
                state = IDLE;
                if (pulledDown && offset >= px(headerHeightDp)) {
                    startRefresh();
                } else if (!pulledDown && -offset >= px(footerHeightDp) && canLoadMore()) {
                    startLoadMore();
                } else {
                    settle(0f);
                }
                return true;
        }
        return true;
    }

    /** With auto load-more, reaching the end of the content starts it. */
    @Override
    public void onDescendantInvalidated(View child, View target) {
        super.onDescendantInvalidated(child, target);
        View content = content();
        if (autoLoadMore && canLoadMore() && content != null && content.canScrollVertically(-1)
                && !content.canScrollVertically(1)) {
            startLoadMore();
        }
    }

    private RefreshLayout endRefresh(boolean success, boolean noMore) {
        if (state != REFRESHING) return this;
        state = IDLE;
        noMoreData = noMore;
        setHeaderState(success ? ClassicsHeader.STATE_FINISHED : ClassicsHeader.STATE_FAILED);
        settle(0f);
        return this;
    }

    private RefreshLayout endLoadMore(boolean success, boolean noMore) {
        if (state != LOADING) return this;
        state = IDLE;
        if (success) noMoreData = noMore;
        setFooterState(!success ? ClassicsFooter.STATE_FAILED : noMoreData ? ClassicsFooter.STATE_NO_MORE : ClassicsFooter.STATE_FINISHED);
        settle(0f);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed, boolean success, boolean noMore) {
        if (delayed > 0) {
            postDelayed(() -> endLoadMore(success, noMore), delayed);
            return this;
        }
        return endLoadMore(success, noMore);
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        return finishLoadMore(0, success, false);
    }

    @Override
    public RefreshLayout finishRefresh(int delayed, boolean success, Boolean noMore) {
        boolean noMoreData = noMore != null && noMore;
        if (delayed > 0) {
            postDelayed(() -> endRefresh(success, noMoreData), delayed);
            return this;
        }
        return endRefresh(success, noMoreData);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        return finishRefresh(0, success, false);
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        loadMoreEnabled = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
        return this;
    }

    @Override
    public RefreshLayout setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        return this;
    }

    @Override
    public RefreshLayout setAutoLoadMore(boolean enabled) {
        autoLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableOverScroll(boolean enabled) {
        overScroll = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableFooter(boolean enabled) {
        footerEnabled = enabled;
        applyOffset(offset);
        return this;
    }

    @Override
    public RefreshLayout setEnableHeader(boolean enabled) {
        headerEnabled = enabled;
        applyOffset(offset);
        return this;
    }

    @Override
    public RefreshLayout setEnableContentScroll(boolean enabled) {
        contentScroll = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableAnimation(boolean enabled) {
        animation = enabled;
        return this;
    }

    @Override
    public RefreshLayout setHeaderHeight(float heightDp) {
        headerHeightDp = heightDp;
        if (header != null) {
            header.getLayoutParams().height = px(heightDp);
            header.requestLayout();
            applyOffset(offset);
        }
        return this;
    }

    @Override
    public RefreshLayout setFooterHeight(float heightDp) {
        footerHeightDp = heightDp;
        if (footer != null) {
            footer.getLayoutParams().height = px(heightDp);
            footer.requestLayout();
            applyOffset(offset);
        }
        return this;
    }
}
