package com.belveria.wallet.dao.finance.flushorder;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.util.List;

public class FlushOrderTransferRecordResult {

    @a_2
    @c_2(a = "url")
    public String url;
    @a_2
    @c_2(a = "desctxt")
    public String desctxt;

    @a_2
    @c_2(a = "list")
    public List<FlushOrderTransferRecordEntity> list;

}
