/*
 * Gson response for the quick-exchange coin list, extending BaseErr with a result object. Result
 * carries the coin entries from "coinList" and a map from "amountMap" whose keys and values are
 * both strings.
 */
package com.belveria.wallet.dao.quickexchange;

import com.belveria.wallet.dao.BaseErr;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

/**
 * 快速兑换币种列表实体
 */

public class QuickExchangeCoinListDao extends BaseErr {

    @Expose
    @SerializedName("result")
    public Result result;

    public static class Result {
        @Expose
        @SerializedName("coinList")
        public List<QuickExchangeCoinEntity> list;
        @Expose
        @SerializedName("amountMap")
        public HashMap<String,String> amountMap;
    }
}
