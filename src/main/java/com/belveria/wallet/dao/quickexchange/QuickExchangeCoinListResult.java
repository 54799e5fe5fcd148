/*
 * Gson model that reads a list of QuickExchangeCoinEntity from the "result" key alongside "url"
 * and "desctxt" strings; it has no BaseErr fields.
 */
package com.belveria.wallet.dao.quickexchange;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuickExchangeCoinListResult {
    @Expose
    @SerializedName(value = "result")
    public List<QuickExchangeCoinEntity> list;
    @Expose
    @SerializedName(value = "url")
    public String url;
    @Expose
    @SerializedName(value = "desctxt")
    public String desctxt;
}
