package com.belveria.wallet.dao;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.util.List;

public class ConnectionInfoDao extends BaseErr {

    @a_2
    @c_2(a = "result")
    public ConnectionInfoResult result;

    /**
     * Inner classes, so instances need an enclosing ConnectionInfoDao.
     */
    public class ConnectionInfoResult {

        @a_2
        @c_2(a = "desctxt")
        public String desctxt;
        @a_2
        @c_2(a = "url")
        public String url;
        /**
         * Has no initializer and stays null until assigned, so check it before iterating.
         */
        @a_2
        @c_2(a = "mapList")
        public List<ConnectionInfo> mapList;
    }

    public class ConnectionInfo {

        @a_2
        @c_2(a = "connection")
        public String connection;
        @a_2
        @c_2(a = "icon")
        public String icon;
        @a_2
        @c_2(a = "connectTypeName")
        public String connectTypeName;
    }
}
