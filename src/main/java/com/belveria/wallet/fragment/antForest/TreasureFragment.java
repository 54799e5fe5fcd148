/*
 * Shows the treasure-digging page: treasures in an AntForestView, today's profit and computing
 * power, three star-rated indexes and a scrolling tips bar. fetchData sends four independent
 * WalletApi requests, and each success callback updates only its own views. Taps on treasures in
 * the view lead to take requests. Each successful take is counted, and when the count matches the
 * number of treasures shown, the list is requested again. needFetch decides whether becoming
 * visible starts another fetch, and a result with request code 1000 always starts one.
 */
package com.belveria.wallet.fragment.antForest;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseApplication;
import com.belveria.wallet.Base.BaseAuthenFragment;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.BaseDao;
import com.belveria.wallet.dao.TakeTreasureDao;
import com.belveria.wallet.dao.TodayStartAbilityDao;
import com.belveria.wallet.dao.TodayTreasureAbilityDao;
import com.belveria.wallet.dao.TreasureListDao;
import com.belveria.wallet.dao.UserInfoWholeDao;
import com.belveria.wallet.fragment.BrowserFragment;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.utils.callback.ValidationCallback;
import com.belveria.wallet.utils.DeviceUtils;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * As the AntForestView stop listener, it receives collected-coin amounts and shows them as
 * floating text.
 */
public class TreasureFragment extends BaseAuthenFragment implements View.OnClickListener, AntForestView.StopListener {

    private static final String TAG = "TreasureFragment";

    private LinearLayout regionLayout;
    private LinearLayout strategyLayout;
    private LinearLayout abilityLayout;
    private ImageView bgImage;
    private ImageView inviteIv;
    private ImageView increaseIv;
    private AntForestView antForestView;
    private TextView myAssetsTv;
    private FrameLayout addAssetsLayout;
    private TextView marqueeTv;
    private FrameLayout marqueeLayout;
    private TextView predictProfitTv;
    private TextView profitHintTv;
    private TextView todayExponentTv;
    private TextView abilityTv;
    private TextView abilityCopyTv;
    private TextView abilityAbortTv;
    private ImageView closeIv;
    private FrameLayout pageLayout;
    private ObjectAnimator marqueeAnimator;

    /**
     * Stays null until a treasure list response carries mapUrl; until then the strategy, invite
     * and increase-power taps do nothing.
     */
    private TreasureListDao.ConfigLinkUrl linkUrls;
    /**
     * Static, so the last invite URL received is shared by every instance and kept after this
     * fragment is gone.
     */
    public static String inviteUrl = "";

    private boolean dataLoaded = false;
    private boolean firstShowIntro = true;
    /**
     * Last tips received with the treasure list; showIncreasePower reads it to choose between the
     * tips dialog and the increase-power page.
     */
    private TreasureListDao.MiningTipsInfo miningTips;
    private View rootView;
    /**
     * Number of treasures handed to AntForestView, including the inserted reward item; it is reset
     * with each new list.
     */
    private int treasureCount = 0;
    /**
     * Successful takes since the last list; onTreasureCompleted compares it with treasureCount.
     */
    private int finishedCount = 0;

    private BrowserFragment browserFragment;
    // 当前是否需要触发获取数据
    private boolean needFetch = true;

    private boolean shouldRefresh = true;

    public TreasureFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_treasure, null);
        // bindViews also starts the marquee and sizes the background, so every view field is set
        // before any fetch can touch it.
        bindViews(rootView);
        return rootView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LogUtils.debug(TAG, "onActivityCreated");
        // Defaults to true when the preference was never saved.
        firstShowIntro = SpUtil.getBoolean2(getAttachedContext(), "first_show_default_intro_page", true);
        // A pager makes its page visible before the page's view exists: the data loads now.
        if (getUserVisibleHint() && needFetch) {
            fetchData(rootView);
        }
    }

    private void releaseIntroView() {
        LogUtils.debug(TAG, "releaseDefaultIntroductionViewResource");
        if (pageLayout != null) {
            LogUtils.debug(TAG, "不为null，进行隐藏并清除默认页的所有子view");
            pageLayout.setVisibility(View.GONE);
            pageLayout.removeAllViews();

            pageLayout = null;
        }
    }

    /**
     * Data is fetched only while the page is visible, its view exists and needFetch is set;
     * needFetch is cleared once a non-empty treasure list arrives.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.debug(TAG, "setUserVisibleHint——>" + isVisibleToUser);
        // rootView is null before onCreateView; in that case onActivityCreated does the first
        // fetch instead.
        if (isVisibleToUser && needFetch && rootView != null) {
            fetchData(rootView);
        }
    }

    private void fetchData(View rootView) {
        LogUtils.debug(TAG, "fetchData");
        // With a blank token, only the treasure list is requested, and the index stars are drawn
        // from a zeroed info object instead of a server response.
        if (rootView == null || StringUtils.isBlank(AppCache.getInstance().cacheDataRoot.userInfoDao.token)) {
            fetchTreasureList();
            showDigIndicators(rootView, (new TodayStartAbilityDao()).new TodayStartAbilityInfo(0, 0));
            return;
        }

        // recreate() restarts the host activity; the requests below are still sent from this
        // instance.
        if (!isAdded() && getActivity() != null) {
            getActivity().recreate();
        }

        // The four requests have no order between them, and each callback touches only its own
        // views.
        fetchUserInfo();
        fetchTreasureList();
        fetchTodayStartAbility(rootView);
        fetchTodayTreasureAbility();
    }

    private void fetchUserInfo() {
        WalletApi walletApi2 = new WalletApi();
        walletApi2.getUserInfo(new WalletApi.UserInfoRequest(), new ProtoBase.ResultCallback<UserInfoWholeDao>() {
            @Override
            public void onSuccess(UserInfoWholeDao data) {
                dataLoaded = true;

                if (data != null) {
                    // A failed or empty response leaves the previous state untouched.
                    applyUserInfo(data);
                }
            }

            @Override
            public void onFailure(String msg, UserInfoWholeDao originalData) {
            }
        });
    }

    /**
     * Does nothing when AuditStatus is blank. Only "1" marks the view as authenticated and saves
     * is_authen; any other value clears the view flag but leaves the saved flag as it was. The
     * static fields are updated even when antForestView is already null.
     */
    private void applyUserInfo(UserInfoWholeDao data) {
        if (data.result == null || StringUtils.isBlank(data.result.AuditStatus)) {
            return;
        }
        BaseApplication.defaultWalletId = data.result.AuditStatus;
        if (antForestView != null) {
            if (BaseApplication.defaultWalletId.equals("1")) {
                antForestView.setAuthen(true);
                SpUtil.saveBoolean(getAttachedContext(), "is_authen", true);
            } else {
                antForestView.setAuthen(false);
            }
        }
        BaseApplication.loggedIn = StringUtils.isNotBlank(data.result.cardNo);
        BaseApplication.channelName = StringUtils.isNotBlank(data.result.reason) ? data.result.reason : "";
    }

    private void fetchTodayTreasureAbility() {
        WalletApi walletApi = new WalletApi();
        walletApi.getTodayTreasure(new WalletApi.TodayTreasureRequest(), new ProtoBase.ResultCallback<TodayTreasureAbilityDao>() {
            @Override
            public void onSuccess(TodayTreasureAbilityDao data) {
                dataLoaded = true;

                if (data != null && data.result != null) {
                    if (data.result != null) {
                        showAbility(data.result);
                    }
                }
            }

            @Override
            public void onFailure(String msg, TodayTreasureAbilityDao originalData) {

            }
        });
    }

    /**
     * A blank field keeps the text already shown; computePower is written to both power views.
     */
    private void showAbility(TodayTreasureAbilityDao.TodayTreasureAbilityResult result) {
        if (StringUtils.isNotBlank(result.amount)) {
            predictProfitTv.setText(result.amount);
        }
        if (StringUtils.isNotBlank(result.computePower)) {
            abilityTv.setText(result.computePower);
            abilityCopyTv.setText(result.computePower);
        }
    }

    /**
     * Uses the same views as showAbility, but the profit comes from treasureToSac in the take
     * response.
     */
    private void showTakeResult(TakeTreasureDao.TakeTreasureResult result) {
        if (result.takeTreasureReturnInfo != null) {
            if (StringUtils.isNotBlank(result.takeTreasureReturnInfo.treasureToSac)) {
                predictProfitTv.setText(result.takeTreasureReturnInfo.treasureToSac);
            }
            if (StringUtils.isNotBlank(result.takeTreasureReturnInfo.computePower)) {
                abilityTv.setText(result.takeTreasureReturnInfo.computePower);
                abilityCopyTv.setText(result.takeTreasureReturnInfo.computePower);
            }
        }
    }

    private void fetchTodayStartAbility(final View rootView) {
        WalletApi walletApi = new WalletApi();
        walletApi.getTodayIndex(new WalletApi.TodayStartAbilityRequest(), new ProtoBase.ResultCallback<TodayStartAbilityDao>() {
            @Override
            public void onSuccess(TodayStartAbilityDao data) {
                dataLoaded = true;

                if (data != null && data.result != null && data.result.list != null) {
                    // result.list is a single info object holding all three index values, not a
                    // collection.
                    showDigIndicators(rootView, data.result.list);
                }
            }

            @Override
            public void onFailure(String msg, TodayStartAbilityDao originalData) {

            }
        });
    }

    private void fetchTreasureList() {
        WalletApi walletApi = new WalletApi();
        walletApi.getTreasureList(new WalletApi.TreasureListRequest(), new ProtoBase.ResultCallback<TreasureListDao>() {
            @Override
            public void onSuccess(TreasureListDao data) {
                dataLoaded = true;

                if (data != null && data.result != null && data.result.list != null) {
                    // needFetch stays true only for an empty list, so the next time the page
                    // becomes visible it retries. A non-empty list stops refetching until every
                    // treasure is taken or request 1000 returns.
                    needFetch = data.result.list.size() == 0;
                    showTreasureList(data.result.list, data.result.isShow, data.result.reward, data.result.miningTips);
                }
                // Link URLs are taken whether or not the list itself was present.
                if (data != null && data.result != null && data.result.mapUrl != null) {
                    linkUrls = data.result.mapUrl;
                    inviteUrl = linkUrls.inviteUrl;
                }
            }

            @Override
            public void onFailure(String msg, TreasureListDao originalData) {
            }
        });
    }

    private void showTreasureList(List<TreasureListDao.TreasureInfo> list, boolean isShow, String reward, final TreasureListDao.MiningTipsInfo miningTipsInfo) {
        // With no tips in the response, treasure creation stays enabled.
        boolean treasureCreateEnbale = true;
        if (miningTipsInfo != null) {
            miningTips = miningTipsInfo;
            treasureCreateEnbale = miningTipsInfo.treasureCreateEnbale;
            if (StringUtils.isNotBlank(miningTipsInfo.scrollBarContent)) {
                // The text view is made as wide as its measured text plus 10 px, so the whole
                // message fits on one line while the translationX marquee moves it.
                int itemWidth = DisplayUtil.measureTextWidth(marqueeTv, miningTipsInfo.scrollBarContent);
                ViewGroup.LayoutParams lp = marqueeTv.getLayoutParams();
                lp.width = itemWidth + 10;
                marqueeTv.setLayoutParams(lp);
                marqueeTv.setText(miningTipsInfo.scrollBarContent);
                // The marquee and the region layout are shown in turn: tips text shows the
                // marquee, blank text shows the region block.
                marqueeLayout.setVisibility(View.VISIBLE);
                regionLayout.setVisibility(View.GONE);
                if (StringUtils.isNotBlank(miningTipsInfo.scrollBarUrl)) {
                    marqueeTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(getActivity(), BrowserActivity.class)
                                    .putExtra("url", miningTipsInfo.scrollBarUrl)
                                    .putExtra("finish_current_page", true));
                        }
                    });
                }
            } else {
                marqueeLayout.setVisibility(View.GONE);
                regionLayout.setVisibility(View.VISIBLE);
            }
        }

        if (list != null) {
            if (antForestView != null) {
                treasureCount = list.size();
                // Completions from an earlier list stop counting once a new list arrives.
                finishedCount = 0;
                // The reward is added to the front of the response's own list as an extra item
                // flagged isAuthenNotStyle, so takeTreasure sends it to the identity-reward
                // request. Example: 3 treasures plus a reward give treasureCount 4, and the fourth
                // successful take refetches.
                if (isShow && StringUtils.isNotBlank(reward)) {
                    TreasureListDao.TreasureInfo treasureInfo = (new TreasureListDao()).new TreasureInfo(reward, false);
                    treasureInfo.isAuthenNotStyle = true;
                    list.add(0, treasureInfo);
                    treasureCount++;
                }

                // AntForestView reports back through three callbacks: onSuccess means take this
                // treasure, onFinish shows the authentication hint, and onCancel checks login and
                // then mining eligibility.
                antForestView.setTreasureList(list, treasureCreateEnbale, new ValidationCallback<TreasureListDao.TreasureInfo>() {
                    @Override
                    public void onSuccess(TreasureListDao.TreasureInfo treasureInfo) {
                        super.onSuccess(treasureInfo);
                        Log.e(TAG, "onResultReturn——>开始请求挖宝接口");
                        takeTreasure(treasureInfo);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        Log.e(TAG, "onFailResultReturn，身份认证未通过、未进行过认证时回调");
                        showAuthenHint("");
                    }

                    @Override
                    public void onCancel() {
                        super.onCancel();
                        Log.e(TAG, "onResultReturn");
                        if (!requireLogin()) {
                            return;
                        }
                        handleSacNotEnough();
                    }
                });
                antForestView.setOnStopAnimateListener(this);
            }
        }
    }

    /**
     * Only failures lead to action. Code 70000 shows the server message, or a fallback string when
     * it is blank. Code -40022 shows the authentication hint. Other codes and success do nothing.
     */
    private void handleSacNotEnough() {
        WalletApi walletApi2 = new WalletApi();
        walletApi2.checkMiningEnable(new WalletApi.CheckMiningRequest(), new ProtoBase.ResultCallback<BaseDao>() {
            @Override
            public void onSuccess(BaseDao data) {
            }

            @Override
            public void onFailure(String msg, BaseDao originalData) {
                if (originalData != null) {
                    if (originalData.code == 70000) {
                        if (StringUtils.isNotBlank(msg)) {
                            ToastUtils.showToast(getActivity(), msg);
                        } else {
                            ToastUtils.showToast(getActivity(), getString(R.string.recharge_cuz_sac_not_enough));
                        }
                    } else if (originalData.code == -40022) {
                        showAuthenHint(msg);
                    }
                }
            }
        });
    }

    private void takeTreasure(TreasureListDao.TreasureInfo treasureInfo) {
        // && binds tighter than ||, so this returns for a null info, or for a blank recdId on a
        // normal item. A reward item with a blank recdId still goes ahead.
        if (treasureInfo == null || StringUtils.isBlank(treasureInfo.recdId) && !treasureInfo.isAuthenNotStyle) {
            return;
        }
        if (treasureInfo.isAuthenNotStyle) {
            takeBigSpecialTreasure();
        } else {
            takeNormalTreasure(treasureInfo);
        }
    }

    private void takeNormalTreasure(TreasureListDao.TreasureInfo treasureInfo) {
        WalletApi walletApi = new WalletApi();
        walletApi.takeTreasure(new WalletApi.TakeTreasureRequest(treasureInfo.recdId), new ProtoBase.ResultCallback<TakeTreasureDao>() {
            @Override
            public void onSuccess(TakeTreasureDao data) {
                // A completion is counted even when the response has no result. Failures are never
                // counted, so a refetch needs every take to succeed.
                onTreasureCompleted();

                if (data != null && data.result != null) {
                    showTakeResult(data.result);
                }
            }

            @Override
            public void onFailure(String msg, TakeTreasureDao originalData) {
                if (originalData != null && originalData.result != null) {
                    // The error dialog is shown only when the failure body carries a result with
                    // url and desctxt.
                    DisplayUtil.showErrorCodeDialog(getActivity(), originalData.code, originalData.result.url, originalData.result.desctxt);
                }
            }
        });
    }

    private void takeBigSpecialTreasure() {
        LogUtils.debug(TAG, "takeBigSpecialTreasure");
        WalletApi walletApi = new WalletApi();
        walletApi.getIdentityAuthReward(new WalletApi.IdentityAuthRewardRequest(), new ProtoBase.ResultCallback<TakeTreasureDao>() {
            @Override
            public void onSuccess(TakeTreasureDao data) {
                // Counts toward the same total as normal takes, because the reward item was
                // included in treasureCount.
                onTreasureCompleted();

                if (data != null && data.result != null) {
                    if (StringUtils.isNotBlank(data.msg)) {
                        ToastUtils.showToast(getActivity(), data.msg);
                    }
                    showTakeResult(data.result);
                }
            }

            @Override
            public void onFailure(String msg, TakeTreasureDao originalData) {
                if (originalData != null && originalData.result != null) {
                    DisplayUtil.showErrorCodeDialog(getActivity(), originalData.code, originalData.result.url, originalData.result.desctxt);
                }
            }
        });
    }

    /**
     * A null info leaves the stars as they were. All three rows use the same child ids, tittleTv
     * and ratingLl, so each lookup goes through its own row view.
     */
    private void showDigIndicators(View rootView, TodayStartAbilityDao.TodayStartAbilityInfo list) {
        if (list == null) {
            LogUtils.debug(TAG, "获取今日指数数据失败，不进行初始化");
            return;
        }

        View abilityNumLayout = rootView.findViewById(R.id.abilityNumLayout);
        ((TextView)abilityNumLayout.findViewById(R.id.tittleTv)).setText(R.string.dig_treasure_ability);
        LinearLayout ratingLl = abilityNumLayout.findViewById(R.id.ratingLl);
        drawStars(ratingLl, list.computePowerIndex);

        View luckLayout = rootView.findViewById(R.id.luckLayout);
        ((TextView)luckLayout.findViewById(R.id.tittleTv)).setText(R.string.dig_treasure_luck);
        LinearLayout ratingLl2 = luckLayout.findViewById(R.id.ratingLl);
        drawStars(ratingLl2, list.fortuneIndex);

        View activenessLayout = rootView.findViewById(R.id.activenessLayout);
        ((TextView)activenessLayout.findViewById(R.id.tittleTv)).setText(R.string.liveness);
        LinearLayout ratingLl3 = activenessLayout.findViewById(R.id.ratingLl);
        // The activity counter is updated on every redraw, even when the user is logged out and
        // the row then shows 0 stars.
        int ability = AbilityCounter.updateAbilityLevel(getAttachedContext());
        if (!isLoggedIn()) {
            ability = 0;
        }
        drawStars(ratingLl3, ability);
    }

    /**
     * Draws number filled stars and then 5 − number hollow ones, each 14 dp square with a 3 dp
     * left gap. Example: 3 gives 3 blue and 2 hollow; 7 gives 7 blue and no hollow; −1 gives 6
     * hollow.
     */
    private void drawStars(LinearLayout layout, int number) {
        if (layout == null || getContext() == null) {
            return;
        }
        // Clearing first keeps repeated redraws from adding more stars.
        layout.removeAllViews();
        for (int i = 0; i < number; i++) {
            ImageView imageView = new ImageView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(getActivity(), 14.0F), DisplayUtil.dpToPx(getActivity(), 14.0F));
            layoutParams.leftMargin = DisplayUtil.dpToPx(getActivity(), 3.0F);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            imageView.setLayoutParams(layoutParams);
            imageView.setImageResource(R.mipmap.icon_rating_star_blue);
            layout.addView(imageView);
        }
        int discount = 5 - number;
        for (int i = 0; i < discount; i ++) {
            ImageView imageView = new ImageView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(getActivity(), 14.0F), DisplayUtil.dpToPx(getActivity(), 14.0F));
            layoutParams.leftMargin = DisplayUtil.dpToPx(getActivity(), 3.0F);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            imageView.setLayoutParams(layoutParams);
            imageView.setImageResource(R.mipmap.icon_rating_star_hollow);
            layout.addView(imageView);
        }
    }

    private void bindViews(View view) {
        pageLayout = view.findViewById(R.id.pageFl);
        strategyLayout = view.findViewById(R.id.countAbilityStrategyLl);
        closeIv = view.findViewById(R.id.id_iv_close);
        regionLayout = view.findViewById(R.id.countAbilityRegionLl);
        abilityLayout = view.findViewById(R.id.countAbilityLl);
        bgImage = view.findViewById(R.id.bgIv);
        inviteIv = view.findViewById(R.id.inviteFriendIv);
        increaseIv = view.findViewById(R.id.increaseIv);
        antForestView = view.findViewById(R.id.antForestView);
        myAssetsTv = view.findViewById(R.id.id_tv_my_assets);
        addAssetsLayout = view.findViewById(R.id.id_ll_add_assets_anim);
        predictProfitTv = view.findViewById(R.id.predictProfitTv);
        profitHintTv = view.findViewById(R.id.profitHintTv);
        todayExponentTv = view.findViewById(R.id.todayExponentTv);
        abilityTv = view.findViewById(R.id.treasureAbilityTv);
        abilityCopyTv = view.findViewById(R.id.treasureAbilityCopyTv);
        abilityAbortTv = view.findViewById(R.id.treasureAbilityAbortTv);
        marqueeTv = view.findViewById(R.id.marqueeHorizontalTv);
        marqueeLayout = view.findViewById(R.id.marqueeFl);
        // The order matters: adjustLayout reads bgImage and antForestView, which must already be
        // bound above.
        setClickListeners();
        adjustLayout();

    }

    private void setClickListeners() {
        strategyLayout.setOnClickListener(this);
        closeIv.setOnClickListener(this);
        profitHintTv.setOnClickListener(this);
        todayExponentTv.setOnClickListener(this);
        inviteIv.setOnClickListener(this);
        increaseIv.setOnClickListener(this);
        startMarqueeAnimation();
    }

    /**
     * Moves the tips text from screenWidth − 400 to −screenWidth over 16 s and repeats without
     * end; onDestroy cancels it. Example: a 1080 px screen runs from 680 to −1080.
     */
    private void startMarqueeAnimation() {
        int screenWidth = DisplayUtil.getScreenWidth(getContext());
        ObjectAnimator animator = ObjectAnimator.ofFloat(marqueeTv, "translationX", screenWidth - 400, -screenWidth);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(20 * 800);
        animator.start();
        marqueeAnimator = animator;
    }

    private void adjustLayout() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bgImage.getLayoutParams();
        // The background image height is set to the home banner height.
        layoutParams.height = DisplayUtil.getHomeBannerHeight(getActivity());
        bgImage.setLayoutParams(layoutParams);

        // Both getLayoutParams calls return the object bgImage already holds, so antForestView is
        // given that same instance, with the banner height, and the two views share it.
        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) bgImage.getLayoutParams();
        layoutParams.height = DisplayUtil.getHomeBannerHeight(getActivity());
        antForestView.setLayoutParams(layoutParams2);

        // On notch devices the ability block gets a top margin taken from
        // activity_vertical_margin.
        if (DeviceUtils.isNotchDevice(getAttachedContext())) {
            DisplayUtil.setViewMargins(abilityLayout, 0, DisplayUtil.dpToPx(getAttachedContext(), (int) getResources().getDimension(R.dimen.activity_vertical_margin)), 0, 0);
        }
    }

    @Override
    public void onCoinCollected(String amount) {
        showAddedAmount(amount);
    }

    @Override
    public void onExitAnimate() {
        LogUtils.debug(TAG, "onExitAnimateListener");
    }

    /**
     * Adds a "+amount" label to addAssetsLayout, which floats up and is removed when its animation
     * ends.
     */
    private void showAddedAmount(String amount) {
        final TextView textView = new TextView(getActivity());
        textView.setText("+" + amount);
        textView.setTextColor(getResources().getColor(R.color.FONT_BLACK));
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER);
        addAssetsLayout.addView(textView);

        fadeOutAndRemove(textView);
    }

    private void fadeOutAndRemove(final TextView textView) {
        // Rises 100 px and fades out over 700 ms, slowing down toward the end.
        textView.animate().translationY(-100).alpha(0f).setDuration(700)
        .setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removal is posted to the UI thread; nothing is removed once the fragment has no
                // activity.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addAssetsLayout.removeView(textView);
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        })
        .setInterpolator(new DecelerateInterpolator())
        .start();
    }

    /**
     * Example: with treasureCount 2, the first success leaves finishedCount at 1, and the second
     * matches and refetches the list with needFetch set again.
     */
    private void onTreasureCompleted() {
        finishedCount ++;
        if (finishedCount == treasureCount) {
            needFetch = true;
            fetchTreasureList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_iv_close:
                antForestView.dismissBalls();
            	break;
            case R.id.countAbilityStrategyLl:
                // Does nothing until the treasure list has supplied a strategy URL.
                if (linkUrls == null || StringUtils.isBlank(linkUrls.strategyUrl)) {
                    return;
                }
                // add event
                MobclickAgent.onEvent(getAttachedContext(), "treasure_intoDigStrategy");
                startActivity(new Intent(getActivity(), BrowserActivity.class).putExtra("url", linkUrls.strategyUrl).putExtra("title", getString(R.string.dig_treasure_stratege)));
                break;
            case R.id.increaseIv:
                // Stops when requireLogin() returns false.
                if (!requireLogin()) {
                    return;
                }
                showIncreasePower();
                break;
            case R.id.inviteFriendIv:
                if (!requireLogin()) {
                    return;
                }
                if (linkUrls == null || StringUtils.isBlank(linkUrls.inviteUrl)) {
                    return;
                }
                // add event
                MobclickAgent.onEvent(getAttachedContext(), "treasure_intoInviteFriend");
                startActivity(new Intent(getActivity(), BrowserActivity.class).putExtra("url", linkUrls.inviteUrl).putExtra("title", getString(R.string.invite_friend)));
                break;
            case R.id.profitHintTv:
                DialogUtil.showLoading(getActivity());
                break;
            case R.id.todayExponentTv:
                DialogUtil.hideLoading(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * When tips say treasure creation is disabled and both tipsContent and tipsUrl are set, a
     * confirm dialog is shown, and its onCancel callback opens tipsUrl. Otherwise the
     * increase-power page opens with need_reload set, provided its URL has arrived.
     */
    private void showIncreasePower() {
        if (miningTips != null &&
                !miningTips.treasureCreateEnbale && StringUtils.isNotBlank(miningTips.tipsContent) && StringUtils.isNotBlank(miningTips.tipsUrl)) {
            DialogUtil.showConfirmDialog(getActivity(), "", miningTips.tipsContent
                    , getString(R.string.scan_detail), getString(R.string.cancel), new ValidationCallback() {
                        @Override
                        public void onCancel() {
                            super.onCancel();
                            startActivity(new Intent(getActivity(), BrowserActivity.class)
                                    .putExtra("url", miningTips.tipsUrl)
                                    .putExtra("finish_current_page", true));
                        }
                    });
        } else {
            if (linkUrls == null || StringUtils.isBlank(linkUrls.increasePowerUrl)) {
                return;
            }
            // add event
            MobclickAgent.onEvent(getAttachedContext(), "treasure_intoIncreasePower");
            startActivity(new Intent(getActivity(), BrowserActivity.class).putExtra("url", linkUrls.increasePowerUrl).putExtra("title", getString(R.string.increase_count_ability)).putExtra("need_reload", true));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the view makes the later null checks in applyUserInfo and showTreasureList skip
        // it when responses arrive after destruction.
        if (antForestView != null) {
            antForestView.dismissBalls();
            antForestView.removeAllViews();
            antForestView = null;
        }
        if (marqueeAnimator != null) {
            marqueeAnimator.cancel();
            marqueeAnimator = null;
        }
        if (marqueeTv != null) {
            if (marqueeTv.getAnimation() != null) {
                marqueeTv.getAnimation().cancel();
            }
            marqueeTv.clearAnimation();
        }
        // releaseIntroView nulls pageLayout, so calling it again does nothing.
        releaseIntroView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Success for request code 1000 sets needFetch and refetches everything at once, without
        // waiting for the page to become visible.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            needFetch = true;
            if (rootView != null) {
                fetchData(rootView);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts timing of the analytics page, which onPause ends under the same name.
        MobclickAgent.onPageStart("挖宝");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("挖宝");
    }

}
