/*
 * Wraps one RecyclerView, created in the constructor, in a swipe-to-refresh layout and turns two
 * gestures into calls on a single listener: a pull calls onRefresh, and scrolling down past the
 * last row calls onLoadMore. The loadingMore flag keeps load-more to one call at a time until
 * setComplete clears it.
 */
package com.cyvanix.house.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * A RecyclerView with pull-down refresh and load-more at the bottom. setComplete() ends either and
 * redraws the list.
 */
public class PullRefreshView extends SwipeRefreshLayout {

    private final RecyclerView recyclerView;
    private OnRefreshListener listener;
    private boolean canLoadMore = true;
    /**
     * True from a load-more call until setComplete.
     */
    private boolean loadingMore;

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    public PullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // super is needed because this class's setOnRefreshListener takes its own interface; the
        // layout's listener is set here and forwards to it.
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // dy > 0 means scrolling down, and canScrollVertically(1) being false means the
                // bottom is reached.
                if (dy > 0 && !view.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setCanRefresh(boolean canRefresh) {
        // Disabling the layout blocks the pull gesture; load-more is controlled separately.
        setEnabled(canRefresh);
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public void setLoading() {
        // Only shows the spinner; the listener is not called.
        setRefreshing(true);
    }

    public void setComplete() {
        setRefreshing(false);
        loadingMore = false;
        // Needs an adapter on the RecyclerView, since getAdapter() is used directly.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * What releasing a pull past the threshold does: shows the refresh state and asks for page one.
     */
    public void pullRefresh() {
        if (isEnabled() && !isRefreshing()) {
            setRefreshing(true);
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    /**
     * What scrolling to the end of the list does, once until setComplete().
     */
    public void loadMore() {
        // Also skipped while a refresh is running.
        if (canLoadMore && !loadingMore && !isRefreshing() && listener != null) {
            loadingMore = true;
            listener.onLoadMore();
        }
    }
}
