package com.belveria.wallet.dao.child;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.io.Serializable;

/**
 * 不同法币计价的金额
 */
public class CoinAmountMap implements Serializable {

    /*
    rmb: 人民币
    usd: 美元
    jpy: 日元
    eur: 欧元
    gbp: 英镑
    hkd: 港币
     */
    @a_2
    @c_2(a = "rmb")
    public String rmb;

    @a_2
    @c_2(a = "usd")
    public String usd;
    @a_2
    @c_2(a = "jpy")
    public String jpy;
    @a_2
    @c_2(a = "eur")
    public String eur;
    @a_2
    @c_2(a = "gbp")
    public String gbp;
    @a_2
    @c_2(a = "hkd")
    public String hkd;

    @a_2
    @c_2(a = "btc")
    public String btc;
}
