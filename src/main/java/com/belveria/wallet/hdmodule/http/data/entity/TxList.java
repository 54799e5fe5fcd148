package com.belveria.wallet.hdmodule.http.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Etherscan's reply to module=account&action=txlist and action=tokentx. The transactions come
 * in its "result" array.
 */
public class TxList implements Serializable {

    @Expose()
    @SerializedName(value = "result")
    public List<EthTransactionEntity> transactions;
}
