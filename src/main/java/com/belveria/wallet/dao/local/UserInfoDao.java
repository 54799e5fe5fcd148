package com.belveria.wallet.dao.local;

/**
 * 用户信息实体
 */
public class UserInfoDao {
    //用户电话号码
    public String phone;
    //用户token
    public String token;
}
