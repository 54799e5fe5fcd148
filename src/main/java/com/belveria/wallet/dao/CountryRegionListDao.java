package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.util.List;

public class CountryRegionListDao extends BaseErr {

    @a_2
    @c_2(a = "result")
    public CountryRegionResult result = new CountryRegionResult();

    public static class CountryRegionResult {

        /**
         * The field name list differs from its c_2 value "prefix_list".
         */
        @a_2
        @c_2(a = "prefix_list")
        public List<CountryRegionInfo> list;
        @a_2
        @c_2(a = "url")
        public String url;
        @a_2
        @c_2(a = "desctxt")
        public String desctxt;
    }

    public static class CountryRegionInfo {

        @a_2
        @c_2(a = "prefix")
        public String prefix;
        @a_2
        @c_2(a = "name")
        public String name;
    }
}
