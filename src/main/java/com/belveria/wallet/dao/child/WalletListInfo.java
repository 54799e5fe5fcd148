package com.belveria.wallet.dao.child;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

import java.io.Serializable;

import org.litepal.crud.LitePalSupport;

public class WalletListInfo extends LitePalSupport implements Serializable {


    @a_2
    @c_2(a = "addr")
    public String addr = "";

    @a_2
    @c_2(a = "coinName")
    public String coinName = "";

    @a_2
    @c_2(a = "iconUrl")
    public String iconUrl = "";

    @a_2
    @c_2(a = "addrBase64")
    public String addrBase64;


    private String phone = "";

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
