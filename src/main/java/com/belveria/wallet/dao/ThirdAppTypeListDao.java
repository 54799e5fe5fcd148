/*
 * Has the same shape as ThirdAppInfoDao, but each page entry is a ThirdAppTypeInfoListEntity, so
 * apps arrive grouped by type: result, then pageData, then each category, then its appList.
 * result, pageData and banners start empty, so they are non-null when those keys are absent.
 */
package com.belveria.wallet.dao;

import com.belveria.wallet.dao.child.BannerInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ThirdAppTypeListDao extends BaseErr {

    @Expose
    @SerializedName("result")
    public AllInfo allInfo = new AllInfo();

    public static class AllInfo {

        @Expose
        @SerializedName("pageData")
        public PageDataDao<ThirdAppTypeInfoListEntity> pageData = new PageDataDao<>(new ArrayList<ThirdAppTypeInfoListEntity>());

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
