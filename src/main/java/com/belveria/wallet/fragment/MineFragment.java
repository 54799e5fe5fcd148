/*
 * Backs the account tab. It inflates one layout, binds its header views and setting rows, and
 * sends most row taps through a single onClick switch that checks login before starting another
 * screen. Each time the tab becomes visible, refreshData re-reads login state and fires
 * asynchronous requests for user info, account level and web page links, then redraws the unread
 * badge and the two-factor hint. The network callbacks write their results into fields such as
 * auditStatus, hasCard, userInfo, canInvite and h5Info, which later taps read, so a tap made
 * before a reply arrives sees the defaults. The two-factor binding state is kept in the static
 * ApiConstants.BindActions.currentStatus, so it outlives this fragment and its views.
 */
package com.belveria.wallet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveria.wallet.Base.BaseApplication;
import com.belveria.wallet.Base.BaseFragmentActivity;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.activity.ReceiptMoneyActivity;
import com.belveria.wallet.activity.SettingActivity;
import com.belveria.wallet.activity.TradeHistoryActivity;
import com.belveria.wallet.activity.authen.AuthenRegionActivity;
import com.belveria.wallet.activity.pet.SaveInviteActivity;
import com.belveria.wallet.activity.redpacket.RedPacketCreateActivity;
import com.belveria.wallet.activity.usercenter.EditNickNameActivity;
import com.belveria.wallet.activity.usercenter.MessageListActivity;
import com.belveria.wallet.activity.validation.GoogleCodeBuildActivity;
import com.belveria.wallet.activity.zupu.ProfitHistoryActivity;
import com.belveria.wallet.dao.CheckGoogleStatusDao;
import com.belveria.wallet.dao.H5InfoBean;
import com.belveria.wallet.dao.H5InfoDao;
import com.belveria.wallet.dao.TradeTypeListDao;
import com.belveria.wallet.dao.UserInfoWholeDao;
import com.belveria.wallet.fragment2.LazyFragment;
import com.belveria.wallet.fragment.antForest.TreasureFragment;
import com.belveria.wallet.proto.GoogleAuthProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.proto.WalletApi;
import com.belveria.wallet.proto.WalletProto;
import com.belveria.wallet.utils.DialogUtil;
import com.belveria.wallet.utils.DisplayUtil;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StatusBarUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.ToastUtils;
import com.belveria.wallet.utils.constant.ApiConstants;
import com.belveria.wallet.widget.GeneralSettingItem;
import com.belveria.wallet.widget.e.GoogleAuthDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.io.Serializable;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * The fragment is the click listener for every row registered in setClickListeners. Views are
 * looked up again on each onCreateView, so the view fields only ever point into the current view
 * tree.
 */
public class MineFragment extends LazyFragment implements View.OnClickListener {
    private static final String TAG = "MineFragment2";

    private GeneralSettingItem walletAddressItem, redPacketItem, historyItem, recommendItem, googleItem, authenItem, agencyItem;
    private GeneralSettingItem inviteItem, incomeItem;
    private GeneralSettingItem saveInviteItem;
    /**
     * Shown and hidden together with saveInviteItem by showSaveInviteEntry.
     */
    private View saveInviteDivider;

    private TextView telTv, nickNameTv, levelTv, unreadDotTv;
    private ImageView headIv, editNickNameIv, messageIv, settingIv;
    private FrameLayout topLayout;
    /**
     * Set in bindViews by casting getActivity(), so a host that is not a TabMainActivity throws
     * ClassCastException there. Several Intents use it as their context.
     */
    private TabMainActivity mainActivity;

    /**
     * Holds the audit status from the last user-info reply and stays empty until one arrives.
     * onClick compares it with "-1", "0", "1" and "2", so an empty value matches none of them and
     * the authen tap then only logs its event.
     */
    private String auditStatus = "";
    private String authReason = "";
    /**
     * True when the last reply had a non-blank cardNo. The authen tap uses it to decide whether
     * userInfo goes along to AuthenRegionActivity.
     */
    private boolean hasCard = false;
    private UserInfoWholeDao userInfo;
    private GoogleAuthDialog googleAuthDialog;
    /**
     * Null until loadH5Info succeeds. While it is null, openInviteRecord starts a reload instead
     * of opening a page.
     */
    private H5InfoBean h5Info = null;
    /**
     * Stays false until the account-info reply sets it. While false, the recommend row shows an
     * explanation dialog instead of the invite page.
     */
    private boolean canInvite = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        // Runs on every onCreateView, so a recreated view tree gets its views bound, sized and
        // wired again.
        resetLazyState();
        return rootView;
    }

    /**
     * Order matters. The views must be bound first, because setClickListeners dereferences them
     * and would throw on null.
     */
    protected void resetLazyState() {
        bindViews();
        initStatusBar();
        setClickListeners();
    }

    private void initStatusBar() {
        if (getActivity() != null && getActivity() instanceof BaseFragmentActivity) {
            StatusBarUtil.applyStatusBar((BaseFragmentActivity) getActivity());
        }
        // This is a silent check with no spinner and no dialog. It only refreshes currentStatus
        // and the googleItem hint.
        checkGoogleStatus(false);
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        // The badge and the host's notice fetch run only when logged in. refreshData runs on every
        // visible change, because its callees handle the logged-out state themselves.
        if (visible && isLoggedIn()) {
            updateUnreadBadge();
            if (getActivity() != null && getActivity() instanceof TabMainActivity) {
                ((TabMainActivity) getActivity()).fetchNoticeRecordData();
            }
        }
        if (visible) {
            refreshData();
        }
    }

    public void updateUnreadBadge() {
        // The count is read from preferences and shown both on the launcher icon and as a dot. For
        // example, a count of 3 shows the dot, while 0 or a negative count hides it.
        int count = SpUtil.getInt2(getAppContext(), "unread_notice_num", 0);
        ShortcutBadger.applyCount(getContext(), count);
        unreadDotTv.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);
    }

    private void bindViews() {
        mainActivity = (TabMainActivity) getActivity();
        headIv = (ImageView) rootView.findViewById(R.id.iv_head);
        walletAddressItem = (GeneralSettingItem) rootView.findViewById(R.id.gsi_my_walllet_address);
        redPacketItem = (GeneralSettingItem) rootView.findViewById(R.id.sendRedPacketGsi);
        historyItem = (GeneralSettingItem) rootView.findViewById(R.id.gsi_history);
        recommendItem = (GeneralSettingItem) rootView.findViewById(R.id.gsi_recommend);
        googleItem = (GeneralSettingItem) rootView.findViewById(R.id.gsi_google);
        authenItem = (GeneralSettingItem) rootView.findViewById(R.id.gsi_authen);
        agencyItem = (GeneralSettingItem) rootView.findViewById(R.id.gsi_config);
        inviteItem = (GeneralSettingItem) rootView.findViewById(R.id.gsi_my_invite);
        incomeItem = (GeneralSettingItem) rootView.findViewById(R.id.gsi_income);
        saveInviteItem = (GeneralSettingItem) rootView.findViewById(R.id.gsi_save_invite);
        saveInviteDivider = rootView.findViewById(R.id.v_save_invite);
        telTv = (TextView) rootView.findViewById(R.id.tv_tel);
        nickNameTv = (TextView) rootView.findViewById(R.id.nickNameTv);
        levelTv = (TextView) rootView.findViewById(R.id.tv_user_level);
        editNickNameIv = (ImageView) rootView.findViewById(R.id.editNickNameIv);
        messageIv = (ImageView) rootView.findViewById(R.id.messageIv);
        unreadDotTv = (TextView) rootView.findViewById(R.id.dotTv);
        settingIv = (ImageView) rootView.findViewById(R.id.settingIv);
        topLayout = (FrameLayout) rootView.findViewById(R.id.topFl);

        // redPacketItem and agencyItem are left out, so those rows keep their dividers.
        walletAddressItem.hideDivider();
        historyItem.hideDivider();
        recommendItem.hideDivider();
        googleItem.hideDivider();
        saveInviteItem.hideDivider();
        authenItem.hideDivider();
        inviteItem.hideDivider();
        incomeItem.hideDivider();

        // The views are already bound when this returns early; only the top-area sizing needs an
        // attached activity.
        if (getActivity() == null || !isAdded()) {
            return;
        }
        // Casting to LinearLayout.LayoutParams assumes topLayout sits inside a LinearLayout; any
        // other parent throws here.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
        layoutParams.height = DisplayUtil.getMinePageTopHeight(getActivity());
        topLayout.setLayoutParams(layoutParams);
    }

    private void loadH5Info() {
        // When logged out, no request is sent and h5Info keeps whatever it held.
        if (!isLoggedIn())
            return;
        WalletApi request = new WalletApi();
        request.getH5Info(new WalletApi.UserInfoRequest(), new ProtoBase.ResultCallback<H5InfoDao>() {
            @Override
            public void onSuccess(H5InfoDao data) {
                // Only a code-200 reply with a result replaces h5Info. Failures and other codes
                // keep the previous value, and the failure callback does nothing.
                if (data == null || data.code != 200 || data.result == null)
                    return;
                // This can still be null if the result carries no data, which openInviteRecord
                // treats the same as missing.
                h5Info = data.result.data;
            }

            @Override
            public void onFailure(String errorMsg, H5InfoDao errorData) {

            }
        });
    }

    private void loadUserInfo() {
        if (!isLoggedIn()) {
            // INVISIBLE keeps the badge's space in the layout, unlike the GONE used in the
            // callbacks below.
            levelTv.setVisibility(View.INVISIBLE);
            return;
        }
        WalletApi request = new WalletApi();
        // This request and the account-info request below go out back to back. Their replies can
        // arrive in either order and do not depend on each other.
        request.getUserInfo(new WalletApi.UserInfoRequest(), new ProtoBase.ResultCallback<UserInfoWholeDao>() {
            @Override
            public void onSuccess(final UserInfoWholeDao data) {
                // Any non-null reply is passed on whatever its code; showUserInfo does its own
                // result and AuditStatus checks.
                if (data != null) {
                    showUserInfo(data);
                }
            }

            @Override
            public void onFailure(String errorMsg, UserInfoWholeDao errorData) {
                if (errorData == null || errorData.result == null)
                    return;
                // The server's code, url and text are handed to DisplayUtil.handleErrorCode. A
                // failure with no result is dropped without a message.
                DisplayUtil.handleErrorCode(getActivity(), errorData.code, errorData.result.url, errorData.result.desctxt);
            }
        });

        request.getAppAccountInfo(new ProtoBase.ResultCallback<UserInfoWholeDao>() {
            @Override
            public void onSuccess(UserInfoWholeDao data) {
                if (data == null || data.code != 200 || data.result == null) {
                    levelTv.setVisibility(View.GONE);
                    return;
                }

                int nodeLevel = data.result.nodeLevel;
                // canInvite is recorded before the range check, so an out-of-range level still
                // updates the invite permission.
                canInvite = data.result.canInvite;

                // Valid levels are 0 to 4. Level 2, for example, shows pet_level_3 on
                // bg_head_img_2, and level 0 keeps the defaults set below. Levels of 5 or more, or
                // below 0, hide the badge.
                if (nodeLevel < 0 || nodeLevel >= 5) {
                    levelTv.setVisibility(View.GONE);
                    return;
                }

                // getString needs the fragment to be attached, and the reply can arrive after it
                // has been detached.
                if (!isAdded())
                    return;
                levelTv.setVisibility(View.VISIBLE);
                String text = getString(R.string.pet_level_1);
                int icon = R.drawable.bg_head_img_0;

                if (nodeLevel == 1) {
                    text = getString(R.string.pet_level_2);
                    icon = R.drawable.bg_head_img_1;
                } else if (nodeLevel == 2) {
                    text = getString(R.string.pet_level_3);
                    icon = R.drawable.bg_head_img_2;
                } else if (nodeLevel == 3) {
                    text = getString(R.string.pet_level_4);
                    icon = R.drawable.bg_head_img_3;
                } else if (nodeLevel == 4) {
                    text = getString(R.string.pet_level_5);
                    icon = R.drawable.bg_head_img_4;
                }

                levelTv.setText(text);
                levelTv.setBackgroundResource(icon);
            }

            @Override
            public void onFailure(String errorMsg, UserInfoWholeDao errorData) {
                levelTv.setVisibility(View.GONE);
            }
        });
    }

    private void showUserInfo(final UserInfoWholeDao info) {
        // Stored before any check, so userInfo can hold a reply whose result is null.
        userInfo = info;
        // A blank AuditStatus stops everything, including the nickname and phone. It also keeps a
        // null string out of the switch below, which would throw NullPointerException on null.
        if (info.result == null || StringUtils.isBlank(info.result.AuditStatus))
            return;

        if (StringUtils.isNotBlank(info.result.nickName)) {
            nickNameTv.setVisibility(View.VISIBLE);
            nickNameTv.setText(info.result.nickName);
            // The nickname is also cached in preferences under "nickname".
            SpUtil.saveString(getAppContext(), "nickname", info.result.nickName);
            // The edit icon appears only when nickStatus is exactly "1". The listener is rebuilt
            // on each reply and captures it, so the edit screen gets the latest nickname and
            // phone.
            if (StringUtils.isNotBlank(info.result.nickStatus) && info.result.nickStatus.equals("1")) {
                editNickNameIv.setVisibility(View.VISIBLE);
                editNickNameIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getActivity(), EditNickNameActivity.class)
                                .putExtra("nick_name", info.result.nickName)
                                .putExtra("phone", info.result.phone));
                    }
                });
            } else {
                editNickNameIv.setVisibility(View.INVISIBLE);
            }
        } else {
            nickNameTv.setVisibility(View.GONE);
        }
        // A missing phone clears the field, so an earlier value does not stay on screen.
        if (StringUtils.isNotBlank(info.result.phone)) {
            String tel = StringUtils.maskMiddle(info.result.phone);
            telTv.setText(tel);
        } else {
            telTv.setText("");
        }

        hasCard = StringUtils.isNotBlank(info.result.cardNo);
        auditStatus = info.result.AuditStatus;

        // These static BaseApplication fields outlive the fragment and are overwritten on every
        // reply that passes the check above.
        BaseApplication.defaultWalletId = info.result.AuditStatus;
        BaseApplication.loggedIn = hasCard;
        // channelName is never left null here; a blank reason becomes the empty string.
        if (StringUtils.isNotBlank(info.result.reason)) {
            BaseApplication.channelName = info.result.reason;
        } else {
            BaseApplication.channelName = "";
        }
        authReason = info.result.reason;

        // The state above is stored even after detach; only the resource lookups below need the
        // fragment attached.
        if (!isAdded())
            return;

        // A status outside these four leaves the authen hint as it was.
        switch (info.result.AuditStatus) {
            case "-1":
                authenItem.setRightHintWithColor(getString(R.string.not_already_authen), R.color.color_font_grey_white);
                break;
            case "0":
                authenItem.setRightHintWithColor(getString(R.string.ahthen_reject), R.color.color_font_grey_white);
                break;
            case "1":    //已实名认证
                authenItem.setRightHintWithColor(getString(R.string.authen_approval), R.color.color_font_grey_white);
                // Only approval writes is_authen. Other statuses never reset it to false.
                SpUtil.saveBoolean(getAppContext(), "is_authen", true);
                break;
            case "2":
                authenItem.setRightHintWithColor(getString(R.string.status_checking), R.color.color_font_grey_white);  //审核中
                break;
        }

        // The agency row is driven by the server. When brushAgency is present and isNotNull, it
        // shows that icon and title and opens jumpUrl in BrowserActivity; otherwise the row is
        // removed.
        if (info.result.brushAgency != null && info.result.brushAgency.isNotNull()) {
            agencyItem.setVisibility(View.VISIBLE);
            agencyItem.setSettingIcon(info.result.brushAgency.iconUrl);
            agencyItem.setSettingName(info.result.brushAgency.titleName);
            agencyItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), BrowserActivity.class)
                            .putExtra("url", info.result.brushAgency.jumpUrl));
                }
            });
        } else {
            agencyItem.setVisibility(View.GONE);
        }
    }

    public boolean isMainThread() {
        // True only when called on the thread that owns the main looper, that is, the UI thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    private void showCachedTel() {
        String tel = BaseApplication.appContext;
        // A blank cached value leaves telTv unchanged rather than clearing it.
        if (StringUtils.isNotBlank(tel)) {
            telTv.setText(tel);
        }
    }

    private void setClickListeners() {
        // Every row here shares onClick; agencyItem and editNickNameIv get their own listeners in
        // showUserInfo.
        headIv.setOnClickListener(this);
        saveInviteItem.setOnClickListener(this);
        redPacketItem.setOnClickListener(this);
        walletAddressItem.setOnClickListener(this);
        historyItem.setOnClickListener(this);
        recommendItem.setOnClickListener(this);
        inviteItem.setOnClickListener(this);
        incomeItem.setOnClickListener(this);
        googleItem.setOnClickListener(this);
        settingIv.setOnClickListener(this);
        authenItem.setOnClickListener(this);
        messageIv.setOnClickListener(this);
        nickNameTv.setOnClickListener(this);
    }

    /**
     * The login UI is set before the requests are sent. The last step uses the cached static
     * status, so the two-factor hint shows without waiting for the network.
     */
    protected void refreshData() {
        updateLoginState();
        loadUserInfo();
        loadH5Info();
        updateUnreadBadge();
        updateGoogleStatus(ApiConstants.BindActions.currentStatus);
    }

    private void updateLoginState() {
        // When logged out, the name field shows a login prompt and the save-invite entry is
        // hidden. Both branches set the text color to white.
        if (!isLoggedIn()) {
            nickNameTv.setText(R.string.login_or_register);
            nickNameTv.setTextColor(ContextCompat.getColor(getAppContext(), R.color.white));
            showSaveInviteEntry(false);
            return;
        }
        nickNameTv.setTextColor(ContextCompat.getColor(getAppContext(), R.color.white));
        showSaveInviteEntry(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the field to null makes the next showGoogleDialog build a new dialog.
        if (googleAuthDialog != null) {
            googleAuthDialog.dismiss();
            googleAuthDialog = null;
        }
        UMShareAPI.get(getAppContext()).release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head:
                // For the head and nickname taps, only the login check runs here.
                if (!requireLogin())
                    return;
                break;
            case R.id.nickNameTv:
                if (!requireLogin())
                    return;
                break;
            case R.id.settingIv:
                // Settings is the only target opened without a login check.
                startActivity(new Intent(mainActivity, SettingActivity.class));
                break;
            case R.id.messageIv:
                if (!requireLogin())
                    return;
                startActivity(new Intent(getAppContext(), MessageListActivity.class));
                break;
            case R.id.sendRedPacketGsi:
                if (!requireLogin())
                    return;
                // The analytics event is logged before the screen starts.
                MobclickAgent.onEvent(getContext(), "mine_intoRedPacket");
                startActivity(new Intent(getActivity(), RedPacketCreateActivity.class));
                break;
            case R.id.gsi_my_walllet_address:
                if (!requireLogin())
                    return;
                startActivity(new Intent(mainActivity, ReceiptMoneyActivity.class).putExtra("money_address_page_tag", true));
                break;
            case R.id.gsi_history:
                if (!requireLogin())
                    return;
                openTradeHistory();
                break;
            case R.id.gsi_income:
                // Same login gate as the other rows, written as a guarded call instead of an early
                // return.
                if (requireLogin())
                    startActivity(new Intent(getAppContext(), ProfitHistoryActivity.class));
                break;
            case R.id.gsi_recommend:
                if (!requireLogin())
                    return;
                // With permission, the invite page opens at once when TreasureFragment.inviteUrl
                // is cached; otherwise the URL is fetched first. Without permission, an
                // explanation dialog is shown.
                if (canInvite) {
                    if (StringUtils.isBlank(TreasureFragment.inviteUrl))
                        loadInviteUrlAndOpen();
                    else
                        openInvitePage();
                } else {
                    DialogUtil.showMessageDialogAlt(getActivity(), getString(R.string.invite_resaon_title), getString(R.string.invite_resaon), null);
                }
                break;
            case R.id.gsi_authen:
                if (!requireLogin())
                    return;
                MobclickAgent.onEvent(getContext(), "mine_intoAuthen");
                // The authen tap depends on auditStatus. "-1" opens the region screen, passing
                // userInfo only when a card number exists. "0" opens it with the rejection reason,
                // "1" and "2" only show a toast, and any other value does nothing beyond the
                // event.
                if (auditStatus.equals("-1")) {
                    if (hasCard) {
                        startActivity(new Intent(getAppContext(), AuthenRegionActivity.class)
                                .putExtra("user_info_whole_dao", userInfo));
                    } else {
                        startActivity(new Intent(getAppContext(), AuthenRegionActivity.class));
                    }
                } else if (auditStatus.equals("0")) {
                    startActivity(new Intent(getAppContext(), AuthenRegionActivity.class)
                            .putExtra("validation_rejection_reason", authReason));
                } else if (auditStatus.equals("1")) {
                    ToastUtils.showToast(getActivity(), getString(R.string.authen_approval_hint));
                } else if (auditStatus.equals("2")) {
                    ToastUtils.showToast(getActivity(), getString(R.string.authening_hint));
                }
                break;
            case R.id.gsi_my_invite:
                if (requireLogin())
                    openInviteRecord();
                break;
            case R.id.gsi_save_invite:
                if (requireLogin())
                    startActivity(new Intent(getAppContext(), SaveInviteActivity.class));
                break;
            case R.id.gsi_google:
                if (!requireLogin())
                    return;
                // An empty status means no check has succeeded yet. In that case the check runs
                // with a spinner and opens the dialog when it finishes; otherwise the cached
                // status is used at once.
                if ("".equals(ApiConstants.BindActions.currentStatus)) {
                    checkGoogleStatus(true);
                } else {
                    showGoogleDialog(true);
                }
                break;
        }
    }

    private void showSaveInviteEntry(boolean show) {
        saveInviteDivider.setVisibility(show ? View.VISIBLE : View.GONE);
        saveInviteItem.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showGoogleDialog(boolean show) {
        if (getActivity() == null || !isAdded())
            return;
        // "unbind" goes to the binding screen instead of the dialog. Any other status, including
        // "bind" and "suspend", uses the dialog.
        if (ApiConstants.BindActions.currentStatus.equals("unbind")) {
            startActivity(new Intent(getActivity(), GoogleCodeBuildActivity.class));
        } else {
            // The dialog is created once, anchored to the activity's decor view, and reused until
            // onDestroy clears it.
            if (googleAuthDialog == null) {
                googleAuthDialog = new GoogleAuthDialog(getActivity(), getActivity().getWindow().getDecorView());
            }
            if (show) {
                googleAuthDialog.show();
            } else {
                // hide keeps the instance for reuse, unlike the dismiss in onDestroy.
                googleAuthDialog.hide();
            }
        }
    }

    /**
     * Returns null until the dialog is first needed and again after onDestroy.
     */
    public GoogleAuthDialog getGoogleAuthDialog() {
        return googleAuthDialog;
    }

    private void openTradeHistory() {
        // The spinner is hidden in both callbacks, before anything else happens.
        showLoading();
        final WalletProto walletProto = new WalletProto();
        walletProto.queryTransferTypeList(new WalletProto.TransferTypeListRequest(), new ProtoBase.ResultCallback<TradeTypeListDao>() {
            @Override
            public void onSuccess(TradeTypeListDao data) {
                hideLoading();
                // A missing or empty list hides the spinner but opens nothing and shows no
                // message.
                if (data == null || data.result == null || data.result.list == null || data.result.list.size() <= 0)
                    return;
                Bundle b = new Bundle();
                // The list goes in as Serializable inside a Bundle, and that Bundle goes in the
                // Intent under the same key.
                b.putSerializable("trade_type_list", (Serializable) data.result.list);
                startActivity(new Intent(mainActivity, TradeHistoryActivity.class).putExtra("trade_type_list", b));
            }

            @Override
            public void onFailure(String errorMsg, TradeTypeListDao errorData) {
                hideLoading();
                // errorMsg is shown first, then any server code goes to handleErrorCode.
                ToastUtils.showToast(getContext(), errorMsg);
                if (errorData == null || errorData.result == null)
                    return;
                DisplayUtil.handleErrorCode(getActivity(), errorData.code, errorData.result.url, errorData.result.desctxt);
            }
        });
    }

    private void openInvitePage() {
        MobclickAgent.onEvent(getContext(), "mine_intoInviteFriend");
        // invite_friend_tag has the browser offer the invite rewards (InviteProfitRecordActivity).
        startActivity(new Intent(mainActivity, BrowserActivity.class)
                .putExtra("url", TreasureFragment.inviteUrl)
                .putExtra("title", getString(R.string.invite_friend))
                .putExtra("invite_friend_tag", true));
    }

    private void openInviteRecord() {
        MobclickAgent.onEvent(getContext(), "mine_intoInviteFriend");
        // When the link is missing, a reload starts and nothing opens. The user has to tap again
        // after it arrives, and no message is shown.
        if (h5Info == null || TextUtils.isEmpty(h5Info.inviteRecordUrl)) {
            loadH5Info();
            return;
        }
        startActivity(new Intent(mainActivity, BrowserActivity.class)
                .putExtra("url", h5Info.inviteRecordUrl)
                .putExtra("title", getString(R.string.my_invite_friend))
                .putExtra("show_share_btn", false));
    }

    private void loadInviteUrlAndOpen() {
        // The full user info is fetched only to read inviteUrl. The URL is cached in the static
        // TreasureFragment.inviteUrl, so later taps skip this request.
        showLoading();
        WalletApi api = new WalletApi();
        api.getUserInfo(new WalletApi.UserInfoRequest(), new ProtoBase.ResultCallback<UserInfoWholeDao>() {
            @Override
            public void onSuccess(UserInfoWholeDao data) {
                hideLoading();
                if (data == null || data.result == null)
                    return;
                if (StringUtils.isNotBlank(data.result.inviteUrl)) {
                    TreasureFragment.inviteUrl = data.result.inviteUrl;
                    openInvitePage();
                } else {
                    // A reply without a URL shows a try-later toast instead of opening the page.
                    ToastUtils.showToast(getActivity(), getString(R.string.try_later));
                }
            }

            @Override
            public void onFailure(String errorMsg, UserInfoWholeDao errorData) {
                hideLoading();
                if (errorData == null || errorData.result == null)
                    return;
                DisplayUtil.handleErrorCode(getActivity(), errorData.code, errorData.result.url, errorData.result.desctxt);
            }
        });
    }

    private void checkGoogleStatus(final boolean showProgress) {
        // showProgress is true only for the tap on the Google row; the check from initStatusBar
        // runs without a spinner or dialog.
        if (showProgress) {
            showLoading();
        }
        final GoogleAuthProto googleAuthProto = new GoogleAuthProto();
        googleAuthProto.checkGoogleStatus(new GoogleAuthProto.CheckGoogleStatusRequest(), new ProtoBase.ResultCallback<CheckGoogleStatusDao>() {
            @Override
            public void onSuccess(CheckGoogleStatusDao data) {
                if (showProgress) {
                    hideLoading();
                }
                // A blank or missing status is ignored, so currentStatus and the hint keep their
                // earlier values.
                if (data == null || data.result == null || !StringUtils.isNotBlank(data.result.status))
                    return;
                // The static field is set before the dialog opens, because showGoogleDialog reads
                // it to choose between the binding screen and the dialog.
                ApiConstants.BindActions.currentStatus = data.result.status;
                updateGoogleStatus(data.result.status);
                if (showProgress)
                    showGoogleDialog(true);
            }

            @Override
            public void onFailure(String errorMsg, CheckGoogleStatusDao errorData) {
                // Failures only clear the spinner; no message is shown and currentStatus stays as
                // it was.
                if (showProgress) {
                    hideLoading();
                }
            }
        });
    }

    private void updateGoogleStatus(String status) {
        // The static status can be null, and googleItem is null until bindViews runs, so either
        // case returns without touching the row.
        if (status == null)
            return;
        if (googleItem == null)
            return;
        // For example, "suspend" shows the already_abort hint. Any other value, including the
        // empty string, leaves the hint unchanged.
        if (status.equals("bind")) {
            googleItem.setRightHintWithColor(getString(R.string.already_open), R.color.color_font_grey_white);
        } else if (status.equals("suspend")) {
            googleItem.setRightHintWithColor(getString(R.string.already_abort), R.color.color_font_grey_white);
        } else if (status.equals("unbind")) {
            googleItem.setRightHintWithColor(getString(R.string.unbind), R.color.color_font_grey_white);
        }
    }

}
