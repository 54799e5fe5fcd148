package com.belveria.wallet.dao;

/**
 * What the share board shares: a title, a text, an icon and the link opened from the share.
 * webUrl is the page an H5 asks to capture as an image. The H5 hands it over as JSON with these
 * field names.
 */
public class ShareEntity {

    private String title;
    private String content;
    private String jumpUrl;
    private String iconUrl;
    private String webUrl;

    public ShareEntity() {
    }

    public ShareEntity(String title, String content, String jumpUrl, String iconUrl, String webUrl) {
        this.title = title;
        this.content = content;
        this.jumpUrl = jumpUrl;
        this.iconUrl = iconUrl;
        this.webUrl = webUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }
}
