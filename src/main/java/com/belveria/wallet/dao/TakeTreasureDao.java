/*
 * Models the treasure-dig reply: result carries a url, a desctxt and a map object whose two
 * strings give the asset amount moved and the compute power of this dig. The amounts stay strings,
 * so nothing here parses or rounds them.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TakeTreasureDao extends BaseErr {

    /**
     * Pre-built so result is non-null when the response omits the result key; map inside it has no
     * default and stays null in that case.
     */
    @Expose
    @SerializedName("result")
    public TakeTreasureResult result = new TakeTreasureResult();

    public class TakeTreasureResult {

        @Expose
        @SerializedName("url")
        public String url;

        @Expose
        @SerializedName("desctxt")
        public String desctxt;

        //挖宝地图信息
        @Expose
        @SerializedName("map")
        public TakeTreasureReturnInfo takeTreasureReturnInfo;
    }

    public class TakeTreasureReturnInfo {

        //本次挖宝转入资产数量
        @Expose
        @SerializedName("treasureToSac")
        public String treasureToSac;

        //本次挖宝算力
        @Expose
        @SerializedName("computePower")
        public String computePower;
    }
}
