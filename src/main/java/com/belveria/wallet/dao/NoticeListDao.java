/*
 * Gson model with a three-level path: result, then pageData, then a list of notice items made of
 * five string fields.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NoticeListDao extends BaseErr {
    @SerializedName(value = "result")
    @Expose
    public NoticeListResult result;

    /**
     * Every nested class here is an inner class, so Java code needs an enclosing NoticeListDao to
     * create one.
     */
    public class NoticeListResult {
        @SerializedName(value = "pageData")
        @Expose
        public NoticeListPageData pageData;
    }

    public class NoticeListPageData {
        @SerializedName(value = "desctxt")
        @Expose
        public String desctxt;

        @SerializedName(value = "url")
        @Expose
        public String url;

        /**
         * Starts as an empty ArrayList when the constructor runs, so a page made in Java code can
         * be iterated without a null check.
         */
        @SerializedName(value = "list")
        @Expose
        public List<NoticeInfo> list = new ArrayList<>();
    }

    public class NoticeInfo {
        @SerializedName(value = "id")
        @Expose
        public String id;

        @SerializedName(value = "title")
        @Expose
        public String title;

        @SerializedName(value = "content")
        @Expose
        public String content;

        @SerializedName(value = "jumpUrl")
        @Expose
        public String jumpUrl;

        @SerializedName(value = "type")
        @Expose
        public String type;
    }

}
