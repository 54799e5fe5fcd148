package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

public class ContractProductAssetListDao extends BaseErr {

    @a_2
    @c_2(a = "result")
    public Result result;

    public static class Result {

        @a_2
        @c_2(a = "desctxt")
        public String desctxt;
        /**
         * Holds a single ContractProductAssetListEntity, not a list, despite the field name.
         */
        @a_2
        @c_2(a = "result")
        public ContractProductAssetListEntity list;
        @a_2
        @c_2(a = "url")
        public String url;
    }
}
