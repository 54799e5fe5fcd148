/*
 * Holds a reply whose result carries a list of SimpleCoinInfo entries, an orderNo, a url, a
 * desctxt and an addrExist flag. result and list have no defaults, so both are null until the
 * response provides them, and addrExist is false when its key is absent.
 */
package com.belveria.wallet.dao;

import com.belveria.wallet.dao.child.SimpleCoinInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TransferInOutDao extends BaseErr {

    @Expose
    @SerializedName("result")
    public Result result;

    public class Result {

        @Expose
        @SerializedName("list")
        public List<SimpleCoinInfo> list;

        @Expose
        @SerializedName("url")
        public String url;

        @Expose
        @SerializedName("orderNo")
        public String orderNo;

        @Expose
        @SerializedName("addrExist")
        public boolean addrExist;

        @Expose
        @SerializedName("desctxt")
        public String desctxt;
    }
}
