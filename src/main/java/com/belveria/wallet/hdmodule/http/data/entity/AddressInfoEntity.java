/*
 * Gson-mapped summary of one address, with its hash160 and address strings, transaction count,
 * received, sent and final balance totals. It also carries the address's transactions, each read
 * through the TxDetailEntity mapping.
 */
package com.belveria.wallet.hdmodule.http.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AddressInfoEntity implements Serializable {

    @Expose()
    @SerializedName(value = "hash160")
    public String hash160;

    @Expose()
    @SerializedName(value = "address")
    public String address;

    @Expose()
    @SerializedName(value = "n_tx")
    public int txCount;

    @Expose()
    @SerializedName(value = "total_received")
    public long totalReceived;

    @Expose()
    @SerializedName(value = "total_sent")
    public long totalSent;

    @Expose()
    @SerializedName(value = "final_balance")
    public long finalBalance;

    /**
     * Stays null when the JSON has no "txs" key, so callers check it before iterating.
     */
    @Expose()
    @SerializedName(value = "txs")
    public ArrayList<TxDetailEntity> txs;
}
