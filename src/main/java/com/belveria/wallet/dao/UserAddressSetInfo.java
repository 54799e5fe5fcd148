/*
 * Keeps a list of AddressInfo entries, read from the JSON key addr, together with a comment
 * string. It can be stored through LitePal because it extends LitePalSupport. The getters and
 * setters reach the same public fields, and the list starts empty.
 */
package com.belveria.wallet.dao;

import com.belveria.wallet.dao.child.AddressInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.LitePalSupport;

public class UserAddressSetInfo extends LitePalSupport implements Serializable {

    @Expose
    @SerializedName("addr")
    public List<AddressInfo> addressInfoList = new ArrayList<>();

    @Expose
    @SerializedName("comment")
    public String comment;

    public List<AddressInfo> getAddressInfoList() {
        return addressInfoList;
    }

    /**
     * Stores the given list reference itself, so later changes to that list show up here. Passing
     * null replaces the empty default.
     */
    public void setAddressInfoList(List<AddressInfo> addressInfoList) {
        this.addressInfoList = addressInfoList;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
