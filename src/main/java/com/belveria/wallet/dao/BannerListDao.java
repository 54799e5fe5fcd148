/*
 * Gson model of the home page content response. Its result carries url and desctxt strings, home
 * notices as NoticeListDao.NoticeInfo entries, banner images as BannerInfo, recommended apps as
 * ThirdAppInfo, and an enable flag.
 */
package com.belveria.wallet.dao;

import com.belveria.wallet.dao.child.BannerInfo;
import com.belveria.wallet.dao.child.ThirdAppInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BannerListDao extends BaseErr {

    /**
     * code    integer    状态码
     * msg    string    提示信息
     * result{
     * url    string    domain path
     * desctxt    string    service tips
     * banners    array    banner image info
     */

    @SerializedName("result")
    @Expose
    public BannerListInfo result;

    public class BannerListInfo {

        @SerializedName("url")
        @Expose
        public String url;
        @SerializedName("desctxt")
        @Expose
        public String desctxt;
        /**
         * The JSON key is homeNotice, and each entry reuses NoticeListDao's NoticeInfo type.
         */
        @SerializedName("homeNotice")
        @Expose
        public List<NoticeListDao.NoticeInfo> homeNoticeList;
        @SerializedName("banners")
        @Expose
        public List<BannerInfo> bannerInfoList;


        @SerializedName("recommendApp")
        @Expose
        public List<ThirdAppInfo> recommendAppList;

        /**
         * false when the JSON leaves it out.
         */
        @SerializedName("enable")
        @Expose
        public boolean enable;
    }


}
