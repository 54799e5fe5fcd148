/*
 * Drives a PullToRefreshRecycler inside a bare Robolectric Activity and counts the calls its
 * RefreshListener receives. The anonymous adapter reads its row count from the rows field, so the
 * test changes rows and notifies the adapter to stand for a page arriving. Each step idles the
 * main looper so that posted work and scroll callbacks have run before a count is checked.
 */
package com.belveria.wallet.widget.pullrecycler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belveria.wallet.widget.pullrecycler.layoutmanager.MyLinearLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The paging of the list screens: a refresh asks for the first page; scrolling to the end asks for
 * the next page once per round, and only while the screen says there may be more.
 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshRecyclerTest {
    private int rows = 20;
    /**
     * Fields rather than locals, because the anonymous listener increments them.
     */
    private int refreshes, loads;

    @Test
    public void endOfListLoadsNextPageOncePerRoundWhileEnabled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshRecycler recycler = new PullToRefreshRecycler(activity);
        // A 400 px tall view with 100 px rows shows four of the 20 rows, so the list has an end to
        // scroll to.
        activity.setContentView(recycler, new ViewGroup.LayoutParams(480, 400));
        recycler.setOnRefreshListener(new PullToRefreshRecycler.RefreshListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        recycler.setLayoutManager(new MyLinearLayoutManager(activity));
        RecyclerBaseAdapter adapter = new RecyclerBaseAdapter() {
            @Override
            protected BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new BaseViewHolder(row);
            }

            @Override
            protected int getDataCount() {
                return rows;
            }
        };
        recycler.setAdapter(adapter);

        recycler.startRefresh();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, refreshes);
        // First page in, with a full page: more may follow.
        recycler.onRefreshCompleted();
        recycler.enableLoadMore(true);
        shadowOf(Looper.getMainLooper()).idle();

        // Two scrolls to the end within one round bring a single onLoadMore: the second comes
        // while the first load is still open.
        scrollToEnd(recycler);
        scrollToEnd(recycler);
        assertEquals(1, loads);

        // Second page in, short: the last one.
        rows = 30;
        adapter.notifyDataSetChanged();
        recycler.onRefreshCompleted();
        // With load-more off, the scroll below must not call onLoadMore, so loads stays 1.
        recycler.enableLoadMore(false);
        shadowOf(Looper.getMainLooper()).idle();
        scrollToEnd(recycler);
        assertEquals(1, loads);
        // With load-more off, the adapter reports just the 30 data rows.
        assertEquals(30, adapter.getItemCount());
    }

    private void scrollToEnd(PullToRefreshRecycler recycler) {
        // Moving up first means each call reaches the end anew, even when the list already sits
        // there; the 10000 px is clipped at the last row.
        recycler.recyclerView.scrollBy(0, -300);
        recycler.recyclerView.scrollBy(0, 10000);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
