/*
 * Gson model of a buy-coin response: BaseErr's code and msg, with a result holding only pageUrl.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BuyCoinDao extends BaseErr {
    @SerializedName("result")
    @Expose
    public Result result;

    public static class Result{
        @SerializedName("pageUrl")
        @Expose
        public String pageUrl;

    }

}
