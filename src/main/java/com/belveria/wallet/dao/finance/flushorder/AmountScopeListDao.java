package com.belveria.wallet.dao.finance.flushorder;

import com.belveria.wallet.dao.BaseErr;
import com.google.c.a.a_2;
import com.google.c.a.c_2;

/**
 * 购买金额范围
 */
public class AmountScopeListDao extends BaseErr {
    @a_2
    @c_2(a = "result")
    public AmountScopeListResult result;
}
