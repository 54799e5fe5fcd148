/*
 * Carries a PayOrderDetail under the JSON key "result" beside BaseErr's code and msg. The field is
 * public and is also reachable through getResult and setResult.
 */
package com.belveria.wallet.open.pay.api.model;

import com.belveria.wallet.dao.BaseErr;

import java.io.Serializable;

public class PayOrderResponse extends BaseErr implements Serializable {

    @com.google.gson.annotations.Expose
    @com.google.gson.annotations.SerializedName(value = "result")
    public PayOrderDetail result;


    public PayOrderDetail getResult() {
        return result;
    }

    public void setResult(PayOrderDetail result) {
        this.result = result;
    }
}
