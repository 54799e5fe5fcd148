package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.util.List;

public class ContractAssetListDao extends BaseErr {

    @a_2
    @c_2(a = "result")
    public Result result;

    public static class Result {

        @a_2
        @c_2(a = "reTotal")
        public String reTotal;
        @a_2
        @c_2(a = "desctxt")
        public String desctxt;
        /**
         * Named list but its c_2 value is "result". It sits inside the outer "result", giving
         * result.result.
         */
        @a_2
        @c_2(a = "result")
        public List<ContractAssetEntity> list;
        @a_2
        @c_2(a = "url")
        public String url;
    }
}
