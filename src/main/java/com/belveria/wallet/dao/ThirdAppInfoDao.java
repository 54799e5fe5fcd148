/*
 * Parses a paged list of ThirdAppInfo entries with banners: result holds pageData, a banner list,
 * a url and a desctxt. result, pageData and banners are all pre-built empty, so a response missing
 * any of those keys leaves empty containers instead of null.
 */
package com.belveria.wallet.dao;

import com.belveria.wallet.dao.child.BannerInfo;
import com.belveria.wallet.dao.child.ThirdAppInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ThirdAppInfoDao extends BaseErr {

    @Expose
    @SerializedName("result")
    public AllInfo allInfo = new AllInfo();

    public static class AllInfo {
        @Expose
        @SerializedName("pageData")
        public PageDataDao<ThirdAppInfo> pageData = new PageDataDao<>(new ArrayList<ThirdAppInfo>());

        @Expose
        @SerializedName("banners")
        public List<BannerInfo> banners = new ArrayList<>();

        @Expose
        @SerializedName("url")
        public String url;

        @Expose
        @SerializedName("desctxt")
        public String desctxt;
    }
}
