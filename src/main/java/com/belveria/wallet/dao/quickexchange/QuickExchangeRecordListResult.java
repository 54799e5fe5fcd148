/*
 * Middle level of the record response: its own "result" key holds the object with the record list,
 * next to "url" and "desctxt" strings.
 */
package com.belveria.wallet.dao.quickexchange;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuickExchangeRecordListResult {
    @Expose
    @SerializedName(value = "result")
    public QuickExchangeRecordListTrueResult result;
    @Expose
    @SerializedName(value = "url")
    public String url;
    @Expose
    @SerializedName(value = "desctxt")
    public String desctxt;

}
