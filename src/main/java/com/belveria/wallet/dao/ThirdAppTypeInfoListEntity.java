/*
 * Describes one app category that Gson can fill and LitePal can store, because it extends
 * LitePalSupport. It holds a type code, a type name, and the apps of that type. The JSON key
 * appList fills the field list, which starts as an empty ArrayList.
 */
package com.belveria.wallet.dao;

import com.belveria.wallet.dao.child.ThirdAppInfo;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.LitePalSupport;

public class ThirdAppTypeInfoListEntity extends LitePalSupport implements Serializable {

    //应用类型编码
    @Expose
    @SerializedName("appType")
    public String appType;

    //应用类型名称（如果有空则影藏）
    @Expose
    @SerializedName("appTypeCn")
    public String appTypeCn;

    //	该应用类型下对应的应用列表
    @Expose
    @SerializedName("appList")
    public List<ThirdAppInfo> list = new ArrayList<>();

}
