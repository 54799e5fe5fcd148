/*
 * Extends BaseErr with a result field that Gson fills from the "result" key.
 */
package com.belveria.wallet.dao.finance.flushorder;

import com.belveria.wallet.dao.BaseErr;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 购买金额范围
 */
public class AmountScopeListDao extends BaseErr {
    @Expose
    @SerializedName("result")
    public AmountScopeListResult result;
}
