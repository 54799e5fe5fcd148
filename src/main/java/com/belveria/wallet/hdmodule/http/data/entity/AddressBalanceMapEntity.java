/*
 * Gson-mapped response whose "result" JSON object becomes a map: each key is kept as a string and
 * each value is read into an entry carrying a final balance, a transaction count and a total
 * received.
 */
package com.belveria.wallet.hdmodule.http.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class AddressBalanceMapEntity implements Serializable {

    @Expose()
    @SerializedName(value = "result")
    public HashMap<String, AddressBalanceEntry> result;

    /**
     * Type of every map value; an "n_tx" key missing from the JSON leaves txCount at 0.
     */
    public class AddressBalanceEntry implements Serializable {

        @Expose()
        @SerializedName(value = "final_balance")
        public long finalBalance;

        @Expose()
        @SerializedName(value = "n_tx")
        public int txCount;

        @Expose()
        @SerializedName(value = "total_received")
        public long totalReceived;

    }
}
