package com.belveria.wallet.dao;

import com.belveria.wallet.dao.child.BannerInfo;
import com.belveria.wallet.dao.child.ThirdAppInfo;
import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.util.ArrayList;
import java.util.List;

public class ThirdAppInfoDao extends BaseErr {

    @a_2
    @c_2(a = "result")
    public AllInfo allInfo = new AllInfo();

    public static class AllInfo {
        /**
         * Both defaults are empty, so pageData and banners stay non-null until a field is
         * replaced.
         */
        @a_2
        @c_2(a = "pageData")
        public PageDataDao<ThirdAppInfo> pageData = new PageDataDao<>(new ArrayList<ThirdAppInfo>());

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
