package com.belveria.wallet.widget.pullrecycler;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.PullLayoutManager;

/**
 * A RecyclerView in a SwipeRefreshLayout. Pulling down, or starting a refresh from code, calls
 * RefreshListener.onRefresh; scrolling down to the last row while load-more is on calls onLoadMore
 * once, until the screen reports the round complete. The screens name each operation in several
 * ways: setRefreshing, onRefreshCompleted and enableLoadMore hold the bodies, the other names call
 * them.
 */
public class PullToRefreshRecycler extends FrameLayout {
    public SwipeRefreshLayout mSwipeRefreshLayout;
    public RecyclerView recyclerView;
    private TextView emptyView;
    private RefreshListener refreshListener;
    private PullLayoutManager layoutManager;
    private RecyclerBaseAdapter adapter;
    private boolean loadMoreEnabled;
    private boolean loadingMore;

    public PullToRefreshRecycler(Context context) {
        this(context, null);
    }

    public PullToRefreshRecycler(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSwipeRefreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        mSwipeRefreshLayout.addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mSwipeRefreshLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadingMore = false;
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (dy > 0) {
                    checkLoadMore();
                }
            }
        });
    }

    private void checkLoadMore() {
        if (!loadMoreEnabled || loadingMore || mSwipeRefreshLayout.isRefreshing() || refreshListener == null
                || layoutManager == null || adapter == null) {
            return;
        }
        if (layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
            loadingMore = true;
            // Posted, so the screen may change the list outside the scroll callback.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    refreshListener.onLoadMore();
                }
            });
        }
    }

    public void setOnRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setLayoutManager(PullLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        recyclerView.setLayoutManager(layoutManager.getLayoutManager());
    }

    /**
     * A null decoration (a screen that wants no divider) adds nothing.
     */
    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        if (decoration != null) {
            recyclerView.addItemDecoration(decoration);
        }
    }

    public void setAdapter(RecyclerBaseAdapter adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
        if (adapter != null) {
            adapter.setLoadMoreShown(loadMoreEnabled);
        }
    }

    public SwipeRefreshLayout getmSwipeRefreshLayout() {
        return mSwipeRefreshLayout;
    }

    /**
     * Shows the spinner and asks the listener for the first page through the refresh layout's
     * message queue, as a pull does, so a screen that starts it while setting itself up is set up
     * before the request goes.
     */
    public void setRefreshing() {
        mSwipeRefreshLayout.setRefreshing(true);
        loadingMore = false;
        mSwipeRefreshLayout.post(() -> {
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        });
    }

    public void startRefresh() {
        setRefreshing();
    }

    public void refresh() {
        setRefreshing();
    }

    public void autoRefresh() {
        setRefreshing();
    }

    public void reset() {
        setRefreshing();
    }

    /**
     * Ends a refresh or a load-more round: the spinner stops and the end of the list may ask for
     * more again.
     */
    public void onRefreshCompleted() {
        mSwipeRefreshLayout.setRefreshing(false);
        loadingMore = false;
        if (emptyView != null && adapter != null) {
            emptyView.setVisibility(adapter.getDataCount() == 0 ? VISIBLE : GONE);
        }
    }

    public void refreshComplete() {
        onRefreshCompleted();
    }

    public void finishRefresh() {
        onRefreshCompleted();
    }

    public void stopRefresh() {
        onRefreshCompleted();
    }

    public void finishLoading() {
        onRefreshCompleted();
    }

    public void onLoadMoreCompleted() {
        onRefreshCompleted();
    }

    /**
     * Whether reaching the end of the list loads the next page; the list then ends with a
     * "loading more" row.
     */
    public void enableLoadMore(boolean enable) {
        loadMoreEnabled = enable;
        if (adapter != null) {
            adapter.setLoadMoreShown(enable);
        }
    }

    public void setLoadMoreEnabled(boolean enable) {
        enableLoadMore(enable);
    }

    public void setHasMore(boolean hasMore) {
        enableLoadMore(hasMore);
    }

    /**
     * Over an empty list (as of the last completed refresh) shows the title and the description;
     * a tap on them passes the tapped view to callback.onSuccess.
     */
    public void setEmptyAction(String title, String desc, final ValidationCallback callback) {
        if (emptyView == null) {
            emptyView = new TextView(getContext());
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setVisibility(GONE);
            addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        emptyView.setText(desc != null ? title + "\n" + desc : title);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onSuccess(view);
                }
            }
        });
    }

    /**
     * The list screens implement onRefresh and onLoadMore; a few name them otherwise (refresh,
     * loadFirstPage, loadData2; loadMore, loadNextPage), and each default leads to the next name.
     */
    public interface RefreshListener {
        default void onRefresh() {
            refresh();
        }

        default void onLoadMore() {
            loadMore();
        }

        default void refresh() {
            loadFirstPage();
        }

        default void loadFirstPage() {
            loadData2();
        }

        default void loadData2() {
        }

        default void loadMore() {
            loadNextPage();
        }

        default void loadNextPage() {
        }
    }
}
