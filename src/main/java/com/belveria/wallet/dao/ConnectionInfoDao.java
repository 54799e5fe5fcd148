/*
 * Maps a reply listing contact channels: result.mapList holds ConnectionInfo entries, each a
 * connection text, an icon and the name of its connection type.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConnectionInfoDao extends BaseErr {

    @Expose
    @SerializedName("result")
    public ConnectionInfoResult result;

    public class ConnectionInfoResult {

        @Expose
        @SerializedName("desctxt")
        public String desctxt;
        @Expose
        @SerializedName("url")
        public String url;
        /**
         * Has no initializer, so it is null, not empty, when the reply omits "mapList"; check it
         * before iterating.
         */
        @Expose
        @SerializedName("mapList")
        public List<ConnectionInfo> mapList;
    }

    public class ConnectionInfo {

        @Expose
        @SerializedName("connection")
        public String connection;
        @Expose
        @SerializedName("icon")
        public String icon;
        @Expose
        @SerializedName("connectTypeName")
        public String connectTypeName;
    }
}
