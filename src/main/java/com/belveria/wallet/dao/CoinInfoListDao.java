/*
 * Maps a reply listing supported coins. result.coinInfoList is read from the JSON key "list" and
 * holds CoinInfo entries, each with a name, Chinese and English descriptions, an icon url and a
 * numeric id. Neither result nor the list has an initializer, so both are null when the reply
 * lacks them.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CoinInfoListDao extends BaseErr{

    @Expose
    @SerializedName("result")
    public CoinInfoResult result;

    public class CoinInfoResult {
        @Expose
        @SerializedName("list")
        public List<CoinInfo> coinInfoList;
    }

    public class CoinInfo{

        @Expose
        @SerializedName("coinName")
        public String coinName;
        @Expose
        @SerializedName("chineseDesc")
        public String chineseDesc;
        @Expose
        @SerializedName("remark")
        public String remark;
        @Expose
        @SerializedName("iconUrl")
        public String iconUrl;
        @Expose
        @SerializedName("engDesc")
        public String engDesc;
        @Expose
        @SerializedName("createTime")
        public String createTime;
        /**
         * This is a primitive long, so a missing id reads as 0 and cannot be told apart from a
         * real id of 0.
         */
        @Expose
        @SerializedName("coinId")
        public long coinId;
        @Expose
        @SerializedName("desctxt")
        public String desctxt;
        @Expose
        @SerializedName("url")
        public String url;
    }
}
