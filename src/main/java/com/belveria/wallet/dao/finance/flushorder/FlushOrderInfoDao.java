package com.belveria.wallet.dao.finance.flushorder;

import com.belveria.wallet.dao.BaseErr;
import com.google.c.a.a_2;
import com.google.c.a.c_2;

/**
 * 刷单详情
 */
public class FlushOrderInfoDao extends BaseErr {

    @a_2
    @c_2(a = "result")
    public FlushOrderInfoResult result;
}
