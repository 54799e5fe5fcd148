/*
 * Gson-mapped wrapper that reads the JSON "list" array into ItemEntity objects, held in the field
 * named items.
 */
package com.belveria.wallet.hdmodule.http.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * @ClassName ItemListEntity
 * @Description 类描述：项目相关的列表
 **/
public class ItemListEntity implements Serializable {

    @Expose()
    @SerializedName(value = "list")
    public List<ItemEntity> items;
}
