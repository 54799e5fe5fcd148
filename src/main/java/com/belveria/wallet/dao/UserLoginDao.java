/*
 * Holds the login reply: result carries a token, a desctxt, a url, an update string and a version
 * string. result is null when its key is absent.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserLoginDao extends BaseErr {

    @Expose
    @SerializedName("result")
    public Result result;

    public class Result {

        @Expose
        @SerializedName("token")
        public String token;

        @Expose
        @SerializedName("desctxt")
        public String desctxt;

        @Expose
        @SerializedName("url")
        public String url;

        @Expose
        @SerializedName("update")
        public String update;

        /**
         * The JSON key version fills newestVersion, so search by the key, not the field name, when
         * tracing this value.
         */
        @Expose
        @SerializedName("version")
        public String newestVersion;
    }
}
