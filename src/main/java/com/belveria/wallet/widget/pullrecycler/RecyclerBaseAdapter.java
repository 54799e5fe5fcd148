/*
 * Wraps the screen's data rows with one optional trailing row: setLoadMoreShown, which
 * PullToRefreshRecycler calls, turns it on, and isLoadMoreRow decides per position whether that
 * row exists, which getItemCount, getItemViewType, onCreateViewHolder, onBindViewHolder and
 * onViewAttachedToWindow all consult so they agree.
 */
package com.belveria.wallet.widget.pullrecycler;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belveria.wallet.R;

/**
 * Adapter of a PullToRefreshRecycler: the rows come from getDataCount, getDataViewType and
 * onCreateHolder (or onCreateItemViewHolder); while load-more is on, a "loading more" row follows
 * them, unless isLoadMoreEnabled says no for its position.
 */
public abstract class RecyclerBaseAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Reserved for the load-more row; a data view type equal to Integer.MAX_VALUE would be built
     * as a load-more row.
     */
    private static final int VIEW_TYPE_LOAD_MORE = Integer.MAX_VALUE;
    private boolean loadMoreShown;

    void setLoadMoreShown(boolean shown) {
        // Notifies only on a real change, since a full data-set change rebinds every visible row.
        if (loadMoreShown != shown) {
            loadMoreShown = shown;
            notifyDataSetChanged();
        }
    }

    private boolean isLoadMoreRow(int position) {
        // Only the position right after the last data row can qualify, and isLoadMoreEnabled
        // receives that position, so a subclass can refuse the row depending on the data count.
        return loadMoreShown && position == getDataCount() && isLoadMoreEnabled(position);
    }

    @Override
    public int getItemCount() {
        int count = getDataCount();
        // E.g. 5 data rows with load-more shown and allowed give 6 items; with it off, 5.
        return isLoadMoreRow(count) ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        return isLoadMoreRow(position) ? VIEW_TYPE_LOAD_MORE : getDataViewType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != VIEW_TYPE_LOAD_MORE) {
            return onCreateHolder(parent, viewType);
        }
        TextView loadMoreView = new TextView(parent.getContext());
        loadMoreView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        loadMoreView.setGravity(Gravity.CENTER);
        // The padding is in raw pixels, not dp.
        loadMoreView.setPadding(0, 24, 0, 24);
        loadMoreView.setText(R.string.pull_loading_more);
        return new BaseViewHolder(loadMoreView);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The load-more row is never bound, so none of its holder's hooks run.
        if (!isLoadMoreRow(position)) {
            holder.bindItem(position);
        }
    }

    @Override
    public void onViewAttachedToWindow(BaseViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // In a staggered grid the load-more row and the rows isFullSpan names take the whole width.
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Only a staggered grid's params have a span to set; other layouts are left alone.
        if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
            int position = holder.getLayoutPosition();
            ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(isLoadMoreRow(position) || isFullSpan(position));
        }
    }

    /**
     * Creates the holder of a data row; subclasses override this or onCreateItemViewHolder.
     */
    protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent, viewType);
    }

    protected BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    protected abstract int getDataCount();

    protected int getDataViewType(int position) {
        return 0;
    }

    public boolean isFullSpan(int position) {
        return false;
    }

    public boolean isLoadMoreEnabled(int position) {
        return true;
    }
}
