/*
 * Maps a reply holding one product asset. The field named list holds a single
 * ContractProductAssetListEntity, not a collection, and is read from the inner key "result", so it
 * sits at result.result.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContractProductAssetListDao extends BaseErr {

    @Expose
    @SerializedName("result")
    public Result result;

    public static class Result {

        @Expose
        @SerializedName("desctxt")
        public String desctxt;
        @Expose
        @SerializedName("result")
        public ContractProductAssetListEntity list;
        @Expose
        @SerializedName("url")
        public String url;
    }
}
