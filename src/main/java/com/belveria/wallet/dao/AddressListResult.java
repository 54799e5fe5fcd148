/*
 * Body of the address-list response: the UserAddressSetInfo entries, with url, token and desctxt
 * strings. LitePalSupport lets LitePal store it, and Serializable lets it be put in an Intent or
 * Bundle.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.litepal.crud.LitePalSupport;

public class AddressListResult extends LitePalSupport implements Serializable {

    @SerializedName("list")
    @Expose
    public List<UserAddressSetInfo> list;
    @SerializedName("url")
    @Expose
    public String url;
    @SerializedName("token")
    @Expose
    public String token;
    @SerializedName("desctxt")
    @Expose
    public String desctxt;

}
