package com.belveria.wallet.dao.child;

import com.belveria.wallet.dao.PageContent;
import com.google.c.a.a_2;
import com.google.c.a.c_2;

import org.litepal.crud.LitePalSupport;

public class ThirdAppInfo extends LitePalSupport implements PageContent {

    @a_2
    @c_2(a = "num")
    public String num;
    @a_2
    @c_2(a = "appName")
    public String appName; /* app名字 */
    @a_2
    @c_2(a = "destext")
    public String destext;   /*  描述         */
    @a_2
    @c_2(a = "dcount")
    public String dcount;
    @a_2
    @c_2(a = "appVersion")
    public String appVersion;
    @a_2
    @c_2(a = "appIcon")
    public String appIcon;
    @a_2
    @c_2(a = "tipsIcon")
    public String tipsIcon;
    @a_2
    @c_2(a = "disclaimerType")
    public int disclaimerType;
    @a_2
    @c_2(a = "disclaimerTitle")
    public String disclaimerTitle;
    @a_2
    @c_2(a = "disclaimerText")
    public String disclaimerText;
    @a_2
    @c_2(a = "appid")
    public String appid;
    @a_2
    @c_2(a = "notifyUrl")
    public String notifyUrl;
    @a_2
    @c_2(a = "callBackUrl")
    public String callBackUrl;
    @a_2
    @c_2(a = "auditStatus")
    public String auditStatus;
    @a_2
    @c_2(a = "adrPackageName")
    public String adrPackageName;
    @a_2
    @c_2(a = "jumpUrl")
    public String jumpUrl;
    @a_2
    @c_2(a = "downloadUrl")
    public String downloadUrl;
}
