/*
 * Gson model of a coin and the coin used to pay for it: id, name, detail text and URL for the
 * first, and id and name for the paying coin. All six fields are strings, and the class does not
 * extend BaseErr.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BrushProEntity {


    /**
     * coinId@   币种ID
     * coinName@    币种名称
     * coinDetail@
     * coinUrl@
     * payCoinId@    支付币种ID
     * payCoinName
     */

    @SerializedName("coinId")
    @Expose
    public String coinId;
    @SerializedName("coinName")
    @Expose
    public String coinName;
    @SerializedName("coinDetail")
    @Expose
    public String coinDetail;
    @SerializedName("coinUrl")
    @Expose
    public String coinUrl;
    @SerializedName("payCoinId")
    @Expose
    public String payCoinId;
    @SerializedName("payCoinName")
    @Expose
    public String payCoinName;

}
