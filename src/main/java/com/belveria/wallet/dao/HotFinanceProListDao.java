/*
 * Gson model whose "result" object holds three earning totals as strings, description text, a URL
 * and two item lists, one of BrushProEntity and one of HotFinanceProEntity.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HotFinanceProListDao extends BaseErr {
    @SerializedName(value = "result")
    @Expose
    public Result result;

    public static class Result {
        @SerializedName(value = "allEarning")
        @Expose
        public String allEarning;

        @SerializedName(value = "lastEarning")
        @Expose
        public String lastEarning;

        @SerializedName(value = "financialAll")
        @Expose
        public String financialAll;

        @SerializedName(value = "desctxt")
        @Expose
        public String desctxt;

        @SerializedName(value = "url")
        @Expose
        public String url;

        /**
         * Both lists stay null, not empty, when their keys are absent, so check them before
         * iterating.
         */
        @SerializedName(value = "brushPros")
        @Expose
        public List<BrushProEntity> brushPros;

        @SerializedName(value = "list")
        @Expose
        public List<HotFinanceProEntity> list;
    }

}
