package com.belveria.wallet.dao;

import com.belveria.wallet.dao.child.ThirdAppInfo;
import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.LitePalSupport;

/**
 * list starts empty and its annotation names it appList, not list; the class is both a
 * LitePalSupport and Serializable.
 */
public class ThirdAppTypeInfoListEntity extends LitePalSupport implements Serializable {

    //应用类型编码
    @a_2
    @c_2(a = "appType")
    public String appType;

    //应用类型名称（如果有空则影藏）
    @a_2
    @c_2(a = "appTypeCn")
    public String appTypeCn;

    //	该应用类型下对应的应用列表
    @a_2
    @c_2(a = "appList")
    public List<ThirdAppInfo> list = new ArrayList<>();

}
