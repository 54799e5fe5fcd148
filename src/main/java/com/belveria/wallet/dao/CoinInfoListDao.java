package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.util.List;

public class CoinInfoListDao extends BaseErr{

    @a_2
    @c_2(a = "result")
    public CoinInfoResult result;

    /**
     * Both nested classes are inner classes, so each instance carries a reference to its
     * CoinInfoListDao.
     */
    public class CoinInfoResult {
        @a_2
        @c_2(a = "list")
        public List<CoinInfo> coinInfoList;
    }

    public class CoinInfo{

        @a_2
        @c_2(a = "coinName")
        public String coinName;
        @a_2
        @c_2(a = "chineseDesc")
        public String chineseDesc;
        @a_2
        @c_2(a = "remark")
        public String remark;
        @a_2
        @c_2(a = "iconUrl")
        public String iconUrl;
        @a_2
        @c_2(a = "engDesc")
        public String engDesc;
        @a_2
        @c_2(a = "createTime")
        public String createTime;
        /**
         * Primitive long, so a missing id reads as 0, never null.
         */
        @a_2
        @c_2(a = "coinId")
        public long coinId;
        @a_2
        @c_2(a = "desctxt")
        public String desctxt;
        @a_2
        @c_2(a = "url")
        public String url;
    }
}
