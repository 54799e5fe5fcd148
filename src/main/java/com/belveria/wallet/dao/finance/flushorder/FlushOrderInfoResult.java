/*
 * Holds the detail response body: a URL, a description text and the FlushOrderInfoEntity that Gson
 * fills from the "resultMap" key.
 */
package com.belveria.wallet.dao.finance.flushorder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FlushOrderInfoResult {
    @Expose
    @SerializedName("url")
    public String url;
    @Expose
    @SerializedName("desctxt")
    public String desctxt;
    @Expose
    @SerializedName("resultMap")
    public FlushOrderInfoEntity resultMap;
}
