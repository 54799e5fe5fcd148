/*
 * Gson-mapped transaction detail: hash, time, block height, fee and size, followed by the inputs
 * and outputs. Each input points to the output it spends through a TxOutputEntity. Each output
 * gives the receiving address, the amount in satoshi, the script and a hash.
 */
package com.belveria.wallet.hdmodule.http.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TxDetailEntity implements Serializable {

    @Expose()
    @SerializedName(value = "hash")
    public String hash;

    @Expose()
    @SerializedName(value = "time")
    public long time;

    @Expose()
    @SerializedName(value = "block_height")
    public int blockHeight;

    @Expose()
    @SerializedName(value = "fee")
    public int fee;

    @Expose()
    @SerializedName(value = "size")
    public long size;

    @Expose()
    @SerializedName(value = "inputs")
    public ArrayList<TxInputEntity> inputs;

    @Expose()
    @SerializedName(value = "out")
    public ArrayList<TxOutEntity> out;

    public class TxInputEntity implements Serializable {

        /**
         * The spent output uses the top-level TxOutputEntity type rather than the nested
         * TxOutEntity below.
         */
        @Expose()
        @SerializedName(value = "prev_out")
        public TxOutputEntity prevOut;

        // in raw hexadecimal format
        @Expose()
        @SerializedName(value = "script")
        public String script;


    }

    /**
     * Nested output type. Its value is in satoshi, so 150000000 means 1.5 BTC under the stated
     * conversion.
     */
    public class TxOutEntity implements Serializable {

        // 哪个地址
        @Expose()
        @SerializedName(value = "addr")
        public String address;

        // 利用的数量 单位是satoshi。 1 BTC = 100000000 satoshi
        @Expose()
        @SerializedName(value = "value")
        public long value;

        // in raw hexadecimal format
        @Expose()
        @SerializedName(value = "script")
        public String script;

        @Expose()
        @SerializedName(value = "hash")
        public String hash;

    }

}
