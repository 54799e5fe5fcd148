package com.belveria.wallet.dao.finance.flushorder;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.io.Serializable;

public class FlushOrderInfoEntity implements Serializable {

    /**
     * 用户拥有的刷单卡数量
     */
    @a_2
    @c_2(a = "levelCard")
    public String levelCard;
    /**
     * 用户可用余额 （字符串)
     */
    @a_2
    @c_2(a = "available")
    public String available;
    /**
     * 保证金 （字符串)
     */
    @a_2
    @c_2(a = "margin")
    public String margin;
    /**
     * "刷单收益 （字符串)"
     */
    @a_2
    @c_2(a = "profit")
    public String profit;
    /**
     * "刷单中的总金额 （字符串)"
     */
    @a_2
    @c_2(a = "brushing")
    public String brushing;
    /**
     * "已完成刷单金额 （字符串)"
     */
    @a_2
    @c_2(a = "brushed")
    public String brushed;
    /**
     * "刷单币种id （字符串)"
     */
    @a_2
    @c_2(a = "coinId")
    public String coinId;
    /**
     * "刷单币种名称 （字符串)"
     */
    @a_2
    @c_2(a = "coinName")
    public String coinName;
    /**
     * "刷单币种logo  （字符串)"
     */
    @a_2
    @c_2(a = "coinLogo")
    public String coinLogo;
    /**
     * "刷单币种 liquid coinid  （字符串)"
     */
    @a_2
    @c_2(a = "payCoinId")
    public String payCoinId;
    /**
     * "刷单币种 liquid coinName  （字符串)"
     */
    @a_2
    @c_2(a = "payCoinName")
    public String payCoinName;
    /**
     * "状态 （字符串)"
     */
    @a_2
    @c_2(a = "state")
    public String state;
    /**
     * 介绍
     */
    @a_2
    @c_2(a = "coinDetail")
    public String coinDetail;
}
