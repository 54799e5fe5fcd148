/*
 * Adds a PayAuthInfo, read from the JSON key "result", to the code and msg fields inherited from
 * BaseErr.
 */
package com.belveria.wallet.open.pay.api.model;

import com.belveria.wallet.dao.BaseErr;

public class PayAuthResponse extends BaseErr {
    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "result")
    public PayAuthInfo result;
}
