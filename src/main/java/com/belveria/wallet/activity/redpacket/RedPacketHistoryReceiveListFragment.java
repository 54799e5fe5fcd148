/*
 * Shows the pages of red packets the user has received, fetched from the server with type
 * "receive" in pages of pageSize rows. A refresh resets to page 1 and replaces dataList, while
 * load-more advances pageIndex and appends. The loadData callback ends the pull state and decides
 * whether load-more stays on. Successful responses also push the red packet counts to the host
 * when it is a RedPacketHistoryHomeActivity, and an empty first page shows a guide layout.
 * ReceiveViewHolder binds each row from dataList by position.
 */
package com.belveria.wallet.activity.redpacket;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseListFragment;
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

public class RedPacketHistoryReceiveListFragment extends BaseListFragment<RedPacketHistoryDao.RedPacketInfo> {

    /**
     * Inflated lazily on the first showEmptyView call and reused afterwards, so its listeners are
     * attached only once.
     */
    private View emptyView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Loads the list as soon as the host activity exists; if the base class has not created
        // pullRecycler yet, nothing is requested.
        super.onActivityCreated(savedInstanceState);
        if (pullRecycler != null) {
            pullRecycler.startRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // Refresh always restarts at page 1, so the callback takes the branch that clears dataList
        // and re-decides the empty layout.
        pageIndex = 1;
        loadData();
    }

    private void loadData() {
        RedPacketProto redPacketProto = new RedPacketProto();
        // Page number and size are sent as strings, e.g. page 2 with size 10 becomes "2" and "10";
        // "receive" selects the received list.
        RedPacketProto.RedPacketListRequest redPacketListRequest = new RedPacketProto.RedPacketListRequest(pageIndex + "", pageSize + "", "receive");
        redPacketProto.getRedPacketList(redPacketListRequest, new ProtoBase.ResultCallback<RedPacketHistoryDao>() {

            @Override
            public void onSuccess(RedPacketHistoryDao data) {
                // Counts are updated whether or not the list part is usable, but only while the
                // fragment is still attached to a RedPacketHistoryHomeActivity, since the reply
                // can arrive after it is detached.
                if (data != null && data.result != null && data.result.redPacketNumEntity != null) {
                    //更新页面上的红包统计数据
                    if (getActivity() != null && isAdded() && getActivity() instanceof RedPacketHistoryHomeActivity) {
                        ((RedPacketHistoryHomeActivity) getActivity()).showRedPacketNum(data.result.redPacketNumEntity);
                    }
                }

                if (data != null && data.result != null && data.result.list != null && data.result.list.list != null
                        && data.result.list.list.size() >= 0) {
                    // Page 1 replaces the whole list; the empty layout is chosen from both the
                    // reported size and the real row count, so a reported size of 0 shows it even
                    // if rows arrived.
                    if (pageIndex == 1) {
                        if (data.result.list == null || data.result.list.size == 0 || data.result.list.list == null || data.result.list.list.size() == 0) {
                            showEmptyView(true);
                        } else {
                            showEmptyView(false);
                        }
                        dataList.clear();
                    } else {
                        if (data.result.list == null || data.result.list.list.size() == 0) {
                            // An empty later page steps pageIndex back to the last page that had
                            // rows, e.g. an empty page 3 leaves it at 2, so the next load-more
                            // asks for page 3 again.
                            pageIndex--;
                        }
                    }
                    if (data.result.list != null) {
                        dataList.addAll(data.result.list.list);
                    }
                    adapter.notifyDataSetChanged();
                    pullRecycler.onRefreshCompleted();
                    // Load-more stays on only while every page so far came back full and the
                    // latest page was not empty. With pageSize 10 on page 2, 17 rows turns it off
                    // and 20 rows keeps it on.
                    if (dataList.size() < pageSize * pageIndex || data.result.list.list.size() == 0) {// 不能再加载更多
                        pullRecycler.enableLoadMore(false);
                    } else {
                        pullRecycler.enableLoadMore(true);
                    }
                } else {
                    // A reply without a list is treated as a failed load: the user is asked to try
                    // again, load-more is turned off and dataList is left as it was.
                    ToastUtils.showShortToast(getContext(), getString(R.string.obtain_again));
                    pullRecycler.onRefreshCompleted();
                    pullRecycler.enableLoadMore(false);
                }
            }

            @Override
            public void onFailure(String error, RedPacketHistoryDao data) {
                // The error text is shown first; the remaining steps need the activity, so a
                // detached fragment stops here.
                ToastUtils.showLongToast(getApplicationContext(), error);
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // Ending the pull state goes through runOnUiThread so the view calls run on the
                // main thread whichever thread delivered the failure.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pullRecycler.onRefreshCompleted();
                        pullRecycler.enableLoadMore(false);
                    }
                });
                if (data != null && data.result != null) {
                    // When the failure carries a result, its code, url and desctxt go to
                    // DisplayUtil.handleErrorCode for error-specific handling.
                    DisplayUtil.handleErrorCode(getActivity(), data.code, data.result.url, data.result.desctxt);
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Moves to the next page before the request; the callback steps it back if that page comes
        // back empty.
        pageIndex++;
        loadData();
    }

    @Override
    protected PullLayoutManager createLayoutManager() {
        return new MyLinearLayoutManager(getActivity());
    }

    @Override
    protected BaseViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_red_packet_receive_history, parent, false);
        return new ReceiveViewHolder(view);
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
            // Built once with no parent and then handed to toggleEmptyView on every call.
            emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_redpacket_list_emptyview, null);
            Button submitButton = (Button) emptyView.findViewById(R.id.submitBtn);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击按钮直接关闭当前activity
                    getActivity().finish();
                }
            });

            // The empty handler makes the layout clickable, so taps on it are consumed and do not
            // reach the list behind it.
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        toggleEmptyView(show, emptyView);
    }

    /**
     * Binds one received red packet row, reading the enclosing fragment's dataList directly.
     */
    class ReceiveViewHolder extends BaseViewHolder {

        TextView accountAndTypeTv;// 其他账号／普通账号
        TextView hintTv; // 备注内容
        TextView dateTimeTv; // 日期时间
        TextView redPacketTokenTv; //红包类型和数量

        public ReceiveViewHolder(View view) {
            super(view);
            accountAndTypeTv = view.findViewById(R.id.accountAndTypeTv);
            hintTv = view.findViewById(R.id.hintTv);
            redPacketTokenTv = view.findViewById(R.id.redPacketTokenTv);
            dateTimeTv = view.findViewById(R.id.dateTimeTv);
        }

        @Override
        public void bindData(int position) {
            // A null row returns before any setText, leaving whatever the recycled holder showed
            // last.
            RedPacketHistoryDao.RedPacketInfo data = dataList.get(position);
            if (data == null) {
                return;
            }
            //设置抢到的红包数量
            if (StringUtils.isNotBlank(data.amount) && StringUtils.isNotBlank(data.coinName)) {
                // Amount and coin are joined with a space, e.g. "0.5" and "ABC" give "0.5 ABC"; if
                // either is blank the text is cleared so a recycled row shows nothing stale.
                redPacketTokenTv.setText(data.amount + " " + data.coinName);
            } else {
                redPacketTokenTv.setText("");
            }
            //添加备注文字
            hintTv.setText(StringUtils.isNotBlank(data.remark) ? data.remark : "");

            //添加日期到时分秒
            dateTimeTv.setText(StringUtils.isNotBlank(data.createTime) ? data.createTime : "");

            //设置标签为用户昵称
            if (StringUtils.isNotBlank(data.nickName)) {
                accountAndTypeTv.setVisibility(View.VISIBLE);
                accountAndTypeTv.setText(data.nickName);
            } else {
                // INVISIBLE rather than GONE keeps the label's space, so the row layout does not
                // shift when a nickname is missing.
                accountAndTypeTv.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            RedPacketHistoryDao.RedPacketInfo data = dataList.get(position);
            if (data == null) {
                return;
            }
        }
    }
}
