package com.belveria.wallet.dao;

import com.belveria.wallet.dao.child.SimpleCoinInfo;
import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.util.List;

public class CoinBalanceSimpleInfoListDao extends BaseErr {

    @a_2
    @c_2(a = "result")
    public Result result;

    /**
     * Inner class, so instances need an enclosing CoinBalanceSimpleInfoListDao.
     */
    public class Result {

        @a_2
        @c_2(a = "desctxt")
        public String desctxt;
        @a_2
        @c_2(a = "url")
        public String url;
        /**
         * Has no initializer and stays null until assigned, so check it before iterating.
         */
        @a_2
        @c_2(a = "list")
        public List<SimpleCoinInfo> list;

    }

}
