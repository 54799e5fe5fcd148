package com.belveria.wallet.Base;

import android.app.Application;
import android.content.Context;

import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.child.CoinBalance;
import com.belveria.wallet.dao.child.SimpleCoinInfo;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.utils.LogUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.UmengHelper;

import org.litepal.LitePal;

import java.util.List;

/**
 * The application object. It holds the values that screens share for the life of the process;
 * several of them are named after something other than what they hold, as noted on each.
 */
public class BaseApplication extends Application {

    private static final String TAG = "BaseApplication";

    private static BaseApplication instance;

    /**
     * The logged-in user's phone number, set at login.
     */
    public static String appContext;

    /**
     * The limitInMaxAmount of the last balance reply, which the transfer confirmation reads as the
     * USD rate.
     */
    public static String appVersion;

    /**
     * The reason the real-name authentication was rejected, "" when there is none.
     */
    public static String channelName = "";

    /**
     * True when the user's info carries an ID card number.
     */
    public static boolean loggedIn;

    /**
     * The real-name authentication status from the user's info: "-1" not submitted, "0" rejected,
     * "1" approved, "2" under review. It is "" until the user's info has been read.
     */
    public static String defaultWalletId = "";

    /**
     * The cached list of URLs that may use the web pages' bridge.
     */
    public static List<String> pendingTokens;

    public static boolean debugMode;
    public static String deviceToken = "";
    public static String userToken = "";

    private static List<SimpleCoinInfo> simpleCoinInfos;
    private static List<CoinBalance> coinBalances;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LitePal.initialize(this);
        // Restores the session saved by the last run.
        AppCache.getInstance().load(this);
        // The API address saved by the rate limiter's switch replaces the built-in one.
        String savedApiAddress = SpUtil.getString2(this, "sp_current_api_address", "");
        if (StringUtils.isNotBlank(savedApiAddress)) {
            ProtoBase.baseUrl = savedApiAddress;
        }
        LogUtils.log(TAG, "baseUrl——>" + ProtoBase.baseUrl);
        UmengHelper.register(this);
    }

    /**
     * The application context, null before the application has been created.
     */
    public static Context getAppContext() {
        return instance != null ? instance.getApplicationContext() : null;
    }

    public static Application getAppInstance() {
        return instance;
    }

    public static List<SimpleCoinInfo> getSimpleCoinInfos() {
        return simpleCoinInfos;
    }

    public static void setSimpleCoinInfos(List<SimpleCoinInfo> simpleCoinInfos) {
        BaseApplication.simpleCoinInfos = simpleCoinInfos;
    }

    public static void setCoinBalances(List<CoinBalance> coinBalances) {
        BaseApplication.coinBalances = coinBalances;
    }
}
