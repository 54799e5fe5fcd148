/*
 * Holds one wallet address row with the address, coin name, icon URL and a base64 form of the
 * address; each exposed string field except addrBase64 defaults to empty rather than null.
 */
package com.belveria.wallet.dao.child;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class WalletListInfo extends LitePalSupport implements Serializable {


    @Expose
    @SerializedName("addr")
    public String addr = "";

    @Expose
    @SerializedName("coinName")
    public String coinName = "";

    @Expose
    @SerializedName("iconUrl")
    public String iconUrl = "";

    @Expose
    @SerializedName("addrBase64")
    public String addrBase64;


    private String phone = "";

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
