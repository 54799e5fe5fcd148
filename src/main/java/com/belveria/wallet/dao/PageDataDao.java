/*
 * Generic Gson model for one page of a paged reply: the list of T items together with page
 * counters, row bounds, neighbouring page numbers, boolean position flags and an array of page
 * numbers for navigation. RedPacketHistoryDao and RedPacketDetailDao use it as their list field,
 * each starting from an empty list.
 */
package com.belveria.wallet.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 分页对应实体类
 */
public class PageDataDao<T> {
    @SerializedName(value = "pageNum")
    @Expose
    public int pageNum;

    @SerializedName(value = "pageSize")
    @Expose
    public int pageSize;

    @SerializedName(value = "size")
    @Expose
    public int size;

    @SerializedName(value = "startRow")
    @Expose
    public int startRow;

    @SerializedName(value = "endRow")
    @Expose
    public int endRow;

    @SerializedName(value = "total")
    @Expose
    public int total;

    @SerializedName(value = "pages")
    @Expose
    public int pages;

    @SerializedName(value = "list")
    @Expose
    public List<T> list;

    @SerializedName(value = "orderBy")
    @Expose
    public String orderBy;

    @SerializedName(value = "firstPage")
    @Expose
    public int firstPage;

    @SerializedName(value = "prePage")
    @Expose
    public int prePage;

    @SerializedName(value = "nextPage")
    @Expose
    public int nextPage;

    @SerializedName(value = "lastPage")
    @Expose
    public int lastPage;

    @SerializedName(value = "isFirstPage")
    @Expose
    public boolean isFirstPage;

    @SerializedName(value = "isLastPage")
    @Expose
    public boolean isLastPage;

    @SerializedName(value = "hasPreviousPage")
    @Expose
    public boolean hasPreviousPage;

    @SerializedName(value = "hasNextPage")
    @Expose
    public boolean hasNextPage;

    @SerializedName(value = "navigatePages")
    @Expose
    public int navigatePages;

    /**
     * Starts as an empty array whenever the constructor runs, so length checks work in that case
     * without a null test.
     */
    @SerializedName(value = "navigatepageNums")
    @Expose
    public int[] navigatepageNums = new int[0];

    /**
     * 列表结构
     *
     * @param list
     */
    public PageDataDao(List<T> list) {
        // Stores the given reference as is, so later changes to the caller's list show up here,
        // and a null argument leaves list null.
        this.list = list;
    }
}
