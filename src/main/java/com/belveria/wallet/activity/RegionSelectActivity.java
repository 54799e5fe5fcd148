/*
 * Lists country and region phone prefixes in a pull-to-refresh list and returns the tapped prefix
 * to the caller as "region_result". BaseListActivity drives the list: refresh resets pageNumber to
 * 1, loadMore increments it, and both call loadRegions with the same request. Each successful
 * reply replaces items with the whole returned list, and load-more stays enabled only while items
 * reach pageSize times pageNumber.
 */
package com.belveria.wallet.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseListActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.CountryRegionListDao;
import com.belveria.wallet.proto.CommonProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.MyLinearLayoutManager;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.PullLayoutManager;

import java.util.ArrayList;

public class RegionSelectActivity extends BaseListActivity<CountryRegionListDao.CountryRegionInfo> {

    @Override
    public void initListeners() {
        super.initListeners();
        initToolbar(R.string.string_null, 0);
        setToolbarTitle(getString(R.string.select_phone_region));
    }

    @Override
    public void initViewModel() {
        super.initViewModel();
        items = new ArrayList<>();
        // items and pageSize are set before the refresh is started so that the first load has a
        // list to fill and a page size to compare against.
        pageSize = 50;
        recycler.startRefresh();

    }

    /**
     * 获取国家地区列表信息
     */
    private void loadRegions() {
        CommonProto proto = new CommonProto();
        CommonProto.PhonePrefixRequest request = new CommonProto.PhonePrefixRequest();

        proto.getPhonePrefix(request, new ProtoBase.ResultCallback<CountryRegionListDao>() {
            @Override
            public void onSuccess(CountryRegionListDao source) {
                if (source.result.list != null) {
                    // The response holds the full list, so each load replaces it.
                    if (pageNumber == 1) {
                        items.clear();
                    } else {
                        if (source.result.list == null || source.result.list.size() == 0) {
                            // An empty page on load-more undoes the increment made in loadMore.
                            pageNumber--;
                        }
                    }
                    if (source.result.list != null) {
                        items.clear();
                        // Whatever the page number, the list is replaced rather than appended,
                        // because the reply carries the full set.
                        items.addAll(source.result.list);
                    }
                    adapter.notifyDataSetChanged();
                    recycler.onRefreshCompleted();
                    // With pageSize 50, a first load of 30 regions gives 30 < 50, so load-more is
                    // switched off; 230 regions stay below 50 times pageNumber only from page 5 on
                    // (230 < 250).
                    if (items.size() < (pageSize * pageNumber)) {
                        recycler.enableLoadMore(false);
                    } else {
                        recycler.enableLoadMore(true);
                    }
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.obtain_again));
                    recycler.onRefreshCompleted();
                    recycler.enableLoadMore(false);
                }
            }

            @Override
            public void onFailure(String code, CountryRegionListDao source) {
                ToastUtils.showToast(getActivity(), code);
                // The refresh indicator and load-more are reset on the UI thread so the list never
                // stays stuck in its loading state after a failure.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        recycler.onRefreshCompleted();
                        recycler.enableLoadMore(false);
                    }
                });
                //处理错误码
                if (source != null && source.result != null) {
                    // Hands the server's error code, url and description to the shared error
                    // handler.
                    DisplayUtil.handleErrorCode(getActivity(), source.code, source.result.url, source.result.desctxt);
                }
            }
        });

    }

    @Override
    public void refresh() {
        pageNumber = 1;
        loadRegions();

    }

    @Override
    public void loadMore() {
        pageNumber++;
        loadRegions();
    }

    @Override
    protected PullLayoutManager createLayoutManager() {
        return new MyLinearLayoutManager(this);
    }

    @Override
    protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this).inflate(R.layout.item_reigon_select, parent, false);
        return new RegionViewHolder(itemView);
    }

    class RegionViewHolder extends BaseViewHolder {

        TextView nameTv;
        TextView codeTv;

        public RegionViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.countryNameTv);
            codeTv = (TextView) itemView.findViewById(R.id.regionCodeTv);
        }

        @Override
        public void onBindViewHolder(int position) {
            CountryRegionListDao.CountryRegionInfo info = items.get(position);
            if (StringUtils.isNotBlank(info.name)) {
                nameTv.setText(info.name);
            } else {
                // Blank names and prefixes are shown as "-" so that rows never appear empty.
                nameTv.setText("-");
            }

            if (StringUtils.isNotBlank(info.prefix)) {
                codeTv.setText(info.prefix);
            } else {
                codeTv.setText("-");
            }

        }

        @Override
        public void onItemClick(View view, int position) {
            //返回选中的地区区号
            if (items.get(position) != null && StringUtils.isNotBlank(items.get(position).prefix)) {
                returnSelectedRegion(items.get(position).prefix);
            }

        }
    }

    /**
     * Sets RESULT_OK with the prefix under "region_result" and closes the screen, handing the
     * value to the caller's onActivityResult.
     */
    private void returnSelectedRegion(String regionCode) {
        Intent intent = new Intent();
        intent.putExtra("region_result", regionCode);
        setResult(RESULT_OK, intent);
        finish();
    }
}
