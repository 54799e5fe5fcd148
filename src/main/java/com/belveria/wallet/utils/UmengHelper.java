/*
 * Sets up push handling with the Umeng SDK and moves values between push payloads, the in-memory
 * device token and the server. register installs a message handler that refreshes the unread
 * notice count, a click handler that marks the clicked notice read, and a registration callback
 * that stores the token, then registers vendor push channels. uploadDeviceTokenIfNeeded does
 * nothing until a token has been stored; after that it compares the token with the saved one and
 * calls uploadDeviceToken, whose success callback saves it. The three resolve methods pull one
 * non-blank string out of a map taken from an Intent's JSON body or from a message.
 */
package com.belveria.wallet.utils;

import android.content.Context;
import android.content.Intent;

import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.local.UmengData;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.proto.notice.NoticeHelper;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

/**
 * Keeps the push device token in memory. The last value the server accepted is stored in SpUtil
 * under "device_token", so an upload only happens when the token is new, has changed or a forced
 * update is asked for.
 */
public class UmengHelper {

    private static final String TAG = "UmengHelper";
    /**
     * Starts as "", so the token is blank rather than null until setDeviceToken is called.
     */
    private static String deviceToken = "";

    /**
     * 注册UMENG方法以及其他广播渠道的注册
     */
    public static void register(Context context) {
        LogUtils.log(TAG, "registerUmengPush");

        PushAgent mPushAgent = PushAgent.getInstance(context);

        // 注册推送消息的回调
        UmengMessageHandler messageHandler = new UmengMessageHandler() {

            /**
             * 处理推送消息
             */
            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                // Set before calling super so that the base handler sees the changed message.
                msg.screen_on = true;
                super.dealWithNotificationMessage(context, msg);
                LogUtils.log(TAG, "dealWithNotificationMessage");
                LogUtils.log(TAG, "handleMessage 消息来了");
                // Every notification that reaches this handler refreshes the unread notice count.
                NoticeHelper.updateUnreadNoticeNum(context);
                LogUtils.log(TAG, new com.google.gson.Gson().toJson(msg));
            }

        };
        mPushAgent.setMessageHandler(messageHandler);
        // 设置通知点击回调
        UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler() {

            /**
             * 处理跳转逻辑
             */
            @Override
            public void openActivity(Context context, UMessage msg) {
                LogUtils.log(TAG, "openActivity");
                // Copies the title into extra under "title" only when the title is non-blank and
                // extra lacks that key, so an existing "title" is never overwritten; this runs
                // before super so the base handler gets the updated map.
                if (msg != null && StringUtils.isNotBlank(msg.title) && msg.extra != null) {
                    if (!msg.extra.containsKey("title")) {
                        msg.extra.put("title", msg.title);
                        LogUtils.log(TAG, "设置title成功——>" + msg.title);
                    }
                }
                super.openActivity(context, msg);
                LogUtils.log(TAG, "setNotificationClickHandler");
                LogUtils.log(TAG, new com.google.gson.Gson().toJson(msg));

                // resolveMapValue returns "" when extra is null or holds no non-blank value, so
                // both mark calls receive a non-null id.
                String noticeInfoId = resolveMapValue(msg.extra, "noticeInfoId");
                NoticeHelper.markSystemNoticesRead(context, noticeInfoId);

                String msgId = resolveMapValue(msg.extra, "msgId");
                NoticeHelper.markPersonNoticesRead(msgId);

            }

            @Override
            public void handleMessage(Context context, UMessage msg) {
                super.handleMessage(context, msg);
            }

        };
        mPushAgent.setNotificationClickHandler(clickHandler);

        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String registerId) {
                LogUtils.log(TAG, "registerUmengPush onSuccess");
                LogUtils.log(TAG, "deviceToken——>" + registerId);
                // Only a non-blank id replaces the held token, so a blank result keeps any earlier
                // token.
                if (StringUtils.isNotBlank(registerId)) {
                    setDeviceToken(registerId);
                }
            }

            @Override
            public void onFailure(String registerId, String error) {
                // Failure only logs; the held token stays as it was, so nothing new is uploaded
                // from this attempt.
                LogUtils.log(TAG, "registerUmengPush onFailure");
                LogUtils.log(TAG, registerId + " " + error);
            }
        });

        //小米通道
        MiPushRegistar.register(context, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        //华为通道
        HuaWeiRegister.register(context);
        //魅族通道
        MeizuRegister.register(context, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");
    }

    /**
     * 上传UmengDeviceToken的代理方法
     */
    public static void uploadDeviceTokenIfNeeded(Context context,
                                                 boolean isForceUpdate) {
        LogUtils.log(TAG, "judgeNeedUploadDeviceTokenAndOp");

        String currentDeviceToken = getDeviceToken();
        // Nothing is uploaded until registration has supplied a non-blank token.
        if (StringUtils.isBlank(currentDeviceToken)) {
            LogUtils.log(TAG, "deviceToken=null");
            return;
        }

        String localDeviceToken = SpUtil.getString(context, "device_token", "");
        LogUtils.log(TAG, "本地的DeviceToken——>" + localDeviceToken + "  " + "获取的DeviceToken——>" + currentDeviceToken);

        // The current token is non-blank at this point, so the last clause is true exactly when
        // isForceUpdate is set, and a blank saved token already counts as different. Example: with
        // saved abc and current abc, an upload happens only when forced; with saved abc and
        // current xyz, it always happens.
        if (StringUtils.isBlank(localDeviceToken) || !currentDeviceToken.equals(localDeviceToken) || (StringUtils.isNotBlank(currentDeviceToken) && isForceUpdate)) {
            LogUtils.log(TAG, "需要更新本地及服务端的deviceToken值");
            uploadDeviceToken(context, currentDeviceToken);
        }
    }

    /**
     * 上传UmengDeviceToken
     */
    private static void uploadDeviceToken(final Context context, final String token) {

        new WalletApi().fillDeviceToken(new WalletApi.FillDeviceTokenRequest(token),
                new ProtoBase.ResultCallback<BaseDao>() {

                    @Override
                    public void onSuccess(BaseDao resultBean) {
                        LogUtils.log(TAG, "上传成功");
                        // The token is saved only after the server accepts it; after a failure the
                        // saved value still differs, so the next uploadDeviceTokenIfNeeded call
                        // tries again.
                        SpUtil.saveString(context, "device_token", token);
                    }

                    @Override
                    public void onFailure(final String msg, final BaseDao resultBean) {
                        LogUtils.log(TAG, "上传失败");
                    }

                });
    }

    /**
     * Parses the Intent's "body" extra with Gson and returns the non-blank value for targetKey from
     * its extra map. Every failure path returns "", never null.
     */
    public static String resolveExtraValue(Intent intent, String targetKey) {
        LogUtils.log(TAG, "resolveTargetKey——>" + targetKey);

        if (intent == null) {
            LogUtils.log(TAG, "intent=null，进行返回");
            return "";
        }

        String body = intent.getStringExtra("body");
        LogUtils.log(TAG, "接收到的内容——>" + body);

        if (StringUtils.isBlank(body) || StringUtils.isBlank(targetKey)) {
            return "";
        }

        UmengData umengData = null;
        try {
            // A body that Gson cannot parse into UmengData is printed and leaves umengData null,
            // which falls through to "".
            umengData = new com.google.gson.Gson().fromJson(body, UmengData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (umengData == null || umengData.extra == null) {
            return "";
        }

        // Map keys are unique, so at most one entry matches, and a match with a blank value ends
        // in "". Example: extra {"msgId":"42"} with targetKey msgId gives 42, while {"msgId":" "}
        // gives "".
        for (Map.Entry<String, String> entry : umengData.extra.entrySet()) {
            if (entry == null || !StringUtils.isNotBlank(entry.getKey()) || !targetKey.equals(entry.getKey())) {
                continue;
            }
            if (StringUtils.isNotBlank(entry.getValue())) {
                return entry.getValue();
            }
        }

        return "";
    }

    /**
     * Follows the same steps as resolveExtraValue but reads the map returned by getBody() instead
     * of the extra field; any null or blank step gives "".
     */
    public static String resolveBodyValue(Intent intent, String targetKey) {
        LogUtils.log(TAG, "resolveBodyTargetKey");

        if (intent == null) {
            return "";
        }

        String body = intent.getStringExtra("body");
        LogUtils.log(TAG, "接收到的内容——>" + body);

        if (StringUtils.isBlank(body) || StringUtils.isBlank(targetKey)) {
            return "";
        }

        UmengData umengData = null;
        try {
            umengData = new com.google.gson.Gson().fromJson(body, UmengData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (umengData == null || umengData.getBody() == null) {
            return "";
        }

        for (Map.Entry<String, String> entry : umengData.getBody().entrySet()) {
            if (entry == null || !StringUtils.isNotBlank(entry.getKey()) || !targetKey.equals(entry.getKey())) {
                continue;
            }
            if (StringUtils.isNotBlank(entry.getValue())) {
                return entry.getValue();
            }
        }

        return "";
    }

    public static String resolveMapValue(Map<String, String> targetMap,
                                         String targetKey) {
        LogUtils.log(TAG, "resolveTargetKey");
        // A null map gives ""; targetKey must not be null whenever the map holds a non-blank key,
        // because equals is called on it for each such key.
        if (targetMap == null) {
            return "";
        }

        for (Map.Entry<String, String> entry : targetMap.entrySet()) {
            if (entry == null || !StringUtils.isNotBlank(entry.getKey()) || !targetKey.equals(entry.getKey())) {
                continue;
            }
            if (StringUtils.isNotBlank(entry.getValue())) {
                return entry.getValue();
            }
        }

        return "";
    }

    public static String getDeviceToken() {
        return deviceToken;
    }

    public static void setDeviceToken(String deviceToken) {
        // Public, so code outside registration can also replace the token;
        // uploadDeviceTokenIfNeeded reads whatever value was set last.
        UmengHelper.deviceToken = deviceToken;
    }

}
