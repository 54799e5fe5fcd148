/*
 * Shows a paged list of invite profit records that it fetches from WalletApi, using the items,
 * adapter, recycler, pageNumber and pageSize fields it inherits. Setup creates the list and starts
 * a pull-to-refresh. A refresh resets to page 1 and a load-more moves to the next page, and both
 * go through requestRecords. Its callback either replaces or extends the items, redraws the list,
 * and turns load-more on or off. RecordViewHolder then binds each record's fields into one row.
 */
package com.belveria.wallet.activity;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseListActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.InviteProfitListDao;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.MyLinearLayoutManager;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.PullLayoutManager;

import java.util.ArrayList;

/**
 * 邀请分润
 */
public class InviteProfitRecordActivity extends BaseListActivity<InviteProfitListDao.InviteProfitRecordInfo> {

    @Override
    protected void initListeners() {
        super.initListeners();
        initToolbar(R.string.string_null, 0);
        setToolbarTitle(getString(R.string.profit_record));
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        // The list has to exist before the refresh starts, because the success callback clears it
        // and adds to it.
        items = new ArrayList<>();
        recycler.startRefresh();//直接开始下拉刷新
    }


    @Override
    public void onRefresh() {
        // Page 1 is the signal for the success callback to clear the old rows instead of appending
        // to them.
        pageNumber = 1;
        requestRecords();
    }

    private void requestRecords() {
        WalletApi walletApi = new WalletApi();

        String userInfo = AppCache.getInstance().cacheDataRoot.userInfoDao.token;
        // Page number and size go to the request as decimal strings, so page 2 with size 10 is
        // sent as "2" and "10".
        WalletApi.InviteProfitListRequest request = new WalletApi.InviteProfitListRequest("" + pageNumber, "" + pageSize);
        walletApi.getInviteRewardRecord(request, new ProtoBase.ResultCallback<InviteProfitListDao>() {
            @Override
            public void onSuccess(InviteProfitListDao dao) {
                // A response with a null result counts as invalid data and goes to the else
                // branch.
                if (dao.result != null) {

                    if (pageNumber == 1) {
                        //可能要刷新
                        items.clear();
                    } else if (dao.result.list == null || dao.result.list.size() == 0) {
                        // An empty later page undoes the increment from onLoadMore. If page 3
                        // comes back empty, pageNumber falls back to 2, so the next load-more asks
                        // for page 3 again.
                        pageNumber--;
                    }
                    if (dao.result.list != null) {
                        items.addAll(dao.result.list);
                    }
                    // The adapter is told about the change only after the list has been replaced
                    // or extended.
                    adapter.notifyDataSetChanged();

                    recycler.stopRefresh();//结束下拉刷新
                    // Compares the list against the total a full run of pages would hold. With
                    // pageSize 10 and pageNumber 2, 17 items is under 20, so the last page came
                    // back short and load-more is switched off. An empty page switches it off too.
                    if (items.size() < pageSize * pageNumber
                            || dao.result.list == null || dao.result.list.size() == 0) {
                        //已加载全部
                        recycler.setLoadMoreEnabled(false);//结束上拉加载
                    } else {
                        //继续加载
                        recycler.setLoadMoreEnabled(true);//开始上拉加载
                    }
                } else {
                    //数据违法，提示稍后重试
                    ToastUtils.showToast(getActivity(), getString(R.string.obtain_again));
                    // Load-more is switched off here, so only a new pull-to-refresh will request
                    // data again.
                    recycler.stopRefresh();//结束下拉刷新
                    recycler.setLoadMoreEnabled(false);//结束上拉加载
                }
            }

            @Override
            public void onFailure(String msg, InviteProfitListDao dao) {
                ToastUtils.showToast(getActivity(), msg);
                // A failure does not roll back pageNumber. A failed load-more of page 3 leaves it
                // at 3 until the next refresh resets it to 1.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recycler.stopRefresh();//结束下拉刷新
                        recycler.setLoadMoreEnabled(false);//结束上拉加载
                    }
                });
                // Server error details are handled only when both the response and its result are
                // present. Its code, url and desctxt are passed on to DisplayUtil.
                if (null != dao && null != dao.result)
                    DisplayUtil.handleErrorCode(getActivity(), dao.code, dao.result.url, dao.result.desctxt);
            }
        });
    }


    @Override
    public void onLoadMore() {
        // The page number goes up before the request is sent. An empty reply lowers it again in
        // the success callback.
        pageNumber++;
        requestRecords();
    }

    @Override
    protected PullLayoutManager createLayoutManager() {
        return new MyLinearLayoutManager(this);
    }

    @Override
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return null;
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params but is not attached,
        // because the RecyclerView adds it itself.
        View itemView = LayoutInflater.from(this).inflate(R.layout.listview_item_invite_record_profit, parent, false);
        return new RecordViewHolder(itemView);
    }


    /**
     * The holder is an inner class so that it can read the activity's items list and call
     * getString.
     */
    class RecordViewHolder extends BaseViewHolder {

        TextView accountText;
        TextView profitNumText;
        TextView rechargeTimeText;
        TextView holdCoinNumText;
        TextView unitText, unit2Text;
        TextView friendTypeText;//邀请类型

        public RecordViewHolder(View itemView) {
            super(itemView);
            accountText = itemView.findViewById(R.id.accountTv);
            profitNumText = itemView.findViewById(R.id.profitNumTv);
            rechargeTimeText = itemView.findViewById(R.id.rechargeTimeTv);
            holdCoinNumText = itemView.findViewById(R.id.holdCoinNumTv);
            unitText = itemView.findViewById(R.id.unitTv);
            unit2Text = itemView.findViewById(R.id.unit2Tv);
            friendTypeText = itemView.findViewById(R.id.friendTypeTv);
        }


        @Override
        public void bindData(int position) {
            InviteProfitListDao.InviteProfitRecordInfo dao = items.get(position);
            // A null entry returns before any setText call, so the row keeps the text it already
            // showed.
            if (dao == null) return;
            if (StringUtils.isNotBlank(dao.rankStr)) {
                // A non-blank rank gets a full-width colon added after it. A blank rank falls back
                // to the generic friend string.
                friendTypeText.setText(dao.rankStr + "：");
            } else {
                friendTypeText.setText(getString(R.string.friend));
            }
            if (StringUtils.isNotBlank(dao.nickName)) {
                accountText.setText(dao.nickName);
            } else {
                // Blank fields are set to an empty string on purpose, so a recycled row does not
                // keep the previous record's text.
                accountText.setText("");
            }

            if (StringUtils.isNotBlank(dao.sendAmount)) {
                profitNumText.setText(dao.sendAmount);
            } else {
                profitNumText.setText("");
            }

            if (StringUtils.isNotBlank(dao.coinName)) {
                unitText.setText(dao.coinName);
            } else {
                unitText.setText("");
            }

            if (StringUtils.isNotBlank(dao.updateTime)) {
                // The second unit view shows the record's updateTime.
                unit2Text.setText(dao.updateTime);
            } else {
                unit2Text.setText("");
            }
        }

        /**
         * Clicking a row does nothing.
         */
        @Override
        public void onItemClick(View view, int position) {

        }

    }


}
