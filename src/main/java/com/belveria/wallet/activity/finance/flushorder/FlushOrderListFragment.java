/*
 * Shows a searchable, paged list of order records fetched from FinanceShopProto.requestBrushLog.
 * fetchOrders sends the stored keyword with pageIndex and pageSize. Its callback then clears or
 * extends the shared dataList, reports the returned brushCount to an optional listener and
 * switches load-more on or off. onRefresh and onLoadMore only set pageIndex and then call
 * fetchOrders, so pageIndex must already hold the wanted page when a request is built.
 * OrderViewHolder draws entries of dataList by adapter position.
 */
package com.belveria.wallet.activity.finance.flushorder;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseListFragment;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.finance.flushorder.FlushOrderRecordEntity;
import com.belveria.wallet.dao.finance.flushorder.FlushOrderRecordListDao;
import com.belveria.wallet.proto.FinanceShopProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.MyLinearLayoutManager;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.PullLayoutManager;

public class FlushOrderListFragment extends BaseListFragment<FlushOrderRecordEntity> {

    private static final String LOG_TAG = "CoinListFragment";

    /**
     * Receives the brushCount of every successful response that carries a list. It is set only
     * through setBrushCountListener and may stay null.
     */
    private ValidationCallback<Integer> brushCountListener;

    /**
     * The last keyword sent. The next input is compared with it to decide whether the list is
     * replaced or extended.
     */
    private String filterKeyword = "";

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paging is reset to 0 before the refresh state is shown, so the first page loaded
        // replaces the list.
        if (pullRecycler != null) {
            pageIndex = 0;
            pullRecycler.setRefreshing();
        }
    }

    /**
     * 搜索
     *
     * @param input              搜索关键字
     * @param requestFromToolbar 为true时从首页重新加载
     */
    public void fetchOrders(String input, boolean requestFromToolbar) {
        // A null input sends no request and leaves the keyword and paging untouched.
        if (input == null) return;
        // A changed keyword forces replacement. For example, the old keyword "abc" and the input
        // "abd" give true. pageIndex is reset here only for toolbar requests.
        boolean handleRefresh = input.equals(filterKeyword) == false;
        if (requestFromToolbar) {
            pageIndex = 0;
            handleRefresh = true;
        }
        filterKeyword = input;
        // The decision is copied to a final local so the anonymous callback sees the value chosen
        // for this request.
        final boolean handleRefreshLabel = handleRefresh;
        //请求
        FinanceShopProto proto = new FinanceShopProto();
        // The callback reads the pageIndex field when the response arrives, not the value sent, so
        // paging changes made in between affect which branch runs.
        proto.requestBrushLog(new FinanceShopProto.BrushLogRequest(filterKeyword, pageIndex + "", pageSize + ""), new ProtoBase.ResultCallback<FlushOrderRecordListDao>() {
            @Override
            public void onSuccess(FlushOrderRecordListDao data) {
                // A response without result or list leaves the list, the refresh state and
                // load-more as they were.
                if (data != null && data.result != null && data.result.list != null) {
                    //刷单数量通知
                    if (brushCountListener != null) {
                        // brushCount arrives as a string and is converted by
                        // StringUtils.parseIntegerOrZero before it reaches the listener.
                        brushCountListener.onSuccess(StringUtils.parseIntegerOrZero(data.result.brushCount));
                    }
                    if (data.result.list.size() >= 0) {
                        //添加数据到数据列表
                        if (pageIndex <= 1 || handleRefreshLabel == true) {
                            if (dataList != null) dataList.clear();
                        } else {
                            //pageIndex不为1且非刷新时，无数据则pageIndex自减1
                            if (data.result.list == null || data.result.list.size() == 0) {
                                // An empty appended page rolls pageIndex back to the last page
                                // loaded, and load-more is turned off below.
                                pageIndex--;
                            }
                        }
                        if (data.result.list != null)
                            dataList.addAll(data.result.list);

                        adapter.notifyDataSetChanged();
                        pullRecycler.onRefreshCompleted();
                        // Load-more stays on only while the list holds at least pageSize *
                        // pageIndex items. For example, pageSize 10, pageIndex 2 and 15 items
                        // turns it off. At pageIndex 0 the limit is 0, so only an empty page
                        // turns it off.
                        if (dataList.size() < (pageSize * pageIndex) || data.result.list.size() == 0) {
                            pullRecycler.enableLoadMore(false);
                        } else {
                            pullRecycler.enableLoadMore(true);
                        }
                    } else {
                        ToastUtils.showToast(getActivity(), getString(R.string.obtain_again));
                        pullRecycler.onRefreshCompleted();
                        pullRecycler.enableLoadMore(false);
                    }
                }
            }

            @Override
            public void onFailure(String msg, FlushOrderRecordListDao data) {
                // The toast is shown directly, while ending the refresh state and turning off
                // load-more are posted through runOnUiThread.
                ToastUtils.showToast(getActivity(), msg);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pullRecycler.onRefreshCompleted();
                        pullRecycler.enableLoadMore(false);
                    }
                });
                // The server code, url and desctxt go to DisplayUtil.handleErrorCode only when the
                // failure response carries a result.
                if (data != null && data.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), data.code, data.result.url, data.result.desctxt);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // The current keyword is kept, and with pageIndex 0 the callback replaces the list even
        // though handleRefresh stays false.
        pageIndex = 0;
        fetchOrders(filterKeyword, false);
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request, and an empty appended page rolls it back in the
        // callback.
        pageIndex++;
        fetchOrders(filterKeyword, false);
    }

    @Override
    protected PullLayoutManager createLayoutManager() {
        return new MyLinearLayoutManager(getActivity());
    }

    @Override
    protected BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_flushorder_record, parent, false);
        return new OrderViewHolder(v);
    }

    class OrderViewHolder extends BaseViewHolder {

        TextView orderNoText;
        TextView typeText;
        TextView coinNameText;
        TextView amountText;

        public OrderViewHolder(View itemView) {
            super(itemView);
            orderNoText = (TextView) itemView.findViewById(R.id.orderNoTv);
            typeText = (TextView) itemView.findViewById(R.id.typeTv);
            coinNameText = (TextView) itemView.findViewById(R.id.coinNameTv);
            amountText = (TextView) itemView.findViewById(R.id.amountTv);
        }

        @Override
        public void onItemClick(View view, int adapterPosition) {

        }

        @Override
        public void bindViewHolder(int pos) {
            FlushOrderRecordEntity entity = null;
            // An out-of-range position binds nothing, so the row keeps whatever text it showed
            // before.
            if (dataList != null && pos < dataList.size()) {
                entity = dataList.get(pos);
            }
            if (entity != null) {
                // Concatenation with "" turns each field into text, so a null field shows as the
                // text null.
                orderNoText.setText(entity.orderNo + "");
                typeText.setText(entity.type + "");
                coinNameText.setText(entity.brushCoinName + "");
                amountText.setText(entity.amount + "");
            }
        }
    }

    /**
     * Only one listener is held, so a new call replaces the previous one.
     */
    public void setBrushCountListener(ValidationCallback<Integer> brushCountListener) {
        this.brushCountListener = brushCountListener;
    }
}
