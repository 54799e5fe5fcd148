/*
 * Gson model of a check response whose result object is read into allInfo.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * {
 * "code": 0,
 * "msg": "string",
 * "result": {
 * "desctxt": "string",
 * "url": "string",
 * "requestId": "string"
 * }
 * }
 */
public class AliCheckResultDao extends BaseErr {

    @SerializedName("result")
    @Expose
    public AliCheckResult allInfo;

    /**
     * An inner, non-static class, so creating one directly in Java needs an AliCheckResultDao
     * instance.
     */
    public class AliCheckResult {
        @SerializedName("desctxt")
        @Expose
        public String desctxt;
        @SerializedName("url")
        @Expose
        public String url;
        @SerializedName("requestId")
        @Expose
        public String requestId;
    }
}
