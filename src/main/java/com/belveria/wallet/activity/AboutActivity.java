/*
 * Shows the about screen with the app name and version, lets the user check for a newer release,
 * and opens the disclaimer page. A tap on the version row, or a launch with the
 * need_ask_new_version_auto extra, runs checkNewVersion. That method stores the download URL and
 * version in fields and shows a redirect dialog. Its callback leads to startPush, which checks the
 * storage permission and either starts AppAutoUpdater at once or requests the permission,
 * finishing the work in onRequestPermissionsResult. fetchH5Info runs at startup, and again on a
 * tap while no disclaimer URL is cached, to fill h5Info for the protocol link.
 */
package com.belveria.wallet.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.H5InfoBean;
import com.belveria.wallet.dao.H5InfoDao;
import com.belveria.wallet.dao.NewVersionDao;
import com.belveria.wallet.proto.CommonProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.download.AppAutoUpdater;
import com.belveria.wallet.widget.GeneralSettingItem;

import java.net.HttpURLConnection;

public class AboutActivity extends BaseActivity {
    private static final String TAG8 = "AboutActivity";
    /**
     * Request code used by both requestPermissions calls and matched in
     * onRequestPermissionsResult; results that arrive with any other code are ignored there.
     */
    private static final int permissionRequestCode = 1;

    private TextView versionTitle;
    private GeneralSettingItem versionSettingItem;
    private ImageView iconImage;
    private TextView titleTv;
    /**
     * Both fields are filled only by a successful update check and read when the update starts, so
     * the update always uses the values of the last check; both are empty until one succeeds.
     */
    private String downloadUrl = "";
    private String newestVersion = "";
    /**
     * Stays null until fetchH5Info gets a response with code 200 and a non-null data object; the
     * protocol tap reads it.
     */
    private H5InfoBean h5Info = null;
    private TextView protocolTv;

    @Override
    protected void initData() {
        super.initData();
        // The views that initListeners looks up all come from this layout.
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        titleTv = findViewById(R.id.tv_title);
        protocolTv = findViewById(R.id.protocalTv);
        titleTv.setText(R.string.about_justtoken);
        showBackButton(true);
        versionTitle = findViewById(R.id.versionTitleTv);
        versionSettingItem = findViewById(R.id.versionGsi);
        versionSettingItem.hideIcon();
        // Name and version are joined with no separator, e.g. app name plus "1.2.0" gives one run
        // of text.
        versionTitle.setText(getString(R.string.app_name) + AppUtils.getVersionName(getApplicationContext()));
        iconImage = findViewById(R.id.iconIv);
        versionSettingItem.setDividerAndNameColor(R.color.bg_eusc_bcak, R.color.color_font_black_grey);
        setListeners();
    }

    private void setListeners() {
        versionSettingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkNewVersion();
            }
        });
        protocolTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the disclaimer URL is not loaded, a tap only starts another fetch and
                // opens nothing; a later tap, after the fetch succeeds, opens the browser.
                if ((h5Info == null) || TextUtils.isEmpty(h5Info.disclaimerUrl)) {
                    fetchH5Info();
                } else {
                    String h5SettleRecord = h5Info.disclaimerUrl;
                    startActivity(new Intent(AboutActivity.this, BrowserActivity.class)
                            .putExtra("title", getString(R.string.no_duty_statement))
                            .putExtra("url", h5SettleRecord)
                            .putExtra("finish_current_page", true));
                }
            }
        });
        iconImage.setOnClickListener(view -> onIconClick(view));
    }

    private void onIconClick(View view) {
        // The icon tap only forwards the activity to DialogUtil.checkRapidClick; this class does
        // nothing more with it.
        DialogUtil.checkRapidClick(getActivity());
    }

    @Override
    protected void initViewModel() {
        super.initViewModel();
        // The update check runs automatically only when the launching intent carries
        // need_ask_new_version_auto=true, while fetchH5Info runs on every start.
        if (getIntent() != null) {
            boolean mustAskAutoUpdate = getIntent().getBooleanExtra("need_ask_new_version_auto", false);
            if (mustAskAutoUpdate) {
                checkNewVersion();
            }
        }
        fetchH5Info();
    }

    private void checkNewVersion() {
        // Both callbacks hide this dialog, including the silent return on a null result, so it
        // cannot stay on screen after a response.
        showLoadingDialog();
        CommonProto commonProto = new CommonProto();
        CommonProto.LastVersionRequest lastVersionRequest = new CommonProto.LastVersionRequest();
        commonProto.getLastVersion(lastVersionRequest, new ProtoBase.ResultCallback<NewVersionDao>() {
            @Override
            public void onSuccess(NewVersionDao result) {
                LogUtils.errorWithLabel(TAG8, "getNewestVersion onSuccess " + new com.google.gson.Gson().toJson(result));
                hideLoadingDialog();
                if (result == null || result.result == null) {
                    return;
                }
                //需要进行版本更新
                if (StringUtils.isNotBlank(result.result.newVersion.update)
                        && "1".equals(result.result.newVersion.update)
                        && StringUtils.isNotBlank(result.result.newVersion.url)) {
                    LogUtils.errorWithLabel(TAG8, "进入了更新接口回调");
                    // The "-1" fallback applies only to the dialog text; the newestVersion field
                    // below keeps the raw value, which may be blank.
                    String newVersionName = StringUtils.isNotBlank(result.result.newVersion.newestVersion) ?
                            result.result.newVersion.newestVersion : "-1";
                    String desctxt = StringUtils.isNotBlank(result.result.newVersion.desctxt) ?
                            result.result.newVersion.desctxt : "有新版本更新";
                    downloadUrl = result.result.newVersion.url;
                    newestVersion = result.result.newVersion.newestVersion;
                    DialogUtil.showRedirectDialog(getActivity(),
                            newVersionName,
                            result.result.newVersion.url,
                            desctxt,
                            getString(R.string.upgrade_right_now),
                            getString(R.string.cancel),
                            new ValidationCallback() {
                                // The update flow is started from this callback's onCancel hook,
                                // and startPush checks storage permission before any download.
                                @Override
                                public void onCancel() {
                                    super.onCancel();
                                    startPush();
                                }
                            });
                } else if (StringUtils.isNotBlank(result.result.newVersion.update)
                        && "0".equals(result.result.newVersion.update)) {
                    // The server message wins when present; otherwise a fixed up-to-date text is
                    // shown.
                    String msg = StringUtils.isNotBlank(result.msg) ? result.msg : "当前已经是最新版本";
                    ToastUtils.showToast(getActivity(), msg);
                }
            }

            @Override
            public void onFailure(String msg, NewVersionDao data) {
                hideLoadingDialog();
                // The failure message is always toasted; the error-code handling runs only if the
                // response body carries a result.
                ToastUtils.showToast(getActivity(), msg);
                //处理错误码
                if (data != null && data.result != null) {
                    DisplayUtil.handleErrorCode(getActivity(), data.code, data.result.url, data.result.desctxt);
                }
            }
        });
    }

    /**
     * 获取存储权限，根据权限活动情况，决定是否启动更新
     */
    public void startPush() {
        // There are three outcomes: permission already granted starts the update now; an earlier
        // denial shows an explanation dialog first; otherwise the system prompt is requested
        // directly.
        LogUtils.errorWithLabel(TAG8, "askPermission");
        // 检查该权限是否已经获取
        int i = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 权限是否已经 授权 GRANTED---授权 DINIED---拒绝
        if (i != PackageManager.PERMISSION_GRANTED) {
            LogUtils.errorWithLabel(TAG8, "askPermission——>未有该权限");
            // 如果没有授予该权限，就去提示用户请求
            //用户曾被拒绝请求权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                LogUtils.errorWithLabel(TAG8, "askPermission——>未有该权限是因为之前用户拒绝了该权限");
                DialogUtil.showConfirmDialog((Context) AboutActivity.this,
                        "权限申请提示",
                        "批准存储权限后才能对现有App进行升级",
                        "批准并升级",
                        "取消",
                        new ValidationCallback() {
                            @Override
                            public void onCancel() {
                                super.onCancel();
                                ActivityCompat.requestPermissions(getActivity(),
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                            }
                        });
            } else {
                //第一次请求权限，或者用户选择了“不在提示”
                LogUtils.errorWithLabel(TAG8, "askPermission——>之前未申请过该权限");
                // The answer arrives in onRequestPermissionsResult with permissionRequestCode,
                // which then starts the update.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        } else {
            LogUtils.errorWithLabel(TAG8, "askPermission——>已有该权限");
            // The update uses the URL and version saved by the last checkNewVersion success.
            AppAutoUpdater appAutoUpdater = new AppAutoUpdater(AboutActivity.this);
            appAutoUpdater.startUpdate(downloadUrl, newestVersion);
        }
    }

    @Override
    public void onRequestPermissionsResult(int permssionRequestCode,
                                           String[] permissions,
                                           int[] results) {
        super.onRequestPermissionsResult(permssionRequestCode, permissions, results);
        LogUtils.errorWithLabel(TAG8, "onRequestPermissionsResult");
        switch (permssionRequestCode) {
            case permissionRequestCode:
                // Only one permission is requested, so a grant starts at most one update; an empty
                // array from an interrupted request starts nothing, and a denial only logs.
                for (int i = 0; i < permissions.length; i++) {
                    if (results[i] == PackageManager.PERMISSION_GRANTED) {
                        LogUtils.errorWithLabel(TAG8, "onRequestPermissionsResult——>获取权限成功");
                        AppAutoUpdater appAutoUpdater = new AppAutoUpdater(AboutActivity.this);
                        appAutoUpdater.startUpdate(downloadUrl, newestVersion);
                    } else {
                        LogUtils.errorWithLabel(TAG8, "onRequestPermissionsResult——>获取权限成功");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取跳转协议的url
     */
    private void fetchH5Info() {
        // Failures and non-200 codes leave h5Info unchanged, so an earlier value is kept and a
        // missing one is fetched again on the next protocol tap.
        WalletApi walletApi = new WalletApi();
        WalletApi.UserInfoRequest intrustInfoRequest = new WalletApi.UserInfoRequest();
        walletApi.getH5Info(intrustInfoRequest, new ProtoBase.ResultCallback<H5InfoDao>() {
            @Override
            public void onSuccess(H5InfoDao result) {
                if (result == null || (result.code != HttpURLConnection.HTTP_OK)
                        || result.result == null || result.result.data == null) {
                    return;
                }
                //记录拿到的跳转链接
                h5Info = result.result.data;
            }

            @Override
            public void onFailure(String msg, H5InfoDao data) {
            }
        });
    }

}
