/*
 * Maps a reply listing coins in short form: result carries a description, a url and a list of
 * SimpleCoinInfo entries. The list has no initializer, so it is null when the reply omits "list".
 */
package com.belveria.wallet.dao;

import com.belveria.wallet.dao.child.SimpleCoinInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CoinBalanceSimpleInfoListDao extends BaseErr {

    @Expose
    @SerializedName("result")
    public Result result;

    public class Result {

        @Expose
        @SerializedName("desctxt")
        public String desctxt;
        @Expose
        @SerializedName("url")
        public String url;
        @Expose
        @SerializedName("list")
        public List<SimpleCoinInfo> list;

    }

}
