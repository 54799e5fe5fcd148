/*
 * Gson model of an entry with a title, an icon link and a jump link; it also carries BaseErr's
 * code and msg.
 */
package com.belveria.wallet.dao;

import com.belveria.wallet.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BrushAngencyEntity extends BaseErr implements Serializable {


    /**
     * titleName@
     * iconUrl@
     * jumpUrl
     */

    @SerializedName("titleName")
    @Expose
    public String titleName;
    @SerializedName("iconUrl")
    @Expose
    public String iconUrl;
    @SerializedName("jumpUrl")
    @Expose
    public String jumpUrl;

    /**
     * True only when StringUtils.isNotBlank passes for iconUrl, jumpUrl and titleName alike; a
     * single failing field makes it false.
     */
    public boolean isNotNull() {
        if (StringUtils.isNotBlank(iconUrl) &&
                StringUtils.isNotBlank(jumpUrl) &&
                StringUtils.isNotBlank(titleName)
        )
            return true;
        else
            return false;
    }
}
