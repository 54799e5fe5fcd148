/*
 * Gson model for a response carrying invite and rule links one level down. result is a Result1
 * whose own result is a Result, so a link is read as result.result.inviteUrl.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AssetsUrlInfoDao extends BaseErr {

    @SerializedName("result")
    @Expose
    public AssetsUrlInfoDao.Result1 result;

    public static class Result1 {

        @SerializedName("result")
        @Expose
        public Result result;

    }

    public static class Result {
        @SerializedName("inviteUrl")
        @Expose
        public String inviteUrl;

        @SerializedName("ruleUrl")
        @Expose
        public String ruleUrl;
    }

}
