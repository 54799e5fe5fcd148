/*
 * Third and last identity-verification step: the user picks a photo by camera or album, the string
 * the base camera activity returns is kept in imageUrl and shown in the image view, and the next
 * button sends that string to the wallet API. setupData puts the base class into hold-photo mode
 * with cropping off, and turns on compression when the ID-card step passed true in the
 * "choose_shanghai_api" extra. A confirm dialog guards the cancel text. A successful submission
 * sets the application's default wallet id and opens the main tab screen.
 */
package com.belveria.wallet.activity.authen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseApplication;
import com.belveria.wallet.Base.BaseCameraActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**实名认证第三步-上传持证照
 */
public class AuthenHoldActivity extends BaseCameraActivity {
    /**
     * Tapping it opens the camera/album chooser only while the base class's permissionGranted flag
     * is true.
     */
    private ImageView holdImageView;
    private TextView nextView;
    /**
     * Empty until a picture is picked; checkImageUploaded treats blank as missing, so "" is never
     * submitted.
     */
    private String imageUrl = "";//持证照

    private static final String TAG = "AuthenHoldActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authen_hold);
        setupViews();
        setupData();
        bindListeners();
        // startPush is also called from the image click whenever permissionGranted is false, so it
        // can run more than once per visit.
        startPush();
    }

    private void setupViews() {
        showBackButton(true);
        setTitleText(getString(R.string.id_authen));
        // The cancel text does not finish directly; it opens a confirm dialog whose onSkip
        // finishes this screen, while onCancel only calls the base callback and keeps the user
        // here.
        showCancelText(true, getString(R.string.cancel), new ValidationCallback() {
            @Override
            public void onCancel() {
                super.onCancel();
                DialogUtil.showConfirmDialog((Context) getActivity(), getString(R.string.gentle_hint),
                        getString(R.string.validating_whether_exit_when_authening),
                        getString(R.string.cancel), getString(R.string.exit), new ValidationCallback() {
                            @Override
                            public void onCancel() {
                                super.onCancel();
                            }

                            @Override
                            public void onSkip() {
                                super.onSkip();
                                finish();
                            }
                        });
            }
        });
        holdImageView = (ImageView) findViewById(R.id.holdIv);
        nextView = (TextView) findViewById(R.id.nextTv);
    }

    private void setupData() {
        // idAuthenHoldMode and the crop switch are base camera activity fields, set here before
        // any image can be picked.
        idAuthenHoldMode = true;
        this.setCropEnabled(false);
        //上一个页面选择了上海的api
        if (getIntent() != null && getIntent().getBooleanExtra("choose_shanghai_api", false)) {
            compressEnabled = true;
        }
    }

    private void bindListeners() {
        holdImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without permission the user gets a toast and startPush is tried again instead of
                // the chooser opening.
                if (permissionGranted) {
                    chooseImage();
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.give_captrue_and_storage_permission));
                    startPush();
                }
            }
        });
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank imageUrl stops here with a toast, so submitAuthen only ever sends a
                // non-blank value.
                if (checkImageUploaded()) {
                    submitAuthen();
                }
            }
        });
    }

    /**
     * 认证申请
     */
    private void submitAuthen() {
        // The loading dialog is hidden first in both callbacks, so every reply clears it.
        WalletApi walletApi = new WalletApi();
        showLoadingDialogWithText(getString(R.string.validating));
        walletApi.updateSeniorImg(new WalletApi.UpdateSeniorImgRequest(imageUrl),
                new ProtoBase.ResultCallback<BaseDao>() {
                    @Override
                    public void onSuccess(BaseDao data) {
                        hideLoadingDialog();
                        // A non-blank server message wins; otherwise the local success text is
                        // shown.
                        if (data != null && StringUtils.isNotBlank(data.msg)) {
                            ToastUtils.showToast(getActivity(), data.msg);
                        } else {
                            ToastUtils.showToast(getActivity(), getString(R.string.validation_success));
                        }
                        //跳到首页
                        BaseApplication.defaultWalletId = "2";
                        // defaultWalletId is set just before the main tab screen starts, so that
                        // screen sees "2"; this activity is not finished here.
                        startActivity(new Intent(getActivity(), TabMainActivity.class));

                    }

                    @Override
                    public void onFailure(String err, BaseDao data) {
                        hideLoadingDialog();
                        if (data != null && StringUtils.isNotBlank(data.msg)) {
                            ToastUtils.showToast(getActivity(), data.msg);
                        } else {
                            ToastUtils.showToast(getActivity(), getString(R.string.op_later));
                        }
                        // Error-code handling needs data and data.result because it reads
                        // result.url and result.desctxt; with either null only the toast appears.
                        if (data != null && data.result != null) {
                            DisplayUtil.handleErrorCode(getActivity(), data.code, data.result.url, data.result.desctxt);
                        }
                    }
                });
    }

    /**
     * 检测图片是否上传成功
     */
    private boolean checkImageUploaded() {
        if (StringUtils.isBlank(imageUrl)) {
            ToastUtils.showToast(getActivity(), getString(R.string.upload_id_card_first));
            return false;
        }
        return true;
    }

    private void chooseImage() {
        // onSkip opens source "0" and onStart opens source "1"; either way the returned string
        // goes to uploadPicture.
        DialogUtil.showSingleChoiceDialogReversed(this, getString(R.string.capture), getString(R.string.photo_albumn), -1,
                new ValidationCallback() {
                    @Override
                    public void onSkip() {
                        super.onSkip();
                        openImageSource("0", new ValidationCallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                super.onSuccess(data);
                                uploadPicture(data);
                            }
                        });
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        openImageSource("1", new ValidationCallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                super.onSuccess(data);
                                uploadPicture(data);
                            }
                        });
                    }
                });
    }

    /**
     * Only stores the string in imageUrl and loads it into holdImageView with Glide; nothing
     * reaches the server until submitAuthen.
     */
    private void uploadPicture(String url) {
        LogUtils.log(TAG, "  url——>" + url);
        imageUrl = url;
        com.bumptech.glide.Glide.with(getApplicationContext()).load(url).into(holdImageView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause under the same page name, so
        // both names must stay identical.
        MobclickAgent.onPageStart("实名认证第三步");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("实名认证第三步");
        MobclickAgent.onPause(this);
    }
}
