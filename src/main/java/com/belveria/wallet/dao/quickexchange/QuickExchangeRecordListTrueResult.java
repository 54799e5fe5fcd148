/*
 * Innermost level of the record response, holding the exchange records read from the "list" key.
 */
package com.belveria.wallet.dao.quickexchange;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QuickExchangeRecordListTrueResult {
    @Expose
    @SerializedName(value = "list")
    public List<QuickExchangeRecordEntity> list;

}
