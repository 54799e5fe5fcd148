/*
 * Serializable holder pairing a nickname, starting as an empty string, with its uniqueness status.
 * The status starts at STATUS_DEFAULT (-1) until set to STATUS_UNIQUE (1) or STATUS_UNIQUE_NOT
 * (0), though the setter accepts any int.
 */
package com.belveria.wallet.dao.helper;

import java.io.Serializable;

/**
 * 昵称实体
 */
public class NickNameEntity implements Serializable{

    public final static int STATUS_DEFAULT=-1;//默认值
    public final static int STATUS_UNIQUE=1;//唯一
    public final static int STATUS_UNIQUE_NOT=0;//非唯一

    private String nickName="";//昵称
    private int uniquenessStatus=STATUS_DEFAULT;//用户名是否唯一

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getUniquenessStatus() {
        return uniquenessStatus;
    }

    public void setUniquenessStatus(int uniquenessStatus) {
        this.uniquenessStatus = uniquenessStatus;
    }
}
