// Stand-in for SmartRefreshLayout 1.1.x (com.scwang.smartrefresh.layout), which no registry here serves:
// a small pull-to-refresh layout with a second floor. Its first RefreshHeader child stays behind, the other
// child is the content, moved down by the pull. The user's pull is driven by autoRefresh() and openTwoLevel().
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.header.TwoLevelHeader;

import unnamed.MultiPurposeListener;
import unnamed.RefreshHeader;
import unnamed.RefreshLayout;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private RefreshState state = RefreshState.None;
    private MultiPurposeListener listener;
    private RefreshHeader header;
    private View content;
    private final int headerHeight = (int) (100 * getResources().getDisplayMetrics().density);

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (header == null && child instanceof RefreshHeader) {
                header = (RefreshHeader) child;
            } else {
                content = child;
            }
        }
    }

    /** Sets the listener (setOnMultiPurposeListener). */
    public void a(MultiPurposeListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewGroup getLayout() {
        return this;
    }

    public RefreshState getState() {
        return state;
    }

    /** The user pulls past the refresh line and lets go: Refreshing, then onRefresh. */
    public boolean autoRefresh() {
        if (state != RefreshState.None) {
            return false;
        }
        // Every state and onRefresh happen before this returns; SmartRefreshLayout animates the
        // pull and calls onRefresh later.
        pull(headerHeight, RefreshState.ReleaseToRefresh);
        setState(RefreshState.Refreshing);
        if (listener != null) {
            listener.onRefresh(this);
        }
        return true;
    }

    @Override
    public void finishRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == RefreshState.Refreshing) {
                    setState(RefreshState.RefreshFinish);
                    close();
                }
            }
        }, delayed);
    }

    /** The user pulls past the second-floor line and lets go: the header's listener decides whether it opens. */
    public boolean openTwoLevel() {
        if (state != RefreshState.None) {
            return false;
        }
        pull(2 * headerHeight, RefreshState.ReleaseToTwoLevel);
        setState(RefreshState.TwoLevelReleased);
        if (header instanceof TwoLevelHeader && ((TwoLevelHeader) header).onTwoLevelReleased(this)) {
            moveSpinner(getHeight(), false);
            setState(RefreshState.TwoLevel);
            return true;
        }
        close();
        return false;
    }

    public void finishTwoLevel() {
        if (state == RefreshState.TwoLevel) {
            setState(RefreshState.TwoLevelFinish);
            close();
        }
    }

    private void pull(int offset, RefreshState releaseState) {
        setState(RefreshState.PullDownToRefresh);
        moveSpinner(offset, true);
        setState(releaseState);
    }

    private void close() {
        moveSpinner(0, false);
        setState(RefreshState.None);
    }

    private void moveSpinner(int offset, boolean dragging) {
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (listener != null) {
            listener.onHeaderMoving(header, dragging, offset / (float) headerHeight, offset, headerHeight, headerHeight);
        }
    }

    private void setState(RefreshState newState) {
        RefreshState oldState = state;
        state = newState;
        if (listener != null) {
            listener.onStateChanged(this, oldState, newState);
        }
    }
}
