/*
 * Gson model with two levels: the JSON "result" object maps to Result, whose "newVersion" object
 * maps to NewVersionResult. Each level has its own desctxt and url strings.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NewVersionDao extends BaseErr {

    @SerializedName(value = "result")
    @Expose
    public Result result;

    public class NewVersionResult {
        /**
         * 1、有新版本
         * 0、无新版本
         */
        @SerializedName(value = "update")
        @Expose
        public String update;

        /**
         * Read from the JSON key "version" into newestVersion, so match the key rather than the
         * field name when comparing with the server reply.
         */
        @SerializedName(value = "version")
        @Expose
        public String newestVersion;

        @SerializedName(value = "desctxt")
        @Expose
        public String desctxt;

        @SerializedName(value = "url")
        @Expose
        public String url;

    }

    public class Result {
        @SerializedName(value = "newVersion")
        @Expose
        public NewVersionResult newVersion;

        @SerializedName(value = "desctxt")
        @Expose
        public String desctxt;

        @SerializedName(value = "url")
        @Expose
        public String url;
    }
}
