/*
 * Activity base that opens the Umeng share board and sends shareEntity to the chosen platform.
 * showShareBoard renames three platform labels from string resources, lists those platforms plus a
 * custom copy_link button, and routes clicks to shareBoardListener. For the custom button, that
 * listener copies the jump URL. For a platform, it builds a share from shareEntity according to
 * shareType. shareListener reports errors and cancellations with toasts. Subclasses fill
 * shareEntity, directly or through setShareEntity, before opening the board.
 */
package com.belveria.wallet.Base;

import com.belveria.wallet.R;
import com.belveria.wallet.dao.ShareEntity;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.ShareUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.PlatformName;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class BaseShareActivity extends BaseActivity {

    private static final String TAG6 = "BaseShareActivity";
    private static final int SHARE_TYPE_WEB = 0;
    private static final int SHARE_TYPE_IMAGE = 1;
    private static final int SHARE_TYPE_TEXT = 2;
    private int shareType = SHARE_TYPE_WEB;
    //分享的实体
    protected ShareEntity shareEntity = new ShareEntity();

    /**
     * 执行好友分享或者分享到朋友圈等监听回调
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            LogUtils.errorWithLabel(TAG6, "shareListener onStart");
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            LogUtils.errorWithLabel(TAG6, "shareListener onResult");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            LogUtils.errorWithLabel(TAG6, "shareListener onError");
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.share_fail));
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            LogUtils.errorWithLabel(TAG6, "shareListener onCancel");
            LogUtils.errorWithLabel(TAG6, "分享取消了");
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.share_cancle));
        }
    };
    private ShareBoardlistener shareBoardListener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            LogUtils.errorWithLabel(TAG6, "shareBoardlistener onclick");
            // A null media marks a button added with addButton, and its keyword tells which one.
            // copy_link is the only keyword handled, so any other custom button does nothing.
            if (share_media == null) {//自定义类型
                LogUtils.errorWithLabel(TAG6, "shareBoardlistener 自定义类型");
                if (snsPlatform.mKeyword.equals("copy_link")) {
                    // Only a non-blank jump URL is copied. Otherwise the user gets the try-later
                    // toast.
                    if (shareEntity != null && StringUtils.isNotBlank(shareEntity.getJumpUrl())) {
                        AppUtils.copyToClipboard(getApplicationContext(), shareEntity.getJumpUrl());
                        ToastUtils.showShortToast(getApplicationContext(), getString(R.string.copy_success));
                    } else {
                        ToastUtils.showShortToast(getApplicationContext(), getString(R.string.try_later));
                    }
                }
            } else {
                // This availability check only controls the log line. The share below goes ahead
                // either way.
                if (ShareUtils.isPlatformAvailable(share_media.getName(), getActivity())) {
                    LogUtils.errorWithLabel(TAG6, "shareBoardlistener 分享——>" + new Gson().toJson(snsPlatform) + "    " + share_media);
                }

                if (StringUtils.isNotBlank(shareEntity.getTitle()) && shareType == SHARE_TYPE_TEXT) {
                    LogUtils.errorWithLabel(TAG6, "分享类型是——>文本   " + shareEntity.getTitle());
                    new ShareAction(getActivity())
                            .setPlatform(share_media)//传入平台
                            .withText(shareEntity.getTitle())//分享内容
                            .setCallback(shareListener)//回调监听器
                            .share();
                } else if (shareType == SHARE_TYPE_IMAGE) {

                } else if (shareType == SHARE_TYPE_WEB) {
                    // The share text falls back to a fixed resource string when the entity has no
                    // title. The web card's own title is set from the entity as it is.
                    String maintext = getString(R.string.justtoken_share);//分享描述
                    if (StringUtils.isNotBlank(shareEntity.getTitle())) {
                        maintext = shareEntity.getTitle();
                    }
                    // The card is built from the entity's jump URL, icon URL, title and content,
                    // and the icon URL is loaded as the thumbnail.
                    UMWeb web = new UMWeb(shareEntity.getJumpUrl());//设置跳转的链接
                    UMImage image = new UMImage(getActivity(), shareEntity.getIconUrl());
                    web.setTitle(shareEntity.getTitle());
                    web.setThumb(image);//缩略图
                    web.setDescription(shareEntity.getContent());//分享的描述信息

                    new ShareAction(getActivity())
                            .setPlatform(share_media)//传入平台
                            .withText(maintext)//分享文本的描述
                            .setCallback(shareListener)//回调监听器
                            .withMedia(web)
                            .share();
                }
            }
        }
    };

    public ShareEntity getShareEntity() {
        return shareEntity;
    }

    /**
     * Replaces the whole entity. The listener reads the field when a button is clicked, so a
     * replacement made before the click is the one used.
     */
    public void setShareEntity(ShareEntity shareEntity) {
        this.shareEntity = shareEntity;
    }

    public void showShareBoard() {
        LogUtils.errorWithLabel(TAG6, "showUmengShare");
        ShareBoardConfig config = new ShareBoardConfig();
        config.setTitleText("");//设置标题
        config.setIndicatorVisibility(false);//设置是否显示菜单指示器
        config.setCancelButtonText(getString(R.string.cancle_share));
        // These assignments change static labels of the share library. They affect every share
        // board opened later in the process, not only this one.
        PlatformName.WEIXIN = getString(R.string.wechat);
        PlatformName.WEIXIN_CIRCLE = getString(R.string.wechat_circle);
        PlatformName.SINA = getString(R.string.Weibo);

        new ShareAction(getActivity())
                .withText(getString(R.string.share))//分享的标题
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                .setShareboardclickCallback(shareBoardListener)//设置友盟分享监听器
                .addButton(getString(R.string.copy_link), "copy_link", "icon_copy", "icon_copy")//新增分享按钮
                .setCallback(shareListener)//回调监听器
                .open(config);
    }
}
