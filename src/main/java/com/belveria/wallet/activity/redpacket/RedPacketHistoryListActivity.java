/*
 * Lists red packets in pages and opens RedPacketDetailActivity for a tapped packet. onRefresh
 * resets pageNumber to 1 and onLoadMore increments it. Both go through requestHistoryList, whose
 * callback clears items on page one, appends each page's records and uses the running item count
 * to decide whether load more stays on. A tap passes the packet's id in the "id" extra that the
 * detail screen reads.
 */
package com.belveria.wallet.activity.redpacket;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseListActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.RedPacketHistoryDao;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.RedPacketProto;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.MyLinearLayoutManager;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.PullLayoutManager;

import java.util.ArrayList;

public class RedPacketHistoryListActivity extends BaseListActivity<RedPacketHistoryDao.RedPacketInfo> {

    @Override
    protected void initListeners() {
        super.initListeners();
        // Toolbar setup sits in initListeners here; string_null and 0 go to initToolbar, and the
        // title is then set on its own.
        initToolbar(R.string.string_null, 0);
        setToolbarTitle(getString(R.string.red_packet_history));
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        // items must exist before refreshing starts, because the success callback clears it and
        // appends to it.
        items = new ArrayList<>();
        recycler.setRefreshing();
    }

    @Override
    public void onRefresh() {
        pageNumber = 1;
        requestHistoryList();
    }

    private void requestHistoryList() {
        // The third request field is sent as an empty string, and the page number and size are
        // sent as text.
        new RedPacketProto().getRedPacketList(new RedPacketProto.RedPacketListRequest("" + pageNumber, "" + pageSize, ""), new ProtoBase.ResultCallback<RedPacketHistoryDao>() {
            @Override
            public void onSuccess(RedPacketHistoryDao response) {
                // A missing response or result counts as a failed load: a toast appears, the
                // refresh ends and load more is switched off, with items left untouched.
                if (response != null && response.result != null) {
                    if (pageNumber == 1) {
                        items.clear();
                    } else {
                        // An empty later page steps pageNumber back, so the next load more retries
                        // it; for example, an empty page 4 leaves pageNumber at 3.
                        if (response.result.list == null || response.result.list.list.size() == 0) {
                            pageNumber--;
                        }
                    }

                    // A null list adds nothing, and the load-more check below then turns paging
                    // off.
                    if (response.result.list != null) {
                        items.addAll(response.result.list.list);
                    }
                    adapter.notifyDataSetChanged();
                    recycler.onRefreshCompleted();

                    // Loading more stays on only while every loaded page was full and the latest
                    // page was not empty. For example, with pageSize 20 on page 2, 35 items < 40
                    // turns it off.
                    if (items.size() < pageSize * pageNumber || response.result.list == null || response.result.list.list.size() == 0) {
                        recycler.enableLoadMore(false);
                    } else {
                        recycler.enableLoadMore(true);
                    }

                } else {
                    ToastUtils.showLongToast(getActivity(), getString(R.string.obtain_again));
                    recycler.onRefreshCompleted();
                    recycler.enableLoadMore(false);
                }
            }

            @Override
            public void onFailure(String message, RedPacketHistoryDao errorDTO) {
                // The toast runs directly, while the recycler is reset inside runOnUiThread; load
                // more stays off until a later success.
                ToastUtils.showLongToast(getApplicationContext(), message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recycler.onRefreshCompleted();
                        recycler.enableLoadMore(false);
                    }
                });

                // handleErrorCode receives the code and the result's url and desctxt only when the
                // error body has a result.
                if (errorDTO != null && errorDTO.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), errorDTO.code, errorDTO.result.url, errorDTO.result.desctxt);
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        pageNumber++;
        requestHistoryList();
    }

    @Override
    protected PullLayoutManager createLayoutManager() {
        return new MyLinearLayoutManager(this);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same receive-history layout, so viewType is ignored.
        View view = LayoutInflater.from(this).inflate(R.layout.item_red_packet_receive_history, parent, false);
        return new ReceiveHistoryViewHolder(view);
    }

    class ReceiveHistoryViewHolder extends BaseViewHolder {
        TextView accountAndTypeText;
        TextView hintText;
        TextView redPacketTokenText;
        TextView dateTimeText;

        public ReceiveHistoryViewHolder(View view) {
            super(view);
            accountAndTypeText = (TextView) view.findViewById(R.id.accountAndTypeTv);
            hintText = (TextView) view.findViewById(R.id.hintTv);
            redPacketTokenText = (TextView) view.findViewById(R.id.redPacketTokenTv);
            dateTimeText = (TextView) view.findViewById(R.id.dateTimeTv);
        }

        @Override
        public void onBindViewHolder(int pos) {
            // Each field is set on both branches, so a recycled row never shows text from a
            // previous packet.
            RedPacketHistoryDao.RedPacketInfo historyDao = items.get(pos);
            if (historyDao == null) {
                return;
            }

            if (StringUtils.isNotBlank(historyDao.amount) && StringUtils.isNotBlank(historyDao.coinName)) {
                accountAndTypeText.setText(historyDao.amount + " " + historyDao.coinName);
            } else {
                accountAndTypeText.setText("");
            }

            hintText.setText(StringUtils.isNotBlank(historyDao.remark) ? historyDao.remark : "");
            dateTimeText.setText(StringUtils.isNotBlank(historyDao.createTime) ? historyDao.createTime : "");

            // The count line needs both num and receivedNum, and shows the total and the taken
            // count, such as 10 and 3, each after its string resource and a colon; otherwise the
            // line is cleared.
            if (StringUtils.isNotBlank(historyDao.num) && StringUtils.isNotBlank(historyDao.receivedNum) ) {
                redPacketTokenText.setText(getString(R.string.red_packet_num) + ":" + historyDao.num + "  " + getString(R.string.already_token)
                        + ":" + historyDao.receivedNum);
            } else {
                redPacketTokenText.setText("");
            }

        }

        @Override
        public void onItemClick(View v, int pos) {
            RedPacketHistoryDao.RedPacketInfo historyDao = items.get(pos);
            if (historyDao == null) {
                return;
            }
            // Opens the detail screen with this packet's id; a blank id makes that screen show a
            // retry toast instead of loading.
            startActivity(new Intent(getActivity(), RedPacketDetailActivity.class).putExtra("id", historyDao.id));
        }
    }

}
