// Stand-in for the pull-to-refresh library's SmartRefreshLayout: a FrameLayout wrapping one
// scrolling child. Pulling down (past the touch slop) while the scrolling view is at its top calls
// the OnRefreshListener; pulling up while it is at its end calls the OnLoadMoreListener. While a
// refresh or load-more runs, the header is shown above / the footer below the shifted content;
// finishRefresh / finishLoadMore end that state after their delay. autoRefresh / autoLoadMore
// start the same from code.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayDeque;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private static final int DRAG_NONE = 0;
    private static final int DRAG_DOWN = 1;
    private static final int DRAG_UP = 2;

    private final int touchSlop;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private RefreshHeader header;
    private RefreshFooter footer;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;

    private int state = IDLE;
    private int drag = DRAG_NONE;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ---- RefreshLayout ----

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader newHeader) {
        if (header != null) {
            removeView(header.getView());
        }
        header = newHeader;
        if (newHeader != null) {
            addEdgeView(newHeader.getView());
        }
        return this;
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter newFooter) {
        if (footer != null) {
            removeView(footer.getView());
        }
        footer = newFooter;
        if (newFooter != null) {
            addEdgeView(newFooter.getView());
        }
        return this;
    }

    private void addEdgeView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout autoRefresh() {
        if (state == IDLE && refreshListener != null) {
            setState(REFRESHING);
            refreshListener.onRefresh(this);
        }
        return this;
    }

    @Override
    public RefreshLayout autoLoadMore() {
        if (state == IDLE && loadMoreListener != null) {
            setState(LOADING);
            loadMoreListener.onLoadMore(this);
        }
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayMs) {
        finishAfter(REFRESHING, delayMs);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(int delayMs) {
        finishAfter(LOADING, delayMs);
        return this;
    }

    private void finishAfter(final int running, int delayMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == running) {
                    setState(IDLE);
                }
            }
        }, Math.max(0, delayMs));
    }

    public boolean isRefreshing() {
        return state == REFRESHING;
    }

    public boolean isLoading() {
        return state == LOADING;
    }

    /**
     * Only a layout is requested, so the content jumps by the header or footer height with no
     * animation, and the header or footer is never told of the state. The library animates each
     * change and passes every state change to them.
     */
    private void setState(int newState) {
        state = newState;
        requestLayout();
    }

    // ---- touch handling ----

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                drag = DRAG_NONE;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (drag == DRAG_NONE) {
                    drag = dragFor(ev.getY() - downY);
                }
                return drag != DRAG_NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drag = DRAG_NONE;
                return false;
            default:
                return drag != DRAG_NONE;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Taken so that the rest of the gesture comes here when no child wants it.
                downY = ev.getY();
                drag = DRAG_NONE;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drag == DRAG_NONE) {
                    drag = dragFor(dy);
                }
                showDrag(drag == DRAG_DOWN ? Math.max(0f, dy) : drag == DRAG_UP ? Math.min(0f, dy) : 0f);
                return true;
            case MotionEvent.ACTION_UP: {
                int finished = drag;
                drag = DRAG_NONE;
                showDrag(0f);
                // Here a release past the touch slop is enough to refresh or load more; the
                // library asks for a pull of about the header's or footer's height.
                if (finished == DRAG_DOWN && dy > touchSlop) {
                    autoRefresh();
                } else if (finished == DRAG_UP && dy < -touchSlop) {
                    autoLoadMore();
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                drag = DRAG_NONE;
                showDrag(0f);
                return true;
            default:
                return true;
        }
    }

    /** Which pull a vertical movement of dy starts, given the state and the scrolling view's position. */
    private int dragFor(float dy) {
        if (state != IDLE) {
            return DRAG_NONE;
        }
        View target = scrollTarget();
        if (dy > touchSlop && refreshListener != null && (target == null || !target.canScrollVertically(-1))) {
            return DRAG_DOWN;
        }
        if (dy < -touchSlop && loadMoreListener != null && (target == null || !target.canScrollVertically(1))) {
            return DRAG_UP;
        }
        return DRAG_NONE;
    }

    /** Moves everything with the finger (at half speed, at most the header/footer height) while pulling. */
    private void showDrag(float dy) {
        // A fixed cap of 64 dp: with density 2 and a pull of 300 px, the half-speed offset of 150
        // px is clamped to 128 px. The library lets the pull go past the header height, with
        // damping.
        float limit = 64 * getResources().getDisplayMetrics().density;
        float offset = Math.max(-limit, Math.min(limit, dy / 2f));
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
    }

    // ---- children ----

    private boolean isEdgeView(View child) {
        return (header != null && child == header.getView()) || (footer != null && child == footer.getView());
    }

    /** The wrapped content: the first child that is neither the header nor the footer. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!isEdgeView(child)) {
                return child;
            }
        }
        return null;
    }

    /** The view whose scroll position decides the pulls: the content or its first scrolling descendant. */
    private View scrollTarget() {
        View content = content();
        ArrayDeque<View> queue = new ArrayDeque<>();
        if (content != null) {
            queue.add(content);
        }
        while (!queue.isEmpty()) {
            View view = queue.poll();
            if (view instanceof ScrollingView || view instanceof AbsListView
                    || view instanceof ScrollView || view instanceof WebView) {
                return view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    queue.add(group.getChildAt(i));
                }
            }
        }
        return content;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View headerView = header != null ? header.getView() : null;
        View footerView = footer != null ? footer.getView() : null;
        int headerHeight = headerView != null ? headerView.getMeasuredHeight() : 0;
        int footerHeight = footerView != null ? footerView.getMeasuredHeight() : 0;
        int offset = state == REFRESHING ? headerHeight : state == LOADING ? -footerHeight : 0;

        int innerLeft = getPaddingLeft();
        int innerTop = getPaddingTop() + offset;
        int innerBottom = bottom - top - getPaddingBottom() + offset;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE || isEdgeView(child)) {
                continue;
            }
            int l = innerLeft;
            int t = innerTop;
            if (child.getLayoutParams() instanceof MarginLayoutParams) {
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                l += lp.leftMargin;
                t += lp.topMargin;
            }
            child.layout(l, t, l + child.getMeasuredWidth(), t + child.getMeasuredHeight());
        }
        if (headerView != null) {
            headerView.layout(innerLeft, innerTop - headerHeight, innerLeft + headerView.getMeasuredWidth(), innerTop);
        }
        if (footerView != null) {
            footerView.layout(innerLeft, innerBottom, innerLeft + footerView.getMeasuredWidth(), innerBottom + footerHeight);
        }
    }
}
