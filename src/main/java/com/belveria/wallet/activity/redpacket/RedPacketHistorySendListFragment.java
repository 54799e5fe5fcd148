/*
 * Shows the pages of red packets the user has sent, requested with type "send" and loaded only
 * once the fragment first becomes visible. After that first load, refresh resets to page 1 and
 * replaces dataList, and load-more appends the next page. The callback updates the counts when the
 * host is a RedPacketHistoryHomeActivity, shows the empty layout for an empty first page, and
 * turns load-more on or off. Each row shows the negative amount, the remark, the time and the
 * claimed-over-total count, and tapping a row opens RedPacketDetailActivity with its id.
 */
package com.belveria.wallet.activity.redpacket;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseListFragment;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.RedPacketHistoryDao;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.RedPacketProto;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.MyLinearLayoutManager;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.PullLayoutManager;

public class RedPacketHistorySendListFragment extends BaseListFragment<RedPacketHistoryDao.RedPacketInfo> {

    /**
     * Tag for the debug log in setUserVisibleHint.
     */
    private static final String TAG = "RedPacketHistorySendListFragment";
    private View emptyView;
    protected FrameLayout listContainer;

    //标记是否已加载，首次对用户可见时在setUserVisibleHint方法中加载并设置为true
    private boolean hasLoaded = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility can change before the view exists; the pullRecycler null check then skips the
        // load and leaves hasLoaded false, so a later visible call still loads.
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.d(TAG, "setUserVisibleHint");
        if (isVisibleToUser && !hasLoaded && pullRecycler != null) {
            pullRecycler.startRefresh();
            hasLoaded = true;
        }
    }

    @Override
    public void onRefresh() {
        // Page 1 takes the branch that clears dataList and re-decides the empty layout.
        pageIndex = 1;
        loadData();
    }

    private void loadData() {
        RedPacketProto redPacketProto = new RedPacketProto();
        // Same paged string request as before, with "send" selecting the sent packets.
        RedPacketProto.RedPacketListRequest redPacketListRequest = new RedPacketProto.RedPacketListRequest(pageIndex + "", pageSize + "", "send");
        redPacketProto.getRedPacketList(redPacketListRequest, new ProtoBase.ResultCallback<RedPacketHistoryDao>() {
            @Override
            public void onSuccess(RedPacketHistoryDao data) {
                // Counts update only while still attached to a RedPacketHistoryHomeActivity, even
                // when the list part below is missing.
                if (data != null && data.result != null && data.result.redPacketNumEntity != null) {
                    //更新页面上的红包统计数据
                    if (getActivity() != null && isAdded() && getActivity() instanceof RedPacketHistoryHomeActivity) {
                        ((RedPacketHistoryHomeActivity) getActivity()).showRedPacketNum(data.result.redPacketNumEntity);
                    }
                }

                // A missing list here only ends the pull state and disables load-more, with no
                // toast to the user.
                if (data != null && data.result != null && data.result.list != null && data.result.list.list != null) {
                    if (data.result.list.list.size() >= 0) {
                        if (pageIndex == 1) {
                            // A reported size of 0 shows the empty layout even if rows are
                            // present; the list is then cleared and refilled from this page.
                            if (data.result.list == null || data.result.list.size == 0 || data.result.list.list == null || data.result.list.list.size() == 0) {
                                showEmptyView(true);
                            } else {
                                showEmptyView(false);
                            }
                            dataList.clear();
                        } else {
                            if (data.result.list == null || data.result.list.list.size() == 0) {
                                // An empty later page rolls pageIndex back to the last page with
                                // rows, and the check below then turns load-more off because this
                                // page has 0 rows.
                                pageIndex--;
                            }
                        }
                        if (data.result.list != null) {
                            dataList.addAll(data.result.list.list);
                        }
                        adapter.notifyDataSetChanged();
                        pullRecycler.onRefreshCompleted();
                        // Load-more remains enabled only while all pages were full and the latest
                        // page was not empty. With pageSize 10, 30 rows on page 3 keeps it on and
                        // 25 rows turns it off.
                        if (dataList.size() < pageSize * pageIndex || data.result.list.list.size() == 0) {// 不能再加载更多
                            pullRecycler.enableLoadMore(false);
                        } else {
                            pullRecycler.enableLoadMore(true);
                        }
                    } else {
                        pullRecycler.onRefreshCompleted();
                        pullRecycler.enableLoadMore(false);
                    }
                } else {
                    // dataList is kept as it was; only the pull state is ended.
                    pullRecycler.onRefreshCompleted();
                    pullRecycler.enableLoadMore(false);
                }

            }

            @Override
            public void onFailure(String error, RedPacketHistoryDao data) {
                // The error text is shown first; the remaining steps need the activity and stop if
                // the fragment is detached.
                ToastUtils.showLongToast(getApplicationContext(), error);
                if (getActivity() == null) {
                    return;
                }
                // runOnUiThread keeps the view calls on the main thread whichever thread delivered
                // the failure.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pullRecycler.onRefreshCompleted();
                        pullRecycler.enableLoadMore(false);
                    }
                });
                if (data != null && data.result != null) {
                    // Passes the server's code, url and desctxt to DisplayUtil.handleErrorCode
                    // when the failure carries a result.
                    DisplayUtil.handleErrorCode(getActivity(), data.code, data.result.url, data.result.desctxt);
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Moves to the next page before the request; an empty reply moves it back.
        pageIndex++;
        loadData();
    }

    @Override
    protected PullLayoutManager createLayoutManager() {
        return new MyLinearLayoutManager(getActivity());
    }

    @Override
    protected BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // Row layout for sent packets; SendViewHolder looks up its views by id in it.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_red_packet_send_history, parent, false);
        return new SendViewHolder(view);
    }


    /**
     * 显示空布局引导发红包抢红包
     */
    private void showEmptyView(boolean show) {
        // Skipped when detached, because both inflating and the button's finish call need the
        // activity.
        if (!isAdded() || getActivity() == null) {
            return;
        }
        if (emptyView == null) {
            // Built once and reused; later calls only pass it to toggleEmptyView.
            emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_redpacket_list_emptyview, null);
            Button submitButton = (Button) emptyView.findViewById(R.id.submitBtn);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击按钮直接关闭当前activity
                    getActivity().finish();
                }
            });

            // The empty handler makes the layout clickable, so taps stop there instead of reaching
            // what lies behind it.
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        toggleEmptyView(show, emptyView);
    }

    /**
     * Binds one sent red packet row, reading the enclosing fragment's dataList.
     */
    class SendViewHolder extends BaseViewHolder {

        TextView amountTv;// 红包金额
        TextView hintTv; // 备注内容
        TextView dateTimeTv; // 日期时间
        TextView redPacketTokenTv; //红包被领取的数量

        public SendViewHolder(View view) {
            super(view);
            // amountTv is bound to the accountAndTypeTv id of the row layout, so that slot shows
            // the amount in this list.
            amountTv = view.findViewById(R.id.accountAndTypeTv);
            hintTv = view.findViewById(R.id.hintTv);
            redPacketTokenTv = view.findViewById(R.id.redPacketTokenTv);
            dateTimeTv = view.findViewById(R.id.dateTimeTv);
        }

        @Override
        public void bindData(int position) {
            // A null row returns before any setText, leaving the recycled holder's old values on
            // screen.
            RedPacketHistoryDao.RedPacketInfo data = dataList.get(position);
            if (data == null) {
                return;
            }
            //添加 - 号，表示支出的红包金额
            if (StringUtils.isNotBlank(data.amount) && StringUtils.isNotBlank(data.coinName)) {
                // E.g. amount "2" with coin "ABC" gives "-2 ABC"; a blank part clears the text
                // instead.
                amountTv.setText("-" + data.amount + " " + data.coinName);
            } else {
                amountTv.setText("");
            }
            //添加备注文字
            hintTv.setText(StringUtils.isNotBlank(data.remark) ? data.remark : "");

            //如果备注文字为空，则隐藏备注标签
            if (StringUtils.isBlank(data.remark)) {
                // GONE removes the remark's space entirely, so rows without a remark collapse.
                hintTv.setVisibility(View.GONE);
            } else {
                hintTv.setVisibility(View.VISIBLE);
            }

            //添加日期到时分秒
            dateTimeTv.setText(StringUtils.isNotBlank(data.createTime) ? data.createTime : "");

            //设置标签为相应的红包被领取的数量
            if (StringUtils.isNotBlank(data.num) && StringUtils.isNotBlank(data.receivedNum)) {
                // E.g. receivedNum "3" and num "10" give the already_token label followed by
                // "3/10"; both values must be non-blank.
                redPacketTokenTv.setText(getString(R.string.already_token) + data.receivedNum + "/" + data.num);
            } else {
                redPacketTokenTv.setText("");
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            RedPacketHistoryDao.RedPacketInfo data = dataList.get(position);
            if (data == null) {
                return;
            }
            // The detail screen receives only the packet id, under the "id" extra.
            startActivity(new Intent(getActivity(), RedPacketDetailActivity.class)
                    .putExtra("id", data.id));
        }
    }
}
