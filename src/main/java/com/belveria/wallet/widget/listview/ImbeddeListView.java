package com.belveria.wallet.widget.listview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ListView;

/**
 * A ListView for lists embedded in a scrolling page. Given an unbounded height (as a ScrollView
 * gives), or once expanded, it measures all its rows. While load-more is on, scrolling its last row
 * fully onto the screen calls OnLoadMoreListener.onLoadMore once, until the screen reports the
 * round complete. The screens name each operation in several ways: initLoadMore, loadComplete and
 * updateHeight hold the bodies, the other names call them.
 */
public class ImbeddeListView extends ListView {
    private OnLoadMoreListener loadMoreListener;
    private boolean loadMoreEnabled;
    private boolean loading;
    private boolean bottomShown;
    private boolean expanded;
    private final Rect visibleRect = new Rect();
    private final int[] location = new int[2];
    private final ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            checkBottomReached();
        }
    };

    public ImbeddeListView(Context context) {
        super(context);
    }

    public ImbeddeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImbeddeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // With AT_MOST and the largest size a MeasureSpec holds, ListView measures every row.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Fires on any scroll in the window: the page around the list, or the list itself.
        getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        super.onDetachedFromWindow();
    }

    private void checkBottomReached() {
        boolean shown = isBottomOnScreen();
        if (shown && !bottomShown && loadMoreEnabled && !loading && loadMoreListener != null) {
            loading = true;
            post(new Runnable() {
                @Override
                public void run() {
                    loadMoreListener.onLoadMore();
                }
            });
        }
        bottomShown = shown;
    }

    private boolean isBottomOnScreen() {
        if (getCount() == 0 || getLastVisiblePosition() < getCount() - 1 || !getGlobalVisibleRect(visibleRect)) {
            return false;
        }
        getLocationInWindow(location);
        return visibleRect.bottom >= location[1] + getHeight();
    }

    /**
     * Registers the listener and turns load-more on.
     */
    public void setInterface(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
        initLoadMore();
    }

    public void initLoadMore() {
        loadMoreEnabled = true;
        loading = false;
    }

    public void init() {
        initLoadMore();
    }

    public void disableLoadMore() {
        loadMoreEnabled = false;
    }

    /**
     * Ends a load-more round; the next time the bottom comes into view asks for more again.
     */
    public void loadComplete() {
        loading = false;
    }

    public void loadMoreComplete() {
        loadComplete();
    }

    public void onLoadMoreComplete() {
        loadComplete();
    }

    public void finishLoadMore() {
        loadComplete();
    }

    public void stopLoadMore() {
        loadComplete();
    }

    public void stopRefresh() {
        loadComplete();
    }

    /**
     * From now on the list is as tall as all its rows.
     */
    public void updateHeight() {
        expanded = true;
        requestLayout();
    }

    public void expand() {
        updateHeight();
    }

    public void refreshView() {
        updateHeight();
    }

    /**
     * The screens implement onLoadMore; one names it onBottomReached, which the default calls.
     */
    public interface OnLoadMoreListener {
        default void onLoadMore() {
            onBottomReached();
        }

        default void onBottomReached() {
        }
    }
}
