/*
 * Gson model whose static nested "result" object reports a primitive isCoinAddrInWallet flag and
 * echoes an address with a nickname and phone as strings.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class IsCoinAddrInWalletDao extends BaseErr {

    @SerializedName(value = "result")
    @Expose
    public Result result;

    public static class Result {

        @SerializedName(value = "desctxt")
        @Expose
        public String desctxt;

        @SerializedName(value = "url")
        @Expose
        public String url;

        /**
         * Primitive, so a missing key reads as false, the same as an explicit false.
         */
        @SerializedName(value = "isCoinAddrInWallet")
        @Expose
        public boolean isCoinAddrInWallet;

        @SerializedName(value = "coinAddr")
        @Expose
        public String coinAddr;

        @SerializedName(value = "nickName")
        @Expose
        public String nickName;

        @SerializedName(value = "phone")
        @Expose
        public String phone;
    }

}
