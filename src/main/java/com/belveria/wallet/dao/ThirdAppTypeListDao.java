package com.belveria.wallet.dao;

import com.belveria.wallet.dao.child.BannerInfo;
import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.util.ArrayList;
import java.util.List;

public class ThirdAppTypeListDao extends BaseErr {

    @a_2
    @c_2(a = "result")
    public AllInfo allInfo = new AllInfo();

    public static class AllInfo {

        /**
         * Defaults give an empty page and an empty banner list, so neither is null unless
         * replaced.
         */
        @a_2
        @c_2(a = "pageData")
        public PageDataDao<ThirdAppTypeInfoListEntity> pageData = new PageDataDao<>(new ArrayList<ThirdAppTypeInfoListEntity>());

        @a_2
        @c_2(a = "banners")
        public List<BannerInfo> banners = new ArrayList<>();

        @a_2
        @c_2(a = "url")
        public String url;

        @a_2
        @c_2(a = "desctxt")
        public String desctxt;
    }
}
