/*
 * Gson model for a notice record reply. result holds a wrapper whose own "list" key holds the
 * records, plus size, description text and a URL, so the records are reached as result.list.list.
 * Each record carries display text, badge strings, read and type flags, audit and disclaimer
 * fields, and app data such as icons, names, versions and download or jump links.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NoticeRecordListDao extends BaseErr {
    @SerializedName(value = "result")
    @Expose
    public NoticeRecordListResult result = new NoticeRecordListResult();

    public class NoticeRecordListResult {
        @SerializedName(value = "list")
        @Expose
        public NoticeRecordListTemp list;

        @SerializedName(value = "desctxt")
        @Expose
        public String desctxt;

        /**
         * Primitive int, so a missing key reads as zero.
         */
        @SerializedName(value = "size")
        @Expose
        public int size;

        @SerializedName(value = "url")
        @Expose
        public String url;
    }

    public class NoticeRecordListTemp {
        /**
         * Starts as an empty ArrayList when built by its constructor, so records assembled in Java
         * code need no null check before iteration.
         */
        @SerializedName(value = "list")
        @Expose
        public List<NoticeRecordInfo> list = new ArrayList<>();
    }

    /**
     * Extends BaseErr and implements Serializable, the same pairing the red-packet list items use.
     */
    public class NoticeRecordInfo extends BaseErr implements Serializable {
        @SerializedName(value = "recdId")
        @Expose
        public String recdId;

        @SerializedName(value = "title")
        @Expose
        public String title;

        @SerializedName(value = "content")
        @Expose
        public String content;

        /**
         * 弹出单次通知时使用
         */
        @SerializedName(value = "picture")
        @Expose
        public String picture;

        /**
         * （是spanned而非html）
         */
        @SerializedName(value = "destext")
        @Expose
        public String destext;

        @SerializedName(value = "details")
        @Expose
        public String details;

        /**
         * 文字角标
         */
        @SerializedName(value = "num")
        @Expose
        public String num;

        /**
         * 上传证明时使用
         */
        @SerializedName(value = "noticeType")
        @Expose
        public int noticeType;

        /**
         * Kept as an int rather than a boolean, so a missing key reads as zero.
         */
        @SerializedName(value = "isRead")
        @Expose
        public int isRead;

        /**
         * Times stay strings as sent; no date parsing happens in this model.
         */
        @SerializedName(value = "createTime")
        @Expose
        public String createTime;

        /**
         * 应用弹窗接口需要的数据
         */
        @SerializedName(value = "icon")
        @Expose
        public String icon;

        /**
         * Three separate icon strings exist, icon, appIcon and tipsIcon; each is read on its own
         * and stays null when its key is absent.
         */
        @SerializedName(value = "appIcon")
        @Expose
        public String appIcon;

        @SerializedName(value = "tipsIcon")
        @Expose
        public String tipsIcon;
        /**
         * 应用名称
         */
        @SerializedName(value = "appName")
        @Expose
        public String appName;

        @SerializedName(value = "appVersion")
        @Expose
        public String appVersion;

        /**
         * 基础包链接
         */
        @SerializedName(value = "downloadUrl")
        @Expose
        public String downloadUrl;

        @SerializedName(value = "callBackUrl")
        @Expose
        public String callBackUrl;

        /**
         * apk跳转包名
         */
        @SerializedName(value = "adrPackageName")
        @Expose
        public String adrPackageName;

        /**
         * IOS appID
         */
        @SerializedName(value = "appid")
        @Expose
        public String appid;

        @SerializedName(value = "appJumpUrl")
        @Expose
        public String appJumpUrl;

        /**
         * 文字角标
         */
        @SerializedName(value = "dcount")
        @Expose
        public String dcount;

        @SerializedName(value = "jumpUrl")
        @Expose
        public String jumpUrl;

        /**
         * pending,reject,approve
         */
        @SerializedName(value = "auditStatus")
        @Expose
        public String auditStatus;

        /**
         * 0 没有免责协议1(需要弹窗)
         */
        @SerializedName(value = "disclaimerType")
        @Expose
        public int disclaimerType;

        /**
         * 免责声明弹窗标题
         */
        @SerializedName(value = "disclaimerTitle")
        @Expose
        public String disclaimerTitle;

        /**
         * 免责声明弹窗内容
         */
        @SerializedName(value = "disclaimerText")
        @Expose
        public String disclaimerText;

        /**
         * 发送消息通知地址
         */
        @SerializedName(value = "notifyUrl")
        @Expose
        public String notifyUrl;

    }
}
