/*
 * Parses a wallet list reply: result holds WalletListInfo entries plus a url, a sacUrl, a
 * hengjiuWebUrl and a desctxt. Unlike classes here that pre-build empty containers, result and
 * list have no defaults, so both are null when their keys are missing.
 */
package com.belveria.wallet.dao;

import com.belveria.wallet.dao.child.WalletListInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WalletListDao extends BaseErr {

    @Expose
    @SerializedName("result")
    public WalletListResult  result;

    public class WalletListResult{

        @Expose
        @SerializedName("url")
        public String url;

        @Expose
        @SerializedName("sacUrl")
        public String sacUrl;

        @Expose
        @SerializedName("hengjiuWebUrl")
        public String hengjiuWebUrl;

        @Expose
        @SerializedName("desctxt")
        public String desctxt;

        @Expose
        @SerializedName("list")
        public List<WalletListInfo> list;
    }
}
