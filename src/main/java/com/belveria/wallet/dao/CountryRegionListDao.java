/*
 * Maps a reply listing phone prefixes by region: result.list, read from "prefix_list", holds
 * CountryRegionInfo pairs of a prefix and a region name.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CountryRegionListDao extends BaseErr {

    /**
     * Starts as an empty CountryRegionResult, so a reply without "result" still gives a non-null
     * result, though its list and other fields read null.
     */
    @Expose
    @SerializedName("result")
    public CountryRegionResult result = new CountryRegionResult();

    public static class CountryRegionResult {

        /**
         * The field name list differs from its SerializedName value "prefix_list".
         */
        @Expose
        @SerializedName("prefix_list")
        public List<CountryRegionInfo> list;
        @Expose
        @SerializedName("url")
        public String url;
        @Expose
        @SerializedName("desctxt")
        public String desctxt;
    }

    public static class CountryRegionInfo {

        @Expose
        @SerializedName("prefix")
        public String prefix;
        @Expose
        @SerializedName("name")
        public String name;
    }
}
