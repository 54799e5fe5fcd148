package com.belveria.wallet.hdmodule.http.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One row of Etherscan's txlist or tokentx reply. Every number comes as a decimal string; amount
 * is Etherscan's "value" (wei, or the token's smallest unit for a token transfer).
 */
public class EthTransactionEntity implements Serializable {

    @Expose()
    @SerializedName(value = "blockNumber")
    public String blockNumber;

    /**
     * Seconds since 1970.
     */
    @Expose()
    @SerializedName(value = "timeStamp")
    public String timeStamp;

    @Expose()
    @SerializedName(value = "hash")
    public String hash;

    @Expose()
    @SerializedName(value = "from")
    public String from;

    @Expose()
    @SerializedName(value = "to")
    public String to;

    @Expose()
    @SerializedName(value = "value")
    public String amount;

    @Expose()
    @SerializedName(value = "gas")
    public String gas;

    @Expose()
    @SerializedName(value = "gasPrice")
    public String gasPrice;

    @Expose()
    @SerializedName(value = "confirmations")
    public String confirmations;
}
