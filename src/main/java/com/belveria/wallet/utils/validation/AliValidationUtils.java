/*
 * Runs a human-verification step through the Alibaba verification SDK and then confirms the
 * outcome with the app's own server. The constructor stores two callbacks and initialises the SDK.
 * startValidation opens the SDK's verify screen. When that screen reports result code 1 with a
 * session ID, verifyWithServer sends the ID in a CommonProto.checkRisk request. The server's
 * answer reaches resultCallback through onSuccess or onFailure. An SDK failure (code 0) goes
 * straight to onFailure, and backing out of the screen calls uiCallback.onCancel.
 */
package com.belveria.wallet.utils.validation;

import android.content.Context;

import com.alibaba.verificationsdk.ui.IActivityCallback;
import com.alibaba.verificationsdk.ui.VerifyActivity;
import com.alibaba.verificationsdk.ui.VerifyType;
import com.alibaba.wireless.security.jaq.JAQException;
import com.alibaba.wireless.security.jaq.SecurityInit;
import com.alibaba.wireless.security.jaq.SecurityVerification;
import com.belveria.wallet.dao.AliCheckResultDao;
import com.belveria.wallet.proto.CommonProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.google.gson.Gson;

import java.util.Map;

/**
 * 阿里验证
 **/
public class AliValidationUtils {

    private static final String logTag = "AliValidationUtil";

    /**
     * 阿里云安全验证
     */
    private SecurityVerification securityVerification = null;

    /**
     * 回调方法
     */
    private ProtoBase.ResultCallback<AliCheckResultDao> resultCallback;

    /**
     * Raw-typed. Only onCancel is called on it here; every other outcome goes through
     * resultCallback.
     */
    private ValidationCallback uiCallback;


    public AliValidationUtils(Context context, ProtoBase.ResultCallback<AliCheckResultDao> resultCallback,
                              ValidationCallback uiCallback) {
        try {
            this.resultCallback = resultCallback;
            this.uiCallback = uiCallback;
            // The init result is only logged. A JAQException from initialisation or from creating
            // SecurityVerification is caught and printed, which leaves the callbacks set but
            // securityVerification possibly null.
            int initResult = SecurityInit.Initialize(context);
            LogUtils.i(AliValidationUtils.logTag, "" + initResult);
            securityVerification = new SecurityVerification(context);
        } catch (JAQException e) {
            e.printStackTrace();
        }
    }


    /**
     * 开始验证
     */
    public void startValidation(Context context) {
        // Passes an empty wToken, which verifyWithServer later forwards as staticResultKey into
        // the third argument of CheckRiskRequest.
        launchVerifyUi(context, "");
    }


    /**
     * 弹出阿里验证窗口
     */
    private void launchVerifyUi(final Context context, final String wToken) {
        // The null argument and the literal string are passed exactly as given. The callback below
        // runs when the user backs out of the screen or the SDK reports a result.
        VerifyActivity.startSimpleVerifyUI(context, VerifyType.NOCAPTCHA, "0335", null,
                new IActivityCallback() {

                    @Override
                    public void onNotifyBackPressed() {
                        LogUtils.d(AliValidationUtils.logTag, "用户手动取消了验证界面");
                        // uiCallback is not checked for null, so a caller must pass one if the
                        // user can back out.
                        uiCallback.onCancel();
                    }

                    @Override
                    public void onResult(int resultCode, Map<String, String> extra) {
                        // Only codes 0 and 1 are handled; for any other code neither callback is
                        // called.
                        switch (resultCode) {

                            // 验证结果码 0 失败
                            case 0:
                                // errorCode and errorMsg from the SDK are only logged. The failure
                                // passed on carries an empty message and no report.
                                if (StringUtils.isNotBlank(extra.get("errorCode"))) {
                                    LogUtils.d(AliValidationUtils.logTag, extra.get("errorCode"));
                                }
                                if (StringUtils.isNotBlank(extra.get("errorMsg"))) {
                                    LogUtils.d(AliValidationUtils.logTag, extra.get("errorMsg"));
                                }
                                // 验证失败
                                resultCallback.onFailure("", null);
                                break;

                            // 返回的sessionID，此sessionId用来向服务器请求验证结果
                            case 1:
                                // A missing or blank sessionID ends the flow without calling any
                                // callback. Otherwise the ID goes to the server, which gives the
                                // final verdict.
                                if (StringUtils.isNotBlank(extra.get("sessionID"))) {
                                    LogUtils.d(AliValidationUtils.logTag, extra.get("sessionID"));
                                    // 从自己的服务器请求验证结果
                                    verifyWithServer(wToken, extra.get("sessionID"), context);
                                }
                                break;

                            default:
                                break;
                        }
                    }

                });
    }


    /**
     * 通过服务器验证阿里安全校验
     */
    private void verifyWithServer(String staticResultKey, final String sessionId, Context context) {
        // Guards direct calls only; when called from onResult, the session ID has already been
        // checked as non-blank.
        if (sessionId == null) {
            return;
        }
        LogUtils.d(AliValidationUtils.logTag, "sesionId" + "——>" + sessionId);
        LogUtils.d(AliValidationUtils.logTag, "" + staticResultKey);
        // 调用自己的服务器阿里云服务端验证接口，判断阿里云验证是否通过
        CommonProto commonProto = new CommonProto();
        // The request sends the session ID first and wToken third, with the other two fields
        // empty. A new anonymous callback logs the answer and then forwards it to resultCallback.
        commonProto.checkRisk(new CommonProto.CheckRiskRequest(sessionId, "", staticResultKey, ""), new ProtoBase.ResultCallback<AliCheckResultDao>() {
            @Override
            public void onSuccess(AliCheckResultDao response) {
                LogUtils.d(AliValidationUtils.logTag, "服务器进行阿里验证成功");
                LogUtils.d(AliValidationUtils.logTag, new Gson().toJson(response));
                // Success comes from the server's answer, not from the SDK's result code alone.
                resultCallback.onSuccess(response);
            }

            @Override
            public void onFailure(String errorMsg, AliCheckResultDao report) {
                LogUtils.d(AliValidationUtils.logTag, "服务器进行阿里验证失败" + new Gson().toJson(report));
                // Server failures are passed on with their message and report unchanged.
                resultCallback.onFailure(errorMsg, report);
            }
        });
    }
}
