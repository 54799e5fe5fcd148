// Stand-in for Umeng share 6.x (com.umeng.socialize.shareboard.ShareBoardConfig): the title,
// cancel text and dismiss listener of the share board.
package com.umeng.socialize.shareboard;

import android.widget.PopupWindow;

public class ShareBoardConfig {

    private String titleText;
    private String cancelButtonText;
    private PopupWindow.OnDismissListener dismissListener;

    public ShareBoardConfig setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    // The board is a plain list without pages, so there is no indicator to show or hide.
    public ShareBoardConfig setIndicatorVisibility(boolean visible) {
        return this;
    }

    public ShareBoardConfig setCancelButtonText(String cancelButtonText) {
        this.cancelButtonText = cancelButtonText;
        return this;
    }

    public ShareBoardConfig setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public String getTitleText() {
        return titleText;
    }

    public String getCancelButtonText() {
        return cancelButtonText;
    }

    public PopupWindow.OnDismissListener getOnDismissListener() {
        return dismissListener;
    }
}
