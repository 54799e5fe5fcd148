/*
 * Base fragment for a pull-to-refresh list. onCreateView inflates a shared layout with a toolbar,
 * an empty-state frame and the recycler, and onViewCreated connects the recycler to an adapter, a
 * layout manager and a divider decoration. The inner ListAdapter answers each of its four
 * questions (view holder, count, view type, load-more) by calling overridable methods of the
 * fragment. A subclass therefore fills dataList and implements createViewHolder without touching
 * the adapter. Paging values sit in pageIndex and pageSize, and one lazily built loading dialog is
 * shared by showLoading, hideLoading and onDestroy.
 */
package com.belveria.wallet.Base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;
import com.belveria.wallet.widget.pullrecycler.DividerItemDecoration;
import com.belveria.wallet.widget.pullrecycler.PullToRefreshRecycler;
import com.belveria.wallet.widget.pullrecycler.RecyclerBaseAdapter;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.MyLinearLayoutManager;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.PullLayoutManager;

import java.util.ArrayList;

public abstract class BaseListFragment<T> extends com.shizhefei.fragment.BaseFragment implements PullToRefreshRecycler.RefreshListener {

    protected LinearLayout toolbarLayout;
    protected TextView titleView;
    protected TextView rightView;
    protected FrameLayout emptyLayout;
    protected PullToRefreshRecycler pullRecycler;
    protected RecyclerBaseAdapter adapter;
    /**
     * getItemCount reads this list. onDestroy sets it to null when it holds items, so the count
     * falls back to 0 after that.
     */
    protected ArrayList<T> dataList = new ArrayList<>();
    /**
     * Paging starts at page 1 with 20 items per page. Nothing in this class advances these values,
     * so subclasses own their updates.
     */
    protected int pageIndex = 1;
    protected int pageSize = 20;
    /**
     * 提示对话框
     */
    private Dialog loadingDialog = null;

    /**
     * The dialog is built once and reused; nothing is shown while the fragment is detached.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            if (getActivity() == null) return;
            loadingDialog = new Dialog(getActivity());
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(R.layout.dialog_loading);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        // The isShowing check keeps repeated calls from showing the same dialog again.
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    /**
     * The host activity, or the application context while the fragment is detached.
     */
    public Context getHostContext() {
        return getActivity() != null ? getActivity() : BaseApplication.getAppContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container attaches the returned root itself.
        View view = inflater.inflate(R.layout.fragment_base_list, container, false);
        toolbarLayout = (LinearLayout) view.findViewById(R.id.toolbarLl);
        titleView = (TextView) view.findViewById(R.id.titleTv);
        rightView = (TextView) view.findViewById(R.id.rightTv);
        emptyLayout = (FrameLayout) view.findViewById(R.id.emptyFl);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The recycler is looked up here, not in onCreateView, so it stays null until the view is
        // created. setEmptyAction and stopRefresh guard for that.
        pullRecycler = (PullToRefreshRecycler) view.findViewById(R.id.pullRecycler);
        // initAdapter runs before setAdapter below, so an override must assign adapter or the
        // recycler receives null.
        initAdapter();
        // The fragment itself is the refresh listener, so subclasses implement the RefreshListener
        // callbacks.
        pullRecycler.setOnRefreshListener(BaseListFragment.this);
        pullRecycler.setLayoutManager(createLayoutManager());
        pullRecycler.addItemDecoration(createItemDecoration());
        pullRecycler.setAdapter(adapter);
    }

    protected void initAdapter() {
        adapter = new ListAdapter();
    }

    protected PullLayoutManager createLayoutManager() {
        return new MyLinearLayoutManager(getContext());
    }

    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new DividerItemDecoration(getContext(), R.drawable.list_divider);
    }

    protected abstract BaseViewHolder createViewHolder(ViewGroup parent, int viewType);


    /**
     * Returns false for every position by default. ListAdapter forwards its isLoadMoreEnabled
     * here, so overriding this turns load-more on.
     */
    protected boolean isLoadMoreEnabled(int position) {
        return false;
    }

    protected int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    protected int getItemViewType(int position) {
        return 0;
    }

    public void setTitle(String title) {
        // Blank titles are ignored and leave the toolbar as the layout set it. A non-blank title
        // also makes the toolbar visible.
        if (toolbarLayout != null && titleView != null && StringUtils.isNotBlank(title)) {
            toolbarLayout.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    /**
     * Does nothing for a blank label. Otherwise a tap passes the tapped view to
     * callback.onSuccess.
     */
    public void setRightText(String s, final ValidationCallback callback) {
        if (StringUtils.isBlank(s)) {
            return;
        }
        rightView.setText(s);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSuccess(v);
            }
        });
    }

    public void setEmptyAction(String title, String desc, ValidationCallback callback) {
        if (pullRecycler != null) {
            pullRecycler.setEmptyAction(title, desc, callback);
        }
    }

    public void stopRefresh() {
        if (pullRecycler != null) {
            pullRecycler.stopRefresh();
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before its reference is dropped. A later showLoading builds a
        // fresh one if an activity is present.
        hideLoading();
        loadingDialog = null;
        super.onDestroy();
        // The list is cleared and nulled only when it has items. An empty list stays non-null.
        if(dataList != null && dataList.size() > 0){
            dataList.clear();
            dataList = null;
        }
    }

    /**
     * With show true, view is added only if the frame has no child yet, so the first view passed
     * is kept and later ones are ignored. With show false the frame is hidden but keeps its child.
     */
    protected void toggleEmptyView(boolean show, View view) {
        if (emptyLayout == null) {
            return;
        }
        if (show) {
            if (view != null && emptyLayout.getChildCount() == 0) {
                emptyLayout.addView(view);
            }
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Connects RecyclerBaseAdapter to the enclosing fragment. Each override calls the matching
     * fragment method, so the adapter holds no data of its own.
     */
    public class ListAdapter extends RecyclerBaseAdapter {

        @Override
        protected BaseViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return BaseListFragment.this.createViewHolder(parent, viewType);
        }

        @Override
        protected int getDataCount() {
            return BaseListFragment.this.getItemCount();
        }

        @Override
        protected int getDataViewType(int position) {
            return BaseListFragment.this.getItemViewType(position);
        }

        @Override
        public boolean isLoadMoreEnabled(int position) {
            return BaseListFragment.this.isLoadMoreEnabled(position);
        }
    }
}
