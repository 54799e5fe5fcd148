/*
 * Shows paged profit records for one coin in a pull-to-refresh list and passes the total earnings
 * to the host activity. The coin comes from fragment arguments or from setCoin. onRefresh,
 * onLoadMore and setCoin set pageIndex and call fetchData. fetchData requests one page with
 * pageIndex, pageSize and coinId, then merges it into the inherited dataList and sets the
 * load-more state. ProfitRecordViewHolder shows each record's time, type and signed amount.
 */
package com.belveria.wallet.activity.coin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseListFragment;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.FinanceProfitRecordEntity;
import com.belveria.wallet.dao.FinanceProfitRecordListDao;
import com.belveria.wallet.proto.FinanceShopProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.MyLinearLayoutManager;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.PullLayoutManager;

import java.math.BigDecimal;
import java.util.List;

public class CoinProfitListFragment extends BaseListFragment<FinanceProfitRecordEntity> {

   private final static String TAG = "CoinFinanceProfitListFragment";

   private String coinId;
   private String coinName;

   private View emptyView;


   @Override
   public void onActivityCreated (@Nullable Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      LogUtils.log(TAG, "onActivityCreated");
      if (getArguments() != null) {
         // Missing keys default to empty strings; without an arguments bundle both fields stay
         // null.
         coinId = getArguments().getString("coin_id", "");
         coinName = getArguments().getString("coin_name", "");
      }
      if (pullRecycler != null) {
         pullRecycler.startRefresh();
      }
   }


   public void setCoin (String coin_name, String coin_id) {
      // Switching coins needs a non-blank name and id. Passing the current name does nothing,
      // because only the name is compared, not the id. A real switch reloads from page 1.
      if (StringUtils.isBlank(coin_name)) {
         return;
      }
      if (coin_name.equals(coinName)) {
         return;
      }
      if (StringUtils.isBlank(coin_id)) {
         return;
      }
      this.coinName = coin_name;
      this.coinId = coin_id;
      pageIndex = 1;
      fetchData();
   }


   @Override
   public void onRefresh () {
      pageIndex = 1;
      fetchData();
   }


   private void fetchData () {
      FinanceShopProto shopProto = new FinanceShopProto();
      // The page index and size are sent as strings.
      FinanceShopProto.RecdListRequest request = new FinanceShopProto.RecdListRequest(
            pageIndex + "", pageSize + "", coinId);
      shopProto.requestRecdList(request, new ProtoBase.ResultCallback<FinanceProfitRecordListDao>() {
         @Override
         public void onSuccess (FinanceProfitRecordListDao data) {
            // A response without a list stops the spinner and rolls back an advanced page. It
            // leaves the load-more state and the total earnings unchanged.
            if (data == null || data.result == null || data.result.list == null) {
               if (pageIndex > 1) {
                  pageIndex--;
               }
               pullRecycler.refreshComplete();
               return;
            }
            // The total is refreshed from every successful page, not only the first one.
            updateTotalEarning(data.result);

            List<FinanceProfitRecordEntity> dataList = data.result.list;
            if (dataList.size() >= 0) {
               // Page 1 replaces the rows and later pages append to them. An empty later page
               // steps pageIndex back so that the same page is requested again.
               if (pageIndex == 1) {
                  CoinProfitListFragment.this.dataList.clear();
               } else {
                  if (dataList == null || dataList.size() == 0) {
                     pageIndex--;
                  }
               }
               if (data.result.list != null) {
                  CoinProfitListFragment.this.dataList.addAll(data.result.list);
               }
               adapter.notifyDataSetChanged();
               pullRecycler.refreshComplete();
               // Load-more stays on only while each page is full and the rows add up to a whole
               // number of pages. With pageSize 20, page 2 returning 20 rows gives 40 >= 40, so it
               // stays on; a page 3 of 5 rows turns it off.
               if (dataList.size() < pageSize
                     || CoinProfitListFragment.this.dataList.size() < pageSize * pageIndex) {
                  pullRecycler.enableLoadMore(false);
               } else {            //设置上拉加载是否可用
                  pullRecycler.enableLoadMore(true);
               }
            } else {
               ToastUtils.showShortToast(getContext(),
                     getString(R.string.obtain_again));
               pullRecycler.refreshComplete();
               pullRecycler.enableLoadMore(false);
            }
         }


         @Override
         public void onFailure (String message, FinanceProfitRecordListDao data) {
            ToastUtils.showToast(getActivity(), message);
            // The controls are reset on the UI thread, and only while the fragment still has an
            // activity.
            if (getActivity() != null) {
               getActivity().runOnUiThread(new Runnable() {
                  @Override
                  public void run () {
                     pullRecycler.refreshComplete();
                     pullRecycler.enableLoadMore(false);
                  }
               });
            }
            // Error codes go to DisplayUtil only when the response carries a result with its url
            // and description.
            if (data == null || data.result == null) {
               return;
            }
            DisplayUtil.handleErrorCode(getActivity(), data.code, data.result.url, data.result.desctxt);
         }
      });
   }


   private void updateTotalEarning (FinanceProfitRecordListDao.Result result) {
      // The total is shown only when the host is CoinInfoHomeActivity; other hosts are ignored.
      if (!(getActivity() instanceof CoinInfoHomeActivity)) {
         return;
      }

      // A missing result, a blank count or total, or a count of "0" shows an empty total instead
      // of a number.
      if (result == null || StringUtils.isBlank(result.count)
            || StringUtils.isBlank(result.earningAll)
            || "0".equals(result.count)) {
         ((CoinInfoHomeActivity) getActivity()).setTotalProfit("");
         return;
      }
      ((CoinInfoHomeActivity) getActivity()).setTotalProfit(result.earningAll);
   }


   @Override
   public void onLoadMore () {
      pageIndex++;
      fetchData();
   }


   @Override
   protected PullLayoutManager createLayoutManager () {
      return new MyLinearLayoutManager(getActivity());
   }


   @Override
   protected BaseViewHolder createViewHolder (ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_coin_profit_record, parent, false);
      return new ProfitRecordViewHolder(view);
   }


   private void showEmptyView (boolean show) {
      if (!(isAdded() && getActivity() != null)) {
         return;
      }
      if (emptyView == null) {
         emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.item_empty_view, null);
         emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {

            }
         });
      }
      toggleEmptyView(show, emptyView);
   }


   /**
    * Holds the date, type and amount views of one profit record row.
    */
   class ProfitRecordViewHolder extends BaseViewHolder {
      TextView dateView;
      TextView typeView;
      TextView amountView;


      public ProfitRecordViewHolder (View itemView) {
         super(itemView);
         dateView = (TextView) itemView.findViewById(R.id.dateTimeTv);
         typeView = (TextView) itemView.findViewById(R.id.typeTv);
         amountView = (TextView) itemView.findViewById(R.id.profitNumTv);
      }


      @Override
      public void bindData (int position) {
         // Null entries are skipped, so no text is set for that row.
         FinanceProfitRecordEntity item = dataList.get(position);
         if (item == null) {
            return;
         }
         dateView.setText(StringUtils.isNotBlank(item.createTime) ? item.createTime : "");
         typeView.setText(StringUtils.isNotBlank(item.recdTypeText) ? item.recdTypeText : "");
         // The sign defaults to "+" and is dropped only when the amount parses as negative. An
         // amount that cannot be parsed, or is null, keeps "+". Example: "1.5" shows "+" followed
         // by the value formatted to precision 8, while a blank amount shows just "+".
         boolean isBiggerThanZero = true;
         try {
            BigDecimal amount = new BigDecimal(item.amount);
            if (amount.compareTo(new BigDecimal("0")) < 0) {
               isBiggerThanZero = false;
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
         amountView.setText((isBiggerThanZero? "+" : "") +  (StringUtils.isNotBlank(item.amount) ?
               StringUtils.formatWithPrecision(item.amount, 8) + " " : ""));
      }


      @Override
      public void onItemClick (View view, int position) {

      }

   }
}
