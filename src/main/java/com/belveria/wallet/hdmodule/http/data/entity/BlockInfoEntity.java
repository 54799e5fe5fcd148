/*
 * Gson-mapped block facts: height, hash, block index and time. The numeric values are read into
 * long, and any key missing from the JSON leaves its field at 0 or null.
 */
package com.belveria.wallet.hdmodule.http.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BlockInfoEntity implements Serializable {

    @Expose()
    @SerializedName(value = "height")
    public long height;

    @Expose()
    @SerializedName(value = "hash")
    public String hash;

    @Expose()
    @SerializedName(value = "block_index")
    public long blockIndex;


    @Expose()
    @SerializedName(value = "time")
    public long time;


}
