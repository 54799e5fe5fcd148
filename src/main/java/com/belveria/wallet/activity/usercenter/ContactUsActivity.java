/*
 * Builds a contact page at runtime from channels fetched from the server, turning each channel
 * into a setting row appended to rootLayout. Setup is split across BaseActivity hooks: initData
 * sets the layout, initListeners finds the views and initViewModel starts the request. The fetch
 * callback then calls showConnectionList, which calls addConnectionItem for each entry. Tapping a
 * row copies its value to the clipboard, and for QQ entries it also tries to open a QQ chat.
 */
package com.belveria.wallet.activity.usercenter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.ConnectionInfoDao;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.widget.GeneralSettingItem;

import java.util.List;

/**
 * 联系我们的页面
 */
@Deprecated
public class ContactUsActivity extends BaseActivity {
    /*-----------常量区-----------*/
    private static final String qqNumber = "10000001";
    private static final String telegramGroupUrl = "https://chat.example/group01";
    private static final String telegramGroup02Url = "https://chat.example/group02";
    private static final String qqEmail = "10000001@mail.example";
    private static final String supportEmail = "support@mail.example";
    /*-----------常量区-----------*/

    private TextView titleTv;
    private GeneralSettingItem phoneItem, emailItem, wechatItem, qqItem, telegramItem;
    private LinearLayout rootLayout;

    @Override
    protected void initData() {
        super.initData();
        setContentView(R.layout.activity_contact_us);
        showBackButton(true);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // findViewById here needs the layout set in initData to be in place already.
        titleTv = (TextView) findViewById(R.id.tv_title);
        titleTv.setText(getString(R.string.contact_us));
        rootLayout = (LinearLayout) findViewById(R.id.rootView);
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        startPush();
    }

    /**
     * 发起网络获取，获取联系方式列表
     */
    private void startPush() {
        // Both callbacks hide the loading dialog, whichever way the request ends.
        showLoadingDialog();
        WalletApi api = new WalletApi();
        api.getConnectionInfo(new WalletApi.ConnectionInfoRequest(),
                new ProtoBase.ResultCallback<ConnectionInfoDao>() {
                    @Override
                    public void onSuccess(final ConnectionInfoDao resultData) {
                        hideLoadingDialog();
                        // Rows are added only when the response, its result and the list are all
                        // present. Otherwise the page stays empty with no message.
                        if (resultData != null && resultData.result != null && resultData.result.mapList != null) {
                            showConnectionList(resultData.result.mapList);
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg, ConnectionInfoDao resultData) {
                        hideLoadingDialog();

                        // A blank error message shows no toast, but error-code handling still runs
                        // when a result payload exists.
                        if (StringUtils.isNotBlank(errorMsg)) {
                            ToastUtils.showToast(getActivity(), errorMsg);
                        }
                        if (resultData != null && resultData.result != null)
                            DisplayUtil.handleErrorCode(getActivity(),
                                    resultData.code, resultData.result.url,
                                    resultData.result.desctxt);
                    }
                });
    }

    /**
     * 显示从服务端获取到的联系渠道，如果有多个就显示多个
     */
    private void showConnectionList(List<ConnectionInfoDao.ConnectionInfo> connectionList) {
        if (connectionList == null || connectionList.size() == 0) {
            return;
        }
        // Entries are added in list order, so the server's order becomes the on-screen order.
        for (int i = 0; i < connectionList.size(); i++) {
            addConnectionItem(connectionList.get(i));
        }
    }

    private void addConnectionItem(final ConnectionInfoDao.ConnectionInfo info) {
        // An entry missing its value, type name or icon is skipped silently, so a partial list
        // still renders.
        if (info == null || info.connection == null || info.connectTypeName == null ||
                info.icon == null) {
            return;
        }

        final GeneralSettingItem item = new GeneralSettingItem(getActivity());
        item.hideArrow();
        item.setRightHintWithColor(info.connection, R.color.FONT_BLUE);

        // Glide is given the application context, which ties the image load to the application
        // rather than to this screen's lifecycle.
        Glide.with(getApplicationContext()).load(info.icon).fitCenter().into(item.iconView);
        item.nameView.setText(info.connectTypeName);
        item.rightHintView.setText(info.connection);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any type name containing qq in any case takes the chat path first. The copy and
                // toast below then run for every entry, QQ entries included.
                if (StringUtils.isNotBlank(info.connectTypeName) &&
                        info.connectTypeName.toLowerCase().contains("qq")) {
                    ContactUsActivity.this.openQqChat(info);
                }
                AppUtils.copyToClipboard(ContactUsActivity.this, info.connection);
                ToastUtils.showShortToastOnUi(ContactUsActivity.this,
                        ContactUsActivity.this.getString(R.string.already_copy) + info.connectTypeName);
            }
        });
        // The null check covers a response that arrives after onDestroy has cleared rootLayout.
        if (rootLayout != null) rootLayout.addView(item);
    }

    private void openQqChat(final ConnectionInfoDao.ConnectionInfo info) {
        AppUtils.copyToClipboard(getApplicationContext(), info.connection);
        ToastUtils.showShortToastOnUi(getActivity(),
                getString(R.string.already_copy) + info.connectTypeName);
        // Without QQ installed, only the copy happens; with it installed, the connection value is
        // used as the chat uin. Starting the intent is wrapped because no app may handle the
        // scheme, and any failure is only printed.
        if (AppUtils.isQqInstalled(getApplicationContext())) {
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + info.connection;
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the rows and drops the reference before super.onDestroy; the null guard in
        // addConnectionItem relies on this.
        if (rootLayout != null) {
            rootLayout.removeAllViews();
            rootLayout = null;
        }
        super.onDestroy();
    }

}
