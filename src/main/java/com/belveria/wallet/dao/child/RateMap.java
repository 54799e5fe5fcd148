package com.belveria.wallet.dao.child;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class RateMap extends LitePalSupport implements Serializable {

    @a_2
    @c_2(a = "priceRmb")
    public String priceRmb;
    @a_2
    @c_2(a = "priceUsd")
    public String priceUsd;
    @a_2
    @c_2(a = "priceEur")
    public String priceEur;
    @a_2
    @c_2(a = "priceJpy")
    public String priceJpy;
    @a_2
    @c_2(a = "priceGbp")
    public String priceGbp;
    @a_2
    @c_2(a = "priceHkd")
    public String priceHkd;
    @a_2
    @c_2(a = "priceBtc")
    public String priceBtc;
}
