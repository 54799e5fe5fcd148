/*
 * Holds the amount list response body: a URL, a description text and the offered amounts, each
 * kept as a string.
 */
package com.belveria.wallet.dao.finance.flushorder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AmountScopeListResult {
    @Expose
    @SerializedName("url")
    public String url;
    @Expose
    @SerializedName("desctxt")
    public String desctxt;

    /**
     * 返回的购买金额
     */
    @Expose
    @SerializedName("amountList")
    public List<String> amountList;

}
