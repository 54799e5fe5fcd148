/*
 * Gson response extending BaseErr whose "result" key holds a QuickExchangeRecordListResult, the
 * first of two nested result levels.
 */
package com.belveria.wallet.dao.quickexchange;

import com.belveria.wallet.dao.BaseErr;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuickExchangeRecordListDao extends BaseErr {
    @Expose
    @SerializedName(value = "result")
    public QuickExchangeRecordListResult result;
}
