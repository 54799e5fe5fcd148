/*
 * Gson model that reads records along the path result.page.list into POSRecordProEntity items;
 * each level stays null when its key is absent.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * POS挖矿列表
 */
public class POSRecordDao extends BaseErr {
    @SerializedName(value = "result")
    @Expose
    public Result result;

    public static class Result {
        @SerializedName(value = "page")
        @Expose
        public Page page;
    }

    public static class Page {
        @SerializedName(value = "list")
        @Expose
        public List<POSRecordProEntity> list;
    }
}
