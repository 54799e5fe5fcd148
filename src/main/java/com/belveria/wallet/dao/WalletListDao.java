package com.belveria.wallet.dao;

import com.belveria.wallet.dao.child.WalletListInfo;
import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.util.List;

public class WalletListDao extends BaseErr {

    @a_2
    @c_2(a = "result")
    public WalletListResult  result;

    /**
     * Inner class; result and list have no defaults, so check both for null before iterating.
     */
    public class WalletListResult{

        @a_2
        @c_2(a = "url")
        public String url;

        @a_2
        @c_2(a = "sacUrl")
        public String sacUrl;

        @a_2
        @c_2(a = "hengjiuWebUrl")
        public String hengjiuWebUrl;

        @a_2
        @c_2(a = "desctxt")
        public String desctxt;

        @a_2
        @c_2(a = "list")
        public List<WalletListInfo> list;
    }
}
