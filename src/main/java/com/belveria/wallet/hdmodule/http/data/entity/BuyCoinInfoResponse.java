/*
 * Gson-mapped response that extends BaseErr and adds a "result" object. That object holds two URL
 * strings, one for the buy-coin description content and one for the profit description content.
 */
package com.belveria.wallet.hdmodule.http.data.entity;

import com.belveria.wallet.dao.BaseErr;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BuyCoinInfoResponse extends BaseErr {

    @Expose()
    @SerializedName(value = "result")
    public DescUrlEntity result;

    public class DescUrlEntity {
        /**
         * 购买的宣传内容
         */
        @Expose()
        @SerializedName(value = "buyCoinDescUrl")
        public String buyCoinDescUrl;

        /**
         * 资产收益的宣传内容
         */
        @Expose()
        @SerializedName(value = "profitDescUrl")
        public String profitDescUrl;
    }
}
