/*
 * Gson response extending BaseErr whose "result" key holds the target-coin details as a
 * ToQuickExchangeCoinListResult.
 */
package com.belveria.wallet.dao.quickexchange;

import com.belveria.wallet.dao.BaseErr;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ToQuickExchangeCoinListDao extends BaseErr {

    @Expose
    @SerializedName("result")
    public ToQuickExchangeCoinListResult result;
}
