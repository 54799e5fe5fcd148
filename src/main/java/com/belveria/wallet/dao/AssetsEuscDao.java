/*
 * Gson model of a EUSC asset response nested two levels deep: the top result holds another result,
 * so values are read as result.result.myTotalEusc and so on. Every figure in Result1 is a String,
 * so callers must convert it before doing arithmetic.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AssetsEuscDao extends BaseErr {

    @SerializedName("result")
    @Expose
    public AssetsEuscDao.Result result;

    public static class Result {

        /**
         * The inner JSON key is also result, so Result wraps Result1 instead of holding the fields
         * itself.
         */
        @SerializedName("result")
        @Expose
        public Result1 result;

    }

    public static class Result1 {
        @SerializedName("myTotalEusc")
        @Expose
        public String myTotalEusc;
        @SerializedName("pledgeEusc")
        @Expose
        public String pledgeEusc;

        @SerializedName("todayEarnnings")
        @Expose
        public String todayEarnnings;
        @SerializedName("earnRate")
        @Expose
        public String earnRate;
        @SerializedName("peopleNum")
        @Expose
        public String peopleNum;
        @SerializedName("allAmount")
        @Expose
        public String allAmount;
        @SerializedName("avAmount")
        @Expose
        public String avAmount;
        @SerializedName("avSave")
        @Expose
        public String avSave;
    }

}
