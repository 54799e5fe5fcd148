/*
 * Root object that AppCache writes and reads as JSON; the constructor gives userInfoDao a new
 * UserInfoDao instance.
 */
package com.belveria.wallet.dao;

import com.belveria.wallet.dao.local.UserInfoDao;

public class AppCacheData {

    /**
     * 用户信息
     */
    public UserInfoDao userInfoDao;

    public AppCacheData() {
        userInfoDao = new UserInfoDao();
    }


}
