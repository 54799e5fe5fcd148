// Stand-in for Umeng share 6.x (com.umeng.socialize.ShareAction): no share service can be reached,
// so share() reports the start and the success of the share to the callback at once. open() shows
// the share board on the UI thread as a plain dialog listing the platforms and the added buttons,
// and hands the picked entry to the board callback.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.umeng.socialize.bean.PlatformName;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private Object media;
    private UMShareListener callback;
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
    private ShareBoardlistener boardListener;
    private final List<SnsPlatform> buttons = new ArrayList<>();

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.media = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        this.displayList = platforms;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        buttons.add(new SnsPlatform(keyword, showWord, icon, grayIcon, null));
        return this;
    }

    public void share() {
        // With no callback this stub does nothing at all, whereas Umeng still carries out the
        // share without one. Because nothing is ever sent here, onError and onCancel are never
        // called, unlike Umeng, which reports a failed or cancelled share through them.
        if (callback == null) {
            return;
        }
        callback.onStart(platform);
        callback.onResult(platform);
    }

    public void open(final ShareBoardConfig config) {
        // Pages ask for the board from their script's thread: the board is shown on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showBoard(config);
            }
        });
    }

    private void showBoard(ShareBoardConfig config) {
        final List<SnsPlatform> entries = new ArrayList<>();
        for (SHARE_MEDIA media : displayList) {
            entries.add(new SnsPlatform(media.getName(), label(media), null, null, media));
        }
        entries.addAll(buttons);
        String[] labels = new String[entries.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = entries.get(i).mShowWord;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SnsPlatform picked = entries.get(which);
                        if (boardListener != null) {
                            boardListener.onclick(picked, picked.mPlatform);
                        } else if (picked.mPlatform != null) {
                            setPlatform(picked.mPlatform).share();
                        }
                    }
                })
                .setNegativeButton(config != null && !TextUtils.isEmpty(config.getCancelButtonText())
                        ? config.getCancelButtonText() : "Cancel", null);
        if (config != null && !TextUtils.isEmpty(config.getTitleText())) {
            builder.setTitle(config.getTitleText());
        }
        final ShareBoardConfig boardConfig = config;
        if (config != null && config.getOnDismissListener() != null) {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    boardConfig.getOnDismissListener().onDismiss();
                }
            });
        }
        builder.show();
    }

    private static String label(SHARE_MEDIA media) {
        switch (media) {
            case WEIXIN:
                return PlatformName.WEIXIN;
            case WEIXIN_CIRCLE:
                return PlatformName.WEIXIN_CIRCLE;
            default:
                return PlatformName.SINA;
        }
    }
}
