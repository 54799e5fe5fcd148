package com.belveria.wallet.dao;

import com.belveria.wallet.dao.child.SimpleCoinInfo;
import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.util.List;

public class TransferInOutDao extends BaseErr {

    @a_2
    @c_2(a = "result")
    public Result result;

    public class Result {

        @a_2
        @c_2(a = "list")
        public List<SimpleCoinInfo> list;

        @a_2
        @c_2(a = "url")
        public String url;

        @a_2
        @c_2(a = "orderNo")
        public String orderNo;

        /**
         * Primitive flag that reads false until set; result and list have no default and may be
         * null.
         */
        @a_2
        @c_2(a = "addrExist")
        public boolean addrExist;

        @a_2
        @c_2(a = "desctxt")
        public String desctxt;
    }
}
