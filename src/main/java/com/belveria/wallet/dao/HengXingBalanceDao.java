/*
 * Gson model whose "result" object holds a balance kept as a string, plus description text and a
 * URL. Each field stays null when its key is absent, so code that reads the balance must parse it
 * itself.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Desc 恒星币
 */
public class HengXingBalanceDao extends BaseErr {

    @SerializedName("result")
    @Expose
    public Result result;

    public static class Result {
        /**
         * 恒星币数量
         */
        @SerializedName(value = "balance")
        @Expose
        public String balance;

        @SerializedName(value = "desctxt")
        @Expose
        public String desctxt;

        @SerializedName(value = "url")
        @Expose
        public String url;
    }
}
