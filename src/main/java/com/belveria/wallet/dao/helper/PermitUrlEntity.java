/*
 * LitePal-backed, serializable record holding one URL string, given to the constructor and
 * changeable through the setter.
 */
package com.belveria.wallet.dao.helper;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

/**
 * 返回是否是特定的Url实体类
 */
public class PermitUrlEntity extends LitePalSupport implements Serializable {


    private String permitUrl;

    public PermitUrlEntity(String url){
        permitUrl=url;
    }

    public String getPermitUrl() {
        return permitUrl;
    }

    public void setPermitUrl(String permitUrl) {
        this.permitUrl = permitUrl;
    }

}
