package com.belveria.wallet.dao;

/**
 * A page the H5 asks to open in a new browser screen, parsed from its JSON config
 * ({"url": ..., "title": ...}).
 */
public class PageEntity {

    private String url;
    private String title;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
