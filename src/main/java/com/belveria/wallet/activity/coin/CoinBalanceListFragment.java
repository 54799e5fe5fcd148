/*
 * Shows the user's coin balances in a pull-to-refresh list built on the inherited dataList,
 * adapter and pullRecycler. onActivityCreated sets a very large page size and starts a refresh.
 * onRefresh and onLoadMore set pageIndex and then call fetchData. fetchData sends the cached token
 * to the balance query, and its callback fills dataList and switches load-more on or off. Rows are
 * inflated from the simple balance layout through CoinBalanceViewHolder.
 */
package com.belveria.wallet.activity.coin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseListFragment;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.CoinBalanceDao;
import com.belveria.wallet.dao.child.CoinBalance;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletProto;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.MyLinearLayoutManager;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.PullLayoutManager;

public class CoinBalanceListFragment extends BaseListFragment<CoinBalance>{

   private final static String TAG = "CoinListFragment";

   @Override
   public void onActivityCreated (@Nullable Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      // With a page size of 1000, any response holding fewer than 1000 balances makes the check in
      // onSuccess turn load-more off, so in practice the whole list arrives in one request.
      pageSize = 1000;
      if (pullRecycler != null) {
         pullRecycler.startRefresh();
      }
   }


   private void fetchData () {
      LogUtils.log(TAG, "fetchServerData");
      WalletProto proto = new WalletProto();
      // A missing token is sent as an empty string so that the request can still be built; the log
      // line above prints only a mask, never the token itself.
      String token = AppCache.getInstance().cacheDataRoot.userInfoDao.token;
      LogUtils.log(TAG, "当前的token是——>" + (token == null ? "null" : "******"));
      if (token == null) {
         token = "";
      }
      WalletProto.BalanceRequest balanceRequest = new WalletProto.BalanceRequest(token);
      proto.queryBalance(balanceRequest, new ProtoBase.ResultCallback<CoinBalanceDao>() {
         @Override
         public void onSuccess (CoinBalanceDao data) {

            if (data.result != null) {
               // Page 1 replaces the list, and later pages append to it. An empty later page steps
               // pageIndex back, so the next load-more asks for the same page again.
               if (pageIndex == 1) {
                  dataList.clear();
               } else {
                  if (data.result.coinBalances == null || data.result.coinBalances.size() == 0) {
                     pageIndex--;
                  }
               }
               if (data.result.coinBalances != null) {
                  dataList.addAll(data.result.coinBalances);
               }
               adapter.notifyDataSetChanged();
               pullRecycler.refreshComplete();
               // Example: page 1 returns 40 balances, and 40 < 1000 * 1 disables load-more. A null
               // or empty list from the server also disables it.
               if (dataList.size() < pageSize * pageIndex || data.result.coinBalances == null || data.result.coinBalances.size() == 0) {
                  pullRecycler.enableLoadMore(false);
               } else {            //设置上拉加载是否可用
                  pullRecycler.enableLoadMore(true);
               }
            } else {
               // When the response has no result, the user is asked to retry, refreshing stops and
               // load-more is switched off.
               ToastUtils.showToast(getActivity(),
                     getString(R.string.obtain_again));
               pullRecycler.refreshComplete();
               pullRecycler.enableLoadMore(false);
            }
         }


         @Override
         public void onFailure (String message, CoinBalanceDao data) {
            ToastUtils.showToast(getActivity(), message);
            // The list controls are reset through runOnUiThread, which keeps those calls on the UI
            // thread.
            getActivity().runOnUiThread(new Runnable() {
               @Override
               public void run () {
                  pullRecycler.refreshComplete();
                  pullRecycler.enableLoadMore(false);
               }
            });
            // Server error handling needs the result's url and description, so it is skipped when
            // they are absent.
            if (data == null || data.result == null) {
               return;
            }
            DisplayUtil.handleErrorCode(getActivity(), data.code, data.result.url, data.result.desctxt);
         }
      });
   }


   @Override
   public void onRefresh () {
      // A refresh always restarts from the first page, and the first-page branch in onSuccess then
      // clears the old rows.
      pageIndex = 1;
      fetchData();
   }


   @Override
   public void onLoadMore () {
      // The index is advanced before the request; onSuccess undoes this if the page comes back
      // empty.
      pageIndex++;
      fetchData();
   }


   @Override
   protected PullLayoutManager createLayoutManager () {
      return new MyLinearLayoutManager(getActivity());
   }


   @Override
   protected BaseViewHolder createViewHolder (ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(getActivity()).inflate(R.layout.listview_item_coin_balance_simple, parent, false);
      return new CoinBalanceViewHolder(view);
   }


   /**
    * Holds the icon, balance and name views of one row, looked up once at construction.
    */
   class CoinBalanceViewHolder extends BaseViewHolder {

      ImageView coinIcon;
      TextView balanceView;
      TextView coinNameView;


      public CoinBalanceViewHolder (View itemView) {
         super(itemView);
         coinIcon = (ImageView) itemView.findViewById(R.id.coinIconIv);
         balanceView = (TextView) itemView.findViewById(R.id.balanceTv);
         coinNameView = (TextView) itemView.findViewById(R.id.coinNameTv);
      }


      @Override
      public void bindData (final int position) {

      }


      @Override
      public void onItemClick (View view, int position) {

      }
   }
}
