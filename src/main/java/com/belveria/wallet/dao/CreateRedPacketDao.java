/*
 * Maps the reply to creating a red packet. Result gives a title, content, an icon and a jump url,
 * plus a description and a url. The outer class and Result implement Serializable, so a parsed
 * reply can be passed whole through Java serialization.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CreateRedPacketDao extends BaseErr implements Serializable {

    @Expose
    @SerializedName("result")
    public Result result;

    public class Result implements Serializable {

        @Expose
        @SerializedName("icon")
        public String icon;
        @Expose
        @SerializedName("content")
        public String content;
        @Expose
        @SerializedName("desctxt")
        public String desctxt;
        @Expose
        @SerializedName("title")
        public String title;
        @Expose
        @SerializedName("jumpUrl")
        public String jumpUrl;
        @Expose
        @SerializedName("url")
        public String url;
    }
}
