// Stand-in for jwenfeng's PullToRefreshLayout (com.jwenfeng.library.pulltorefresh), which no registry here
// serves: a layout around one content child with refresh and load-more states and the status views
// (0 content, 1 loading, 2 empty, 3 error). The user's pull and push are driven by autoRefresh() and autoLoadMore().
package com.jwenfeng.library.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import unnamed.RefreshListener;

public class PullToRefreshLayout extends FrameLayout {

    private RefreshListener listener;
    private boolean canRefresh = true;
    private boolean canLoadMore = true;
    private boolean busy;
    private TextView statusView;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshListener(RefreshListener listener) {
        this.listener = listener;
    }

    public void setCanRefresh(boolean canRefresh) {
        this.canRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    /** The user pulls the content down and lets go. */
    public boolean autoRefresh() {
        if (!canRefresh || busy) {
            return false;
        }
        busy = true;
        if (listener != null) {
            listener.onRefresh();
        }
        return true;
    }

    /** The user pushes the content up past its end and lets go. */
    public boolean autoLoadMore() {
        if (!canLoadMore || busy) {
            return false;
        }
        busy = true;
        if (listener != null) {
            listener.onLoadMore();
        }
        return true;
    }

    public void finishRefresh() {
        busy = false;
    }

    public void finishLoadMore() {
        busy = false;
    }

    public void showView(int status) {
        if (statusView == null) {
            statusView = new TextView(getContext());
            statusView.setGravity(Gravity.CENTER);
            addView(statusView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        getChildAt(0).setVisibility(status == 0 ? VISIBLE : GONE);
        statusView.setVisibility(status == 0 ? GONE : VISIBLE);
        statusView.setText(status == 1 ? "加载中..." : status == 2 ? "暂无数据" : "加载失败");
    }
}
