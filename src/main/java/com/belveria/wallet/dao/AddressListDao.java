/*
 * Gson model of an address-list response: BaseErr's code and msg, plus the result object.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddressListDao extends BaseErr  implements Serializable {
    @SerializedName("result")
    @Expose
    public AddressListResult result;

}
