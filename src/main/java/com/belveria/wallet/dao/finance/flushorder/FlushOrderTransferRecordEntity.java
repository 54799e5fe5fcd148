package com.belveria.wallet.dao.finance.flushorder;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

public class FlushOrderTransferRecordEntity {
    public final static String TYPE_IN = "1";
    public final static String TYPE_OUT = "2";
    /**
     * string type = 1;        //收支类型，1：转入，2：转出
     * string typeName = 2;       //收支类型名称（文字）
     * string createTime = 3;      // 时间
     * string coinName = 4;    // 币种
     * string amount = 5;      // 金额
     */
    @a_2
    @c_2(a = "type")
    public String type;


    @a_2
    @c_2(a = "typeName")
    public String typeName;


    @a_2
    @c_2(a = "createTime")
    public String createTime;


    @a_2
    @c_2(a = "coinName")
    public String coinName;


    @a_2
    @c_2(a = "amount")
    public String amount;


}
