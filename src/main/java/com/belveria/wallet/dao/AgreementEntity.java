/*
 * Gson model of one agreement: its link, name and agreeStatus. It does not extend BaseErr, and
 * agreeStatus stays false when the JSON omits it.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AgreementEntity implements Serializable {


    /**
     * agreementUrl@
     * agreeName@
     * agreeStatus
     */

    @SerializedName("agreementUrl")
    @Expose
    public String agreementUrl;
    @SerializedName("agreeName")
    @Expose
    public String agreeName;
    @SerializedName("agreeStatus")
    @Expose
    public boolean agreeStatus;


}
