/*
 * Extends BaseErr with a result field that holds a URL, a description and the detail entity.
 */
package com.belveria.wallet.dao.finance.flushorder;

import com.belveria.wallet.dao.BaseErr;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 刷单详情
 */
public class FlushOrderInfoDao extends BaseErr {

    @Expose
    @SerializedName("result")
    public FlushOrderInfoResult result;
}
