package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FinanceRuleDao extends BaseErr {

    @Expose
    @SerializedName("result")
    public Result result;

    public static class Result {

        @Expose
        @SerializedName("desctxt")
        public String desctxt;
        /**
         * The field name ruleUrl differs from its SerializedName value "financialRule", so search by that
         * value.
         */
        @Expose
        @SerializedName("financialRule")
        public String ruleUrl;
        @Expose
        @SerializedName("url")
        public String url;
    }
}
