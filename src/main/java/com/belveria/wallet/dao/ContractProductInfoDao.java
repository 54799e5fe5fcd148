package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContractProductInfoDao extends BaseErr {

    @Expose
    @SerializedName("result")
    public Result result;

    public static class Result {

        @Expose
        @SerializedName("desctxt")
        public String desctxt;
        /**
         * The SerializedName value "result" sits inside the outer "result", so the product sits at
         * result.result.
         */
        @Expose
        @SerializedName("result")
        public ContractProductInfoEntity result;
        @Expose
        @SerializedName("url")
        public String url;
    }
}
