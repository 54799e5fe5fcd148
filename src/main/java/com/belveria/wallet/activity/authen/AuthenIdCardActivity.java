/*
 * Second identity-verification step: the user picks a front and a back ID-card photo, each shown
 * in its own image view with its string kept in frontUrl or backUrl, and the next button sends
 * both to the wallet API's card check. On creation two pings run in parallel; a success records
 * which server answered in serverType, and only the HTTPS ping also turns on compressEnabled.
 * After a successful check, compressEnabled is passed to the hold-photo step as the
 * "choose_shanghai_api" extra, which is how that step inherits the compression setting.
 */
package com.belveria.wallet.activity.authen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseCameraActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.proto.CommonProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 实名认证第二步-上传身份证照
 */
public class AuthenIdCardActivity extends BaseCameraActivity {
    private ImageView frontImageView;
    private ImageView backImageView;
    private TextView nextView;
    /**
     * Stays "" until the front photo is picked; checkImagesUploaded rejects a blank value.
     */
    private String frontUrl = "";
    /**
     * Stays "" until the back photo is picked; checkImagesUploaded rejects a blank value.
     */
    private String backUrl = "";
    /**
     * Starts at SERVER_NONE and changes only on a ping success; if both pings succeed it holds
     * whichever callback ran last.
     */
    private int serverType = SERVER_NONE;

    public static final int SERVER_NONE = 0;//服务器无响应
    public static final int SERVER_JAPAN = 1;//日本服务器
    public static final int SERVER_SHANGHAI = 2;//上海服务器

    /**
     * These tags are public static and not final; showImage compares only against frontTag and
     * treats any other value as the back photo.
     */
    public static int frontTag = 0;//正面标识
    public static int backTag = 1;//反面标识

    private static final String TAG = "AuthenIdCardActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authen_id_card);
        setupViews();
        bindListeners();
        // The pings choose the upload route before a picture is taken.
        requestServers();
        // startPush runs again from either image click whenever permissionGranted is still false.
        startPush();
    }

    private void setupViews() {
        showBackButton(true);
        setTitleText(getString(R.string.id_authen));
        // As in the other steps, the cancel text opens a confirm dialog; only its onSkip finishes
        // the screen.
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
        frontImageView = (ImageView) findViewById(R.id.frontIv);
        backImageView = (ImageView) findViewById(R.id.backgroundIv);
        nextView = (TextView) findViewById(R.id.nextTv);
    }

    /**
     * Both requests are sent without waiting, so their callbacks can arrive in either order and
     * even after photos are picked; failures are ignored and leave serverType and compressEnabled
     * unchanged.
     */
    private void requestServers() {
        //请求日本服务器
        CommonProto commonProto = new CommonProto();
        commonProto.pingHttp(new CommonProto.PingHttpRequest(), new ProtoBase.ResultCallback<BaseDao>() {
            @Override
            public void onSuccess(BaseDao data) {
                LogUtils.log(TAG, "日本的服务器响应了");
                serverType = SERVER_JAPAN;
            }

            @Override
            public void onFailure(String err, BaseDao data) {

            }
        });

        //请求上海服务器
        new CommonProto().pingHttps(new CommonProto.PingHttpsRequest(), new ProtoBase.ResultCallback<BaseDao>() {
            @Override
            public void onSuccess(BaseDao data) {
                LogUtils.log(TAG, "上海的服务器响应了");
                serverType = SERVER_SHANGHAI;
                // compressEnabled belongs to the base class; once true it is not cleared here, and
                // submitIdCard forwards it to the next step.
                compressEnabled = true;
            }

            @Override
            public void onFailure(String err, BaseDao data) {
            }
        });
    }

    private void bindListeners() {
        frontImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The side tag given here is carried through chooseImage to showImage, which
                // decides which field and view are filled.
                if (permissionGranted) {
                    chooseImage(frontTag);
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.give_captrue_and_storage_permission));
                    startPush();
                }
            }
        });
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (permissionGranted) {
                    chooseImage(backTag);
                } else {
                    ToastUtils.showToast(getActivity(), getString(R.string.give_captrue_and_storage_permission));
                    startPush();
                }
            }
        });
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The front is checked first, so with both photos missing only the front-side
                // toast appears.
                if (checkImagesUploaded()) {
                    submitIdCard();
                }
            }
        });
    }

    /**
     * 提交身份证照进行验证
     */
    private void submitIdCard() {
        WalletApi walletApi = new WalletApi();
        showLoadingDialogWithText(getString(R.string.validating));
        // Both strings are sent in one request, front first and back second.
        walletApi.checkCardImg(new WalletApi.CheckCardImgRequest(frontUrl, backUrl),
                new ProtoBase.ResultCallback<BaseDao>() {
                    @Override
                    public void onSuccess(BaseDao data) {
                        hideLoadingDialog();
                        if (data != null && StringUtils.isNotBlank(data.msg)) {
                            ToastUtils.showToast(getActivity(), data.msg);
                        } else {
                            ToastUtils.showToast(getActivity(), getString(R.string.validation_success));
                        }

                        // The extra is read when the check succeeds, so an HTTPS ping reply
                        // arriving only after that point is not passed on.
                        startActivity(new Intent(getActivity(), AuthenHoldActivity.class)
                                .putExtra("choose_shanghai_api", compressEnabled));

                    }

                    @Override
                    public void onFailure(String err, BaseDao data) {
                        hideLoadingDialog();
                        if (data != null && StringUtils.isNotBlank(data.msg)) {
                            ToastUtils.showToast(getActivity(), data.msg);
                        } else {
                            ToastUtils.showToast(getActivity(), getString(R.string.op_later));
                        }
                        // Error-code handling needs data.result because it reads url and desctxt
                        // from it.
                        if (data != null && data.result != null) {
                            DisplayUtil.handleErrorCode(getActivity(), data.code, data.result.url, data.result.desctxt);
                        }
                    }
                });
    }


    /**
     * 检测图片是否上传成功
     */
    private boolean checkImagesUploaded() {
        if (StringUtils.isBlank(frontUrl)) {
            ToastUtils.showToast(getActivity(), getString(R.string.upload_front_id_card));
            return false;
        } else if (StringUtils.isBlank(backUrl)) {
            ToastUtils.showToast(getActivity(), getString(R.string.upload_back_id_card));
            return false;
        }
        return true;
    }

    /**
     * imageTag is final so the nested callbacks can capture it; the tag chosen at the click
     * reaches showImage unchanged.
     */
    private void chooseImage(final int imageTag) {
        DialogUtil.showSingleChoiceDialogReversed(this, getString(R.string.capture), getString(R.string.photo_albumn), -1,
                new ValidationCallback() {
                    @Override
                    public void onSkip() {
                        super.onSkip();
                        // onSkip opens source "0" and onStart source "1"; both hand the returned
                        // string to showImage.
                        openImageSource("0", new ValidationCallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                super.onSuccess(data);
                                showImage(imageTag, data);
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
                                showImage(imageTag, data);
                            }
                        });
                    }
                });
    }

    /**
     * Picking again for the same side overwrites that side's string and image, so the last pick is
     * what gets submitted.
     */
    private void showImage(int opTag, String url) {
        LogUtils.log(TAG, "opTag——>" + opTag + "  url——>" + url);
        if (opTag == frontTag) {
            frontUrl = url;
            com.bumptech.glide.Glide.with(getApplicationContext()).load(url).into(frontImageView);
        } else {
            backUrl = url;
            com.bumptech.glide.Glide.with(getApplicationContext()).load(url).into(backImageView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause under the same page name.
        MobclickAgent.onPageStart("实名认证第二步");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("实名认证第二步");
        MobclickAgent.onPause(this);
    }
}
