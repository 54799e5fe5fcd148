/*
 * Maps a summary of a user's contract assets. Result holds current and total earnings, principal,
 * remaining and total amounts, and separate giveRemain and giveTotal figures, all as text, plus a
 * user id, a description and a url. Callers parse each string before any arithmetic, and a key
 * absent from the reply leaves its field null.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContractAssetInfoDao extends BaseErr {

    @Expose
    @SerializedName("result")
    public Result result;

    public static class Result {

        @Expose
        @SerializedName("currentEarn")
        public String currentEarn;
        @Expose
        @SerializedName("desctxt")
        public String desctxt;
        @Expose
        @SerializedName("remain")
        public String remain;
        @Expose
        @SerializedName("totalEarn")
        public String totalEarn;
        @Expose
        @SerializedName("giveRemain")
        public String giveRemain;
        @Expose
        @SerializedName("principal")
        public String principal;
        @Expose
        @SerializedName("userId")
        public String userId;
        @Expose
        @SerializedName("total")
        public String total;
        @Expose
        @SerializedName("giveTotal")
        public String giveTotal;
        @Expose
        @SerializedName("url")
        public String url;
    }
}
