/*
 * Gson model for one coin in the quick-exchange list: its id, name and icon URL, each read from
 * the JSON key of the same name.
 */
package com.belveria.wallet.dao.quickexchange;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QuickExchangeCoinEntity {
    @Expose
    @SerializedName("coinId")
    public String coinId;
    @Expose
    @SerializedName("coinName")
    public String coinName;
    @Expose
    @SerializedName("iconUrl")
    public String iconUrl;
}
