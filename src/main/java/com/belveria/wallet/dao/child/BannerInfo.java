package com.belveria.wallet.dao.child;

import com.google.c.a.a_2;
import com.google.c.a.c_2;

import org.litepal.crud.LitePalSupport;

public class BannerInfo extends LitePalSupport {
    @a_2
    @c_2(a = "bannerName")
    public String bannerName;
    @a_2
    @c_2(a = "bannerUrl")
    public String bannerUrl;
    @a_2
    @c_2(a = "jumpUrl")
    public String jumpUrl;
    @a_2
    @c_2(a = "remark")
    public String remark;

}
