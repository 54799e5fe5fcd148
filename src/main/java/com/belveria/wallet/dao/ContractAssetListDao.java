package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContractAssetListDao extends BaseErr {

    @Expose
    @SerializedName("result")
    public Result result;

    public static class Result {

        @Expose
        @SerializedName("reTotal")
        public String reTotal;
        @Expose
        @SerializedName("desctxt")
        public String desctxt;
        /**
         * Named list but its SerializedName value is "result". It sits inside the outer "result", giving
         * result.result.
         */
        @Expose
        @SerializedName("result")
        public List<ContractAssetEntity> list;
        @Expose
        @SerializedName("url")
        public String url;
    }
}
