/*
 * Extends BaseErr with a result field that Gson fills from the "result" key with the transfer
 * list.
 */
package com.belveria.wallet.dao.finance.flushorder;

import com.belveria.wallet.dao.BaseErr;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 刷单转账记录
 */
public class FlushOrderTransferRecordListDao extends BaseErr {

    @Expose
    @SerializedName("result")
    public FlushOrderTransferRecordResult result;
}
