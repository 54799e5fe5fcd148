/*
 * Paged list screen of third-party apps of one type, filled by ThirdAppProto.getThirdAppTypeList.
 * Refresh resets pageNumber to 1 and load-more increments it, and both then call fetchData.
 * fetchData sends pageNumber, pageSize and appType, then clears or appends items, notifies the
 * adapter and decides whether more pages may load. Each row binds icon, name, description and
 * label from a ThirdAppInfo. Its button asks the server whether the app is authorised and opens
 * either AuthActivity or the returned callback URL in BrowserActivity, while a row click goes
 * through ApplicationHelper.openApp.
 */
package com.belveria.wallet.activity.application;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseListActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.AuthActivity;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.AuthThirdAppDao;
import com.belveria.wallet.dao.ThirdAppTypeListDao;
import com.belveria.wallet.dao.child.ThirdAppInfo;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.ThirdAppProto;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.MyLinearLayoutManager;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.PullLayoutManager;

import java.util.ArrayList;

public class AppListActivity extends BaseListActivity<ThirdAppInfo> {
    private static final String TAG = "AppListActivity";
    /**
     * Sent as the type filter. It starts empty and is replaced by the "app_type" extra, which is
     * null when the intent lacks that extra.
     */
    private String appType = "";

    @Override
    public void initListeners() {
        super.initListeners();
        initToolbar(R.string.string_null, 0);
        setToolbarTitle(getString(R.string.apply_page));
    }

    @Override
    public void initViewModel() {
        super.initViewModel();
        items = new ArrayList<ThirdAppInfo>();
        // 20 is sent with every request and is also used in fetchData's end-of-list test.
        pageSize = 20;
        recycler.setRefreshing();
        if (getIntent() != null) {
            appType = getIntent().getStringExtra("app_type");
        }
    }

    private void fetchData() {
        LogUtils.log(TAG, "fetchData");
        ThirdAppProto proto = new ThirdAppProto();
        // Page number and size are sent as strings; with pageSize 20, the second load-more after a
        // refresh sends page "3" and size "20".
        proto.getThirdAppTypeList(new ThirdAppProto.ThirdAppTypeListRequest(pageNumber + "", pageSize + "", appType),
                new ProtoBase.ResultCallback<ThirdAppTypeListDao>() {

                    @Override
                    public void onSuccess(ThirdAppTypeListDao daoBase) {
                        // A response without allInfo or pageData is dropped without ending the
                        // refresh indicator or changing load-more.
                        if (daoBase == null || daoBase.allInfo == null || daoBase.allInfo.pageData == null) {
                            return;
                        }
                        // Only the first element of pageData.list is read; its own list holds this
                        // page's apps.
                        if (daoBase.allInfo.pageData.list != null && daoBase.allInfo.pageData.list.size() != 0
                                && daoBase.allInfo.pageData.list.get(0) != null) {
                            // 重新刷新数据
                            if (pageNumber == 1) {
                                // Page 1 replaces the whole list, so a refresh never duplicates
                                // rows.
                                items.clear();
                            } else {
                                // 当一次加载出去已是所有数据时
                                if (daoBase.allInfo.pageData.list.get(0) == null
                                        || daoBase.allInfo.pageData.list.get(0).list.size() == 0) {
                                    // An empty later page steps pageNumber back, so the next
                                    // load-more asks for the same page again.
                                    pageNumber--;
                                }
                            }
                            if (daoBase.allInfo.pageData.list.get(0) != null) {
                                items.addAll(daoBase.allInfo.pageData.list.get(0).list);
                            }
                            adapter.notifyDataSetChanged();
                            recycler.onRefreshCompleted();
                            // 已经是加载到最后了
                            if (items.size() < pageSize * pageNumber || daoBase.allInfo.pageData.list.get(0).list.size() == 0) {
                                recycler.enableLoadMore(false);
                            } else {
                                recycler.enableLoadMore(true);
                            }
                        } else {
                            // A response with no usable first group shows a retry message, stops
                            // the indicator and disables load-more.
                            ToastUtils.showToast(getActivity(), getString(R.string.obtain_again));
                            recycler.onRefreshCompleted();
                            recycler.enableLoadMore(false);
                        }

                    }

                    @Override
                    public void onFailure(String error, ThirdAppTypeListDao daoBase) {
                        ToastUtils.showToast(getActivity(), error);
                        // The recycler state is reset through runOnUiThread, so the indicator
                        // stops and load-more is disabled whichever thread delivers the failure.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                recycler.onRefreshCompleted();
                                recycler.enableLoadMore(false);
                            }
                        });
                        // The server's url and desctxt travel with the code to
                        // DisplayUtil.handleErrorCode.
                        if (daoBase != null && daoBase.allInfo != null) {
                            DisplayUtil.handleErrorCode(getActivity(), daoBase.code, daoBase.allInfo.url,
                                    daoBase.allInfo.desctxt);
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        // Restarting at page 1 makes fetchData clear items before adding the new rows.
        pageNumber = 1;
        fetchData();
    }

    @Override
    public void onLoadMore() {
        // pageNumber advances before the request; fetchData steps it back if the page comes back
        // empty.
        pageNumber++;
        fetchData();
    }

    @Override
    protected PullLayoutManager createLayoutManager() {
        return new MyLinearLayoutManager(this);
    }

    /**
     * Holds one row's views, found once in the constructor and refilled by bind for each position.
     */
    class AppViewHolder extends BaseViewHolder {

        ImageView icon;
        ImageView labelIcon;
        TextView nameText;
        TextView descText;
        TextView labelText;
        Button applyButton;

        public AppViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.iv_apply_icon);
            labelIcon = (ImageView) view.findViewById(R.id.labelIv);
            nameText = (TextView) view.findViewById(R.id.tv_apply_name);
            descText = (TextView) view.findViewById(R.id.tv_apply_des);
            labelText = (TextView) view.findViewById(R.id.labelTv);
            applyButton = (Button) view.findViewById(R.id.btn_apply_get);
        }

        @Override
        public void bind(int position) {
            final ThirdAppInfo info = items.get(position);
            // When the item or getActivity() is null, nothing is rebound and the row keeps its
            // previous content.
            if (info == null || getActivity() == null) {
                return;
            }
            String url = info.appIcon;
            // With a URL the logo is the placeholder until the image loads; without one the logo
            // is loaded directly.
            if (StringUtils.isNotBlank(url)) {
                com.bumptech.glide.Glide.with(getActivity()).load(url).placeholder(R.mipmap.logo_little).into(icon);
            } else {
                com.bumptech.glide.Glide.with(getActivity()).load(R.mipmap.logo_little).into(icon);
            }
            if (StringUtils.isNotBlank(info.appName)) {
                nameText.setText(info.appName);
            } else {
                // Blank fields are cleared explicitly, because a recycled row would otherwise
                // still show the previous item's text.
                nameText.setText("");
            }
            if (StringUtils.isNotBlank(info.destext)) {
                descText.setText(info.destext);
            } else {
                descText.setText("");
            }
            if (StringUtils.isNotBlank(info.tipsIcon)) {
                labelIcon.setVisibility(View.VISIBLE);
                com.bumptech.glide.Glide.with(getActivity()).load(info.tipsIcon).into(labelIcon);
            } else {
                // INVISIBLE keeps the label's space in the layout, unlike GONE.
                labelIcon.setVisibility(View.INVISIBLE);
            }
            if (StringUtils.isNotBlank(info.num)) {
                labelText.setVisibility(View.VISIBLE);
                labelText.setText(info.num);
            } else {
                labelText.setVisibility(View.INVISIBLE);
            }
            // A new listener is set on every bind, so the button acts on the info for the current
            // position.
            applyButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    final String appId = info.appid;
                    ThirdAppProto proto = new ThirdAppProto();
                    // appId and token are final so the callbacks below can use them.
                    final String token = AppCache.getInstance().cacheDataRoot.userInfoDao.token;
                    proto.authThirdApp(new ThirdAppProto.AuthThirdAppRequest(appId, token),
                            new ProtoBase.ResultCallback<AuthThirdAppDao>() {

                                @Override
                                public void onSuccess(AuthThirdAppDao daoBase) {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    // isAgree false sends the user to AuthActivity with the appId;
                                    // true opens the returned callBackUrl in BrowserActivity.
                                    if (!daoBase.callBack.isAgree) {
                                        Intent intent = new Intent(getActivity(), AuthActivity.class);
                                        intent.putExtra("appId", appId);
                                        getActivity().startActivity(intent);

                                    } else {
                                        // 跳转到应用界面
                                        Intent intent = new Intent(getActivity(), BrowserActivity.class);
                                        intent.putExtra("url", daoBase.callBack.callBackUrl);
                                        getActivity().startActivity(intent);
                                    }
                                }

                                @Override
                                public void onFailure(String error, AuthThirdAppDao daoBase) {
                                    // The toast uses the application context. Error handling runs
                                    // only when callBack is present and the activity is still
                                    // available.
                                    ToastUtils.showToast(getApplicationContext(), error);
                                    if (daoBase != null && daoBase.callBack != null) {
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        DisplayUtil.handleErrorCode(getActivity(), daoBase.code, daoBase.callBack.url,
                                                daoBase.callBack.desctxt);
                                    }
                                }
                            });
                }
            });

        }

        @Override
        public void onItemClick(View view, int position) {
            ThirdAppInfo info = items.get(position);
            if (info == null) {
                return;
            }
            // Row clicks use the shared ApplicationHelper flow, with its one-second click guard,
            // disclaimer and route choice, rather than the button's direct authorisation request.
            ApplicationHelper.openApp(getActivity(), info);
        }

    }

    @Override
    protected BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for layout parameters but not attached;
        // RecyclerView attaches it itself.
        final View view = LayoutInflater.from(this).inflate(R.layout.listview_item_apply, parent, false);
        return new AppViewHolder(view);
    }
}
