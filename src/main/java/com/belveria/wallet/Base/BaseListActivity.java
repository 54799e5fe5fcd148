/*
 * Base for list screens with element type T, built on a pull-to-refresh recycler: initData picks
 * one of two layouts by API level, initListeners looks up the fixed views and hides the keyboard
 * on list touches, and initViewModel creates the adapter and wires it with the layout manager and
 * item decoration factories. The inner ListAdapter sends holder creation, item count, view type
 * and full-span queries back to overridable methods of the activity, so a subclass keeps its rows
 * in items and implements onCreateViewHolder. Optional top, empty and bottom areas and a hint line
 * can be shown. A share board, built from the shareEntity field, can copy a link or share text or
 * a web page through the Umeng share library.
 */
package com.belveria.wallet.Base;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.R;
import com.belveria.wallet.dao.ShareEntity;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.ShareUtils;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.widget.pullrecycler.BaseViewHolder;
import com.belveria.wallet.widget.pullrecycler.DividerItemDecoration;
import com.belveria.wallet.widget.pullrecycler.PullToRefreshRecycler;
import com.belveria.wallet.widget.pullrecycler.RecyclerBaseAdapter;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.MyLinearLayoutManager;
import com.belveria.wallet.widget.pullrecycler.layoutmanager.PullLayoutManager;
import com.google.gson.Gson;
import com.rey.material.widget.Button;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.PlatformName;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;

/**
 * T is the element type of items; getItemCount reads that list, so a subclass that keeps its rows
 * elsewhere must also override getItemCount.
 */
public abstract class BaseListActivity<T> extends BaseActivity implements PullToRefreshRecycler.RefreshListener {
    private static final String TAG4 = "BaseListActivity";
    /**
     * The share type values are compared with shareType in shareBoardListener to pick how the
     * content is shared.
     */
    private static final int SHARE_TYPE_LINK = 0;
    private static final int SHARE_TYPE_IMAGE = 1;
    private static final int SHARE_TYPE_TEXT = 2;

    protected PullToRefreshRecycler recycler;
    protected FrameLayout topLayout, emptyLayout;
    protected LinearLayout bottomLayout;
    protected RecyclerBaseAdapter adapter;
    /**
     * Starts as an empty list, not null, so the default item count is 0 before any data arrives.
     */
    protected ArrayList<T> items = new ArrayList<>();
    protected Button transferOutButton, transferInButton;
    protected TextView bottomHintView;
    protected View headerView2;
    protected int pageNumber = 1, pageSize = 20;
    /**
     * Starts as SHARE_TYPE_LINK, which sends board clicks to the web-link branch of
     * shareBoardListener.
     */
    private int shareType = SHARE_TYPE_LINK;//当前分享的类型
    protected ShareEntity shareEntity = new ShareEntity();

    @Override
    protected void initData() {
        // Below API 21 the alternate layout is used; both layouts need the ids looked up in
        // initListeners, since that lookup does not depend on the version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setContentView(R.layout.activity_base_list);
        } else {
            setContentView(R.layout.activity_base_list_lollipop);
        }
    }

    protected void setRootBackground(int resId) {
        LinearLayout rootLl = (LinearLayout) findViewById(R.id.rootLl);
        // A resId of 0 or less is ignored, so the layout keeps its own background.
        if (rootLl != null && resId > 0)
            rootLl.setBackgroundResource(resId);
    }

    @Override
    protected void initListeners() {
        recycler = (PullToRefreshRecycler) findViewById(R.id.pullRecycler);
        topLayout = (FrameLayout) findViewById(R.id.topFl);
        emptyLayout = (FrameLayout) findViewById(R.id.emptyFl);
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLl);
        transferOutButton = (Button) findViewById(R.id.transferOutBtn);
        transferInButton = (Button) findViewById(R.id.transferInBtn);
        bottomHintView = (TextView) findViewById(R.id.bottomHintTv);

        // Guarded because a layout may lack the pull recycler or its inner list.
        if (recycler != null && recycler.recyclerView != null) {
            // The listener returns false so the list still scrolls and handles the touch after the
            // keyboard is hidden.
            recycler.recyclerView.setOnTouchListener((view, motionEvent) -> {
                hideKeyboardOnTouch(view, motionEvent);
                return false;
            });
        }
    }

    private boolean hideKeyboardOnTouch(View view, MotionEvent motionEvent) {
        // Acts only on ACTION_DOWN, once per gesture, and skips the call when the parent's input
        // manager is not set.
        if (null != this.inputMethodManager && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                this.inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
            }
        }
        return false;
    }

    protected void setListTitleBarVisible(boolean visible) {
        View listTitleBar = findViewById(R.id.listTitleBar);
        if (listTitleBar != null) {
            listTitleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void showHintView(String hinttxt, boolean paramBoolean) {
        LogUtils.log(TAG4, "showHintView——>" + hinttxt + " " + paramBoolean);
        // A layout without the hint view is tolerated. Asking to show a blank hint returns early,
        // so whatever hint was shown before stays visible.
        if (bottomHintView == null) return;
        if (paramBoolean) {
            if (StringUtils.isBlank(hinttxt)) return;
            bottomHintView.setVisibility(View.VISIBLE);
            bottomHintView.setText(hinttxt);
        } else {
            bottomHintView.setVisibility(View.GONE);
        }
    }

    /**
     * The left button calls callback.onSkip and the right calls callback.onStart; a resource id of
     * 0 keeps a button's default background. The bottom views and, when visible is true, callback
     * must be non-null.
     */
    protected void setBottomButtons(boolean visible, int leftResId, int rightResId,
                                    ValidationCallback callback) {
        if (visible) {
            bottomLayout.setVisibility(View.VISIBLE);
            if (leftResId > 0) transferOutButton.setBackgroundResource(leftResId);
            if (rightResId > 0) transferInButton.setBackgroundResource(rightResId);
            transferOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onSkip();
                }
            });
            transferInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.onStart();
                }
            });
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each call adds another child without removing the old ones, so calling it twice stacks both
     * views in the top area.
     */
    protected void addTopView(View paramView) {
        if (this.topLayout == null) return;
        this.topLayout.addView(paramView);
        this.topLayout.setVisibility(View.VISIBLE);
    }

    /**
     * With isReplace true, a new view replaces the current children, while a null view keeps them.
     * With isReplace false, a view is added only if the area is empty, so the first empty view
     * stays when later calls pass another.
     */
    protected void setEmptyView(boolean isEmpty, View paramView, boolean isReplace) {
        if (emptyLayout == null) {
            return;
        }
        if (isEmpty) {
            if (isReplace) {
                if (paramView != null && emptyLayout.getChildCount() > 0) {
                    emptyLayout.removeAllViews();
                }
                if (paramView != null) {
                    emptyLayout.addView(paramView);
                }
            } else {
                if (paramView != null && emptyLayout.getChildCount() == 0) {
                    emptyLayout.addView(paramView);
                }
            }

            emptyLayout.setVisibility(View.VISIBLE);
            // A click listener makes the overlay clickable, so taps on it are consumed instead of
            // reaching the list beneath.
            emptyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            // The touch listener returns false, so the click listener above still receives the tap
            // after the keyboard is hidden.
            emptyLayout.setOnTouchListener((view, motionEvent) -> {
                onEmptyTouch(view, motionEvent);
                return false;
            });
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private boolean onEmptyTouch(View view, MotionEvent motionEvent) {
        hideKeyboard();
        return false;
    }

    @Override
    protected void initViewModel() {
        // startPush must run before setAdapter; it assigns the adapter that the last line hands to
        // the recycler.
        startPush();
        recycler.setOnRefreshListener(this);
        recycler.setLayoutManager(createLayoutManager());
        recycler.addItemDecoration(createItemDecoration());
        recycler.setAdapter(adapter);
    }

    protected void setHeaderVisible(boolean isVisible) {
        if (isVisible) {
            this.headerView2.setVisibility(View.VISIBLE);
        } else {
            this.headerView2.setVisibility(View.GONE);
        }
    }

    protected void startPush() {
        // A subclass may override this to install its own adapter, as long as it assigns the
        // adapter field.
        this.adapter = new ListAdapter();
    }

    /**
     * The adapter holds no data of its own; each query is answered by the enclosing activity, so
     * changing items and refreshing the adapter is enough to update the list.
     */
    public class ListAdapter extends RecyclerBaseAdapter {
        @Override
        protected BaseViewHolder onCreateHolder(ViewGroup paramViewGroup, int paramInt) {
            return BaseListActivity.this.onCreateViewHolder(paramViewGroup, paramInt);
        }

        @Override
        protected int getDataCount() {
            return BaseListActivity.this.getItemCount();
        }

        @Override
        public boolean isFullSpan(int paramInt) {
            return BaseListActivity.this.isFullSpanItem(paramInt);
        }

        @Override
        protected int getDataViewType(int paramInt) {
            return BaseListActivity.this.getItemViewType(paramInt);
        }
    }

    protected abstract BaseViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt);

    /**
     * By default no row spans the full width and every row has view type 0; override both for
     * headers or mixed rows.
     */
    protected boolean isFullSpanItem(int paramInt) {
        return false;
    }

    protected int getItemViewType(int paramInt) {
        return 0;
    }

    protected PullLayoutManager createLayoutManager() {
        return new MyLinearLayoutManager(getApplicationContext());
    }

    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new DividerItemDecoration(getApplicationContext(), R.drawable.list_divider);
    }

    protected int getItemCount() {
        // Returns 0 when items has been set to null.
        return this.items != null ? this.items.size() : 0;
    }

    public ShareEntity getShareEntity() {
        return shareEntity;
    }

    public void setShareEntity(ShareEntity shareEntity) {
        this.shareEntity = shareEntity;
    }

    /**
     * Opens a share board listing three platforms plus a custom copy-link button whose keyword
     * copy_link is matched in shareBoardListener. Writing the static PlatformName labels changes
     * the library's labels for every share board opened afterwards, not only this one.
     */
    public void showShareBoard() {
        LogUtils.log(TAG4, "showUmengShare——>" + new Gson().toJson(shareEntity));
        ShareBoardConfig config = new ShareBoardConfig();
        config.setTitleText("");
        config.setIndicatorVisibility(false);
        config.setCancelButtonText(getString(R.string.cancle_share));
        PlatformName.WEIXIN = getString(R.string.wechat);
        PlatformName.WEIXIN_CIRCLE = getString(R.string.wechat_circle);
        PlatformName.SINA = getString(R.string.Weibo);
        //显示的平台，决定了面板上面显示平台的数量，如果分享成功的回调和分享面板上评台的点击事件，需要再下面的shareboardclickCallback 里面设置
        new ShareAction(getActivity()).withText(getString(R.string.share))
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.SINA)
                .setShareboardclickCallback(shareBoardListener)
                .addButton(getString(R.string.copy_link), "copy_link", "icon_copy", "icon_copy")
                .setCallback(shareListener)
                .open(config);
    }

    /**
     * Success records the invite_success analytics event; errors and cancels only log and show a
     * toast.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            LogUtils.log(TAG4, "shareListener onStart");
        }

        /**
         * 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            LogUtils.log(TAG4, "shareListener onResult");
            // The context used here is the one inherited from the parent class.
            MobclickAgent.onEvent(context, "invite_success");
        }

        /**
         * 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            LogUtils.log(TAG4, "shareListener onError");
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.share_fail));
        }

        /**
         * 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            LogUtils.log(TAG4, "shareListener onCancel");
            ToastUtils.showShortToast(getApplicationContext(), getString(R.string.share_cancle));
        }
    };
    /**
     * Board clicks arrive here. Custom buttons are handled first, and real platforms are then
     * shared according to shareType and the fields of shareEntity.
     */
    private ShareBoardlistener shareBoardListener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA platform) {
            LogUtils.log(TAG4, "shareBoardlistener onclick——>" + new Gson().toJson(shareEntity));
            // A null platform marks a custom button. Only copy_link is acted on: with a non-blank
            // jump URL it copies that URL, otherwise it asks the user to try later.
            if (platform == null) {
                LogUtils.log(TAG4, "shareBoardlistener 自定义类型");
                if (snsPlatform.mKeyword.equals("copy_link")) {//复制链接
                    if (shareEntity != null && StringUtils.isNotBlank(shareEntity.getJumpUrl())) {
                        AppUtils.copyToClipboard(getApplicationContext(), shareEntity.getJumpUrl());
                        ToastUtils.showShortToast(getApplicationContext(), getString(R.string.copy_success));
                    } else {
                        ToastUtils.showShortToast(getApplicationContext(), getString(R.string.try_later));
                    }
                }
                return;
            }

            // The availability result decides only whether this log line is written; the share
            // code below runs either way.
            if (ShareUtils.isPlatformAvailable(platform.getName(), getActivity())) {
                LogUtils.log(TAG4, "shareBoardlistener 分享——>" + new Gson().toJson(snsPlatform)+"    "+platform);
            }

            //判断不同的分享类型，做不同的分享
            if (StringUtils.isNotBlank(shareEntity.getTitle()) && shareType == SHARE_TYPE_TEXT) {//纯文本
                // Reached only when the title is non-blank and shareType is SHARE_TYPE_TEXT. A
                // text type with a blank title falls through to the link test, which fails too, so
                // nothing is shared.
                LogUtils.log(TAG4, "分享类型是——>文本   " + shareEntity.getTitle());
                new ShareAction(getActivity()).setPlatform(platform)
                        .withText(shareEntity.getTitle())
                        .setCallback(shareListener)
                        .share();
            } else if (shareType == SHARE_TYPE_LINK) {//链接
                // Counts the platform choice as an analytics event before building the share.
                LogUtils.log(TAG4, "分享类型是——>链接   " + shareEntity.getTitle());
                MobclickAgent.onEvent(context, "invite_chooseSharePlatform");
                String title;//分享文字标题
                // A blank title falls back to the justtoken_share string, so the shared page
                // always carries a title.
                if (StringUtils.isNotBlank(shareEntity.getTitle())) {
                    title = shareEntity.getTitle();
                } else {
                    title = getString(R.string.justtoken_share);
                }
                // The page links to the jump URL, shows the icon URL as its thumbnail and uses the
                // content as its description.
                UMWeb web = new UMWeb(shareEntity.getJumpUrl()); //跳转页面
                UMImage image = new UMImage(getActivity(), shareEntity.getIconUrl()); // 图标
                web.setTitle(title);
                web.setThumb(image);
                web.setDescription(shareEntity.getContent());
                new ShareAction(getActivity()).setPlatform(platform)
                        .withText(title)
                        .setCallback(shareListener)
                        .withMedia(web)
                        .share();
            }

        }
    };
}
