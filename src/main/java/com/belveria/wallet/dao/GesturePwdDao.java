/*
 * Gson model for a gesture-password reply: the JSON "result" object is read into the nested
 * entity, which holds error counts, wait and error times, the stored gesture value, a nickname, an
 * activity time and two message strings. The class holds only public fields and no logic, so any
 * lock-out or elapsed-time check has to be worked out from these raw values by the code that reads
 * them.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GesturePwdDao extends BaseErr {
    /**
     * Maps the JSON key "result"; it stays null when the reply has no such key, so check it before
     * reading any nested field.
     */
    @SerializedName(value = "result")
    @Expose
    public GesturePwdResultEntity result;

    /**
     * Non-static inner class; its long and int fields default to zero, so a missing key reads as
     * zero and cannot be told apart from a zero the server sent.
     */
    public class GesturePwdResultEntity implements Serializable {
        /**
         * 修改交易密码 或 使用交易密码 限制时间
         */
        @SerializedName(value = "ErrorWaitTime")
        @Expose
        public long ErrorWaitTime;
        /**
         * 最后一次交易密码错误的时间
         */
        @SerializedName(value = "lastGesturePwdErrTime")
        @Expose
        public long lastGesturePwdErrTime = 0;
        /**
         * 当前交易密码错误次数
         */
        @SerializedName(value = "curGesturePwdErrNum")
        @Expose
        public int curGesturePwdErrNum = 0;

        /**
         * 错误信息
         */
        @SerializedName(value = "desctxt")
        @Expose
        public String desctxt;

        /**
         * 跳转URL
         */
        @SerializedName(value = "url")
        @Expose
        public String url;

        /**
         * 登陆验证错误次数
         */
        @SerializedName(value = "errorCount")
        @Expose
        public int errorCount;

        /**
         * 手势密码
         */
        @SerializedName(value = "gesturePwd")
        @Expose
        public String gesturePwd;

        /**
         * 昵称
         */
        @SerializedName(value = "nickName")
        @Expose
        public String nickName;

        /**
         * 最后一次活Dong时间
         */
        @SerializedName(value = "lastActiveTime")
        @Expose
        public long lastActiveTime = 0;

        /**
         * 距离用户上FAN激huo所需要的时间
         */
        @SerializedName(value = "validateTimeSpace")
        @Expose
        public long validateTimeSpace;

        @SerializedName(value = "modifyErrorMsg")
        @Expose
        public String modifyErrorMsg;
        @SerializedName(value = "loginErrorMsg")
        @Expose
        public String loginErrorMsg;
    }
}
