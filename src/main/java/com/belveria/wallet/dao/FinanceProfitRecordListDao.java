/*
 * Maps a page of profit records: result.list holds FinanceProfitRecordEntity rows, with count and
 * earningAll given as text beside them. Because count is a string, parse it before comparing it
 * with the list's size. The list is null when the reply omits it.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FinanceProfitRecordListDao extends BaseErr {

    @Expose
    @SerializedName("result")
    public Result result;

    public static class Result {

        @Expose
        @SerializedName("desctxt")
        public String desctxt;
        @Expose
        @SerializedName("count")
        public String count;
        @Expose
        @SerializedName("earningAll")
        public String earningAll;
        @Expose
        @SerializedName("url")
        public String url;
        @Expose
        @SerializedName("list")
        public List<FinanceProfitRecordEntity> list;

    }
}
