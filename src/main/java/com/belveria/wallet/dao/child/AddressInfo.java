/*
 * Holds one coin address record whose fields Gson maps from the JSON keys named in
 * @SerializedName, and which LitePal can store as a table row. isEqual compares two records field
 * by field.
 */
package com.belveria.wallet.dao.child;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class AddressInfo extends LitePalSupport implements Serializable {

    @Expose
    @SerializedName("address")
    public String address;


    /*
    * 币种Id
    * */
    @Expose
    @SerializedName("coin_id")
    public String coinId;


    /*
    * 币种名字
    * */
    @Expose
    @SerializedName("coin_name")
    public String coinName;

    /**
     * Gson maps the JSON key "id" to this field, so the record id is read under the name
     * addressId.
     */
    @Expose
    @SerializedName("id")
    public String addressId;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /*
     * 币种Id
     * */
    public String getCoinId() {
        return coinId;
    }

    public void setCoinId(String coinId) {
        this.coinId = coinId;
    }


    /*
     * 币种名字
     * */
    public String getCoinName() {
        return coinName;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    /**
     * Returns true only when all four strings (address, coinId, coinName and addressId) are
     * non-null on both sides and equal. A null argument returns false, and so does a null field on
     * either side. For example, two records that both have a null address compare unequal. If
     * address and coinId match but coinName is "A" on one side and null on the other, the result
     * is false.
     */
    public boolean isEqual(AddressInfo addressInfo) {

        if (addressInfo == null) {
            return false;
        }

        if (this.address == null || addressInfo.address == null || !addressInfo.address.equals(this.address)) {
            return false;
        }
        if (this.coinId == null || addressInfo.coinId == null || !addressInfo.coinId.equals(this.coinId)) {
            return false;
        }

        if (this.coinName == null || addressInfo.coinName == null || !addressInfo.coinName.equals(this.coinName)) {
            return false;
        }

        if (this.addressId == null || addressInfo.addressId == null || !addressInfo.addressId.equals(this.addressId)) {
            return false;
        }
        return true;
    }
}
