/*
 * Describes one third-party app entry: name, description, version, icons, disclaimer, app id,
 * notify, callback, jump and download URLs, and a package name. Gson fills it from JSON, and it
 * can be stored through LitePal. It implements PageContent, so it can be used wherever that type
 * is expected.
 */
package com.belveria.wallet.dao.child;

import com.belveria.wallet.dao.PageContent;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.litepal.crud.LitePalSupport;

public class ThirdAppInfo extends LitePalSupport implements PageContent {

    /**
     * num and dcount are kept as strings, so any numeric use must parse them first.
     */
    @Expose
    @SerializedName("num")
    public String num;
    @Expose
    @SerializedName("appName")
    public String appName; /* app名字 */
    @Expose
    @SerializedName("destext")
    public String destext;   /*  描述         */
    @Expose
    @SerializedName("dcount")
    public String dcount;
    @Expose
    @SerializedName("appVersion")
    public String appVersion;
    @Expose
    @SerializedName("appIcon")
    public String appIcon;
    @Expose
    @SerializedName("tipsIcon")
    public String tipsIcon;
    /**
     * This is the only int field: a missing key leaves it 0, while every other field is a String
     * that stays null.
     */
    @Expose
    @SerializedName("disclaimerType")
    public int disclaimerType;
    @Expose
    @SerializedName("disclaimerTitle")
    public String disclaimerTitle;
    @Expose
    @SerializedName("disclaimerText")
    public String disclaimerText;
    @Expose
    @SerializedName("appid")
    public String appid;
    @Expose
    @SerializedName("notifyUrl")
    public String notifyUrl;
    @Expose
    @SerializedName("callBackUrl")
    public String callBackUrl;
    @Expose
    @SerializedName("auditStatus")
    public String auditStatus;
    @Expose
    @SerializedName("adrPackageName")
    public String adrPackageName;
    @Expose
    @SerializedName("jumpUrl")
    public String jumpUrl;
    @Expose
    @SerializedName("downloadUrl")
    public String downloadUrl;
}
