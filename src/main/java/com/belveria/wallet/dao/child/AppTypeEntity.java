package com.belveria.wallet.dao.child;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.io.Serializable;

public class AppTypeEntity implements Serializable {

    @a_2
    @c_2(a = "appType")
    public String appType = "";
    @a_2
    @c_2(a = "appTypeCn")
    public String appTypeCn = "";

    public AppTypeEntity(String appType, String appTypeCn) {
        this.appType = appType;
        this.appTypeCn = appTypeCn;
    }
}
