package com.belveria.wallet.dao.finance.flushorder;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

public class FlushOrderRecordEntity {
    /**
     * 订单号
     */
    @a_2
    @c_2(a = "orderNo")
    public String orderNo;

    /**
     * 状态
     */
    @a_2
    @c_2(a = "type")
    public String type;

    @a_2
    @c_2(a = "amount")
    public String amount;

    @a_2
    @c_2(a = "brushCoinName")
    public String brushCoinName;

}
