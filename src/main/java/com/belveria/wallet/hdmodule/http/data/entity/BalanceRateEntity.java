/*
 * Gson-mapped balance for one asset, with the balance and its "decimal" value both kept as text
 * and the asset's price data nested under "price" as a CoinPriceEntity.
 */
package com.belveria.wallet.hdmodule.http.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BalanceRateEntity implements Serializable {

    @Expose()
    @SerializedName(value = "balance")
    public String balance;

    @Expose()
    @SerializedName(value = "decimal")
    public String decimal;

    @Expose()
    @SerializedName(value = "price")
    public CoinPriceEntity coinPrice;

}
