/*
 * Holds the transfer response body: a URL, a description text and a list of
 * FlushOrderTransferRecordEntity rows, which stays null when its key is absent.
 */
package com.belveria.wallet.dao.finance.flushorder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FlushOrderTransferRecordResult {

    @Expose
    @SerializedName("url")
    public String url;
    @Expose
    @SerializedName("desctxt")
    public String desctxt;

    @Expose
    @SerializedName("list")
    public List<FlushOrderTransferRecordEntity> list;

}
