/*
 * Holds one banner entry read from JSON: its name, image URL, jump URL and remark. Because it
 * extends LitePalSupport, it can also be saved as a LitePal table row.
 */
package com.belveria.wallet.dao.child;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.litepal.crud.LitePalSupport;

public class BannerInfo extends LitePalSupport {
    @Expose
    @SerializedName("bannerName")
    public String bannerName;
    @Expose
    @SerializedName("bannerUrl")
    public String bannerUrl;
    @Expose
    @SerializedName("jumpUrl")
    public String jumpUrl;
    @Expose
    @SerializedName("remark")
    public String remark;

}
