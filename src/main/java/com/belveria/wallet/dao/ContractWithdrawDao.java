/*
 * Maps the reply to a contract withdrawal: result.result holds the ContractWithdrawEntity with the
 * asset's rates, fees and earnings.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContractWithdrawDao extends BaseErr {

    /**
     * Starts as an empty Result, so when the reply has no "result" key, result.result reads null
     * instead of throwing.
     */
    @Expose
    @SerializedName("result")
    public Result result = new Result();

    public static class Result {

        @Expose
        @SerializedName("desctxt")
        public String desctxt;
        @Expose
        @SerializedName("result")
        public ContractWithdrawEntity result;
        @Expose
        @SerializedName("url")
        public String url;
    }
}
