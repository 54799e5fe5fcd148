/*
 * Gson model of the app configuration response. Its result carries url, desctxt, helpCenterUrl, a
 * permitUrls list and a speed object holding two ints, reqNum and reqTime.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppConfigDao extends BaseErr {

    @SerializedName("result")
    @Expose
    public Result result;


    public class Result {
        @SerializedName("url")
        @Expose
        public String url;
        @SerializedName("desctxt")
        @Expose
        public String desctxt;

        @SerializedName("speed")
        @Expose
        public SpeedEntity speed = new SpeedEntity();

        @SerializedName("helpCenterUrl")
        @Expose
        public String helpCenterUrl;
        @SerializedName("permitUrls")
        @Expose
        public List<String> permitUrls;

    }

    public class SpeedEntity {

        @SerializedName("reqNum")
        @Expose
        public int reqNum;


        @SerializedName("reqTime")
        @Expose
        public int reqTime;
    }
}
