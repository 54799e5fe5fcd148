/*
 * Gson-mapped output referenced by a transaction input, carrying its satoshi value, script,
 * address, hash, transaction index and output position.
 */
package com.belveria.wallet.hdmodule.http.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * @ClassName TxOutputEntity
 * @Description 类描述：txOutput
 **/
public class TxOutputEntity implements Serializable {

    // 利用的数量 单位是satoshi。 1 BTC = 100000000 satoshi
    @Expose()
    @SerializedName(value = "value")
    public long value;

    // in raw hexadecimal format
    @Expose()
    @SerializedName(value = "script")
    public String script;

    // 地址
    @Expose()
    @SerializedName(value = "addr")
    public String address;

    @Expose()
    @SerializedName(value = "hash")
    public String hash;

    /**
     * Both "tx_index" and "n" are read as strings here, while UnspentOutputEntity reads "tx_index"
     * as an int.
     */
    @Expose()
    @SerializedName(value = "tx_index")
    public String txIndex;

    @Expose()
    @SerializedName(value = "n")
    public String outputIndex;


}
