/*
 * Maps a page of product profit records. Result holds a total as text, a description, a url and a
 * list of ContractProductProfitEntity rows. The list has no initializer, so it is null when the
 * reply lacks it.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContractProductProfitListDao extends BaseErr {

    @Expose
    @SerializedName("result")
    public Result result;

    public static class Result {

        @Expose
        @SerializedName("desctxt")
        public String desctxt;
        @Expose
        @SerializedName("total")
        public String total;
        @Expose
        @SerializedName("url")
        public String url;
        /**
         * Named list but its SerializedName value is "result", nested under the outer "result".
         */
        @Expose
        @SerializedName("result")
        public List<ContractProductProfitEntity> list;
    }
}
