package com.belveria.wallet.hdmodule.http.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Etherscan's reply to module=account&action=balance: status "1" on success, the balance in wei
 * as a decimal string in result.
 */
public class Balance implements Serializable {

    @Expose()
    @SerializedName(value = "status")
    public String status;

    @Expose()
    @SerializedName(value = "result")
    public String result;
}
