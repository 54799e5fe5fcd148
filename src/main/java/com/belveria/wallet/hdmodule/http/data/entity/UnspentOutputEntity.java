/*
 * Gson-mapped unspent output: script, two transaction hash strings, confirmation count,
 * transaction index, amount and output position. The amount is also given as hex text.
 */
package com.belveria.wallet.hdmodule.http.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UnspentOutputEntity implements Serializable {

    @Expose()
    @SerializedName(value = "script")
    public String script;

    @Expose()
    @SerializedName(value = "tx_hash")
    public String txHash;


    /**
     * Comes from its own JSON key beside txHash, and the two values are not checked against each
     * other.
     */
    @Expose()
    @SerializedName(value = "tx_hash_big_endian")
    public String txHashBigEndian;

    @Expose()
    @SerializedName(value = "confirmations")
    public int confirmations;

    @Expose()
    @SerializedName(value = "tx_index")
    public int txIndex;

    @Expose()
    @SerializedName(value = "value")
    public long value;

    @Expose()
    @SerializedName(value = "tx_output_n")
    public int txOutputN;

    /**
     * Kept as text alongside the numeric value field, and nothing here checks that the two agree.
     */
    @Expose()
    @SerializedName(value = "value_hex")
    public String valueHex;

}
