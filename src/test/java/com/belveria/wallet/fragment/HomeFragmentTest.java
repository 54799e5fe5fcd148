package com.belveria.wallet.fragment;

import static com.belveria.wallet.AppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.BrowserActivity;
import com.belveria.wallet.activity.LoginActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.child.CoinBalance;
import com.belveria.wallet.utils.StringUtils;
import com.belveria.wallet.utils.cache.LitePalHelper;
import com.belveria.wallet.widget.MConvenientBanner;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/** Jobs 19-21: the home tab's balances and total, hiding them, banners and notices. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /** The row of a coin in the home list, or null. */
    public static View row(HomeFragment home, String coin) {
        // Only rows the list has laid out are children, so a coin scrolled out of view is reported
        // as null.
        ListView list = home.getView().findViewById(R.id.lv_coin_balance);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (coin.equals(text(list.getChildAt(i), R.id.tv_coin_name))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The stand-in's reference data. */
    private static JsonObject data() throws Exception {
        // The path is relative to the working directory of the test run; try-with-resources closes
        // the reader even if parsing fails.
        try (Reader in = new InputStreamReader(new FileInputStream("stubs/server/data.json"), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    @Test
    public void showsTheBalancesAndTheirTotalAndKeepsThemForTheNextStart() throws Exception {
        String phone = AppTest.newAccount();
        AppTest.credit(phone, "BTC", "0.5");
        HomeFragment home = AppTest.launchHome();
        // Balances arrive asynchronously, so wait for the total before reading the rows.
        AppTest.waitUntil(() -> "0.5".equals(text(home.getView(), R.id.tv_current_sac)));
        View btc = row(home, "BTC");
        assertEquals("0.5", text(btc, R.id.tv_account));
        // valued in the default currency, USD: 60000 USD a coin
        assertEquals("60000 U", text(btc, R.id.tv_coin_rate));
        // The value is the amount times the rate: 0.5 × 60000 = 30000.
        assertEquals("30000 U", text(btc, R.id.tv_rmb));
        boolean cached = false;
        for (CoinBalance balance : LitePalHelper.getCoinBalances()) {
            // OR-ing across every cached row passes if any row holds BTC at 0.5, whatever its
            // position.
            cached |= balance.coin.equals("BTC") && balance.amount.equals("0.5");
        }
        assertTrue("the balances are kept in LitePal", cached);
    }

    @Test
    public void loggedOutAsksToLogInAndOpensTheLogin() throws Exception {
        AppTest.startStandIn();
        // An empty token makes the app treat the user as logged out.
        AppCache.getInstance().cacheDataRoot.userInfoDao.token = "";
        HomeFragment home = AppTest.launchHome();
        TextView prompt = home.getView().findViewById(R.id.contentTv);
        assertTrue(prompt.isShown());
        assertEquals(home.getString(R.string.no_assets_and_need_login), prompt.getText().toString());
        assertFalse(home.getView().findViewById(R.id.lv_coin_balance).isShown());
        prompt.performClick();
        // The login screen must be asked to require a login, through the need_login extra.
        assertTrue(AppTest.startNext(LoginActivity.class).getIntent().getBooleanExtra("need_login", false));
    }

    @Test
    public void theEyeHidesAndShowsTheAmountsAndTheChoiceStays() throws Exception {
        String phone = AppTest.newAccount();
        AppTest.credit(phone, "BTC", "0.5");
        HomeFragment home = AppTest.launchHome();
        AppTest.waitUntil(() -> "0.5".equals(text(home.getView(), R.id.tv_current_sac)));
        home.getView().findViewById(R.id.assetsVisibilityIv).performClick();
        // The total is masked at once, while the rows update later, hence the wait on the next
        // line.
        assertEquals(StringUtils.maskPlaceholder(), text(home.getView(), R.id.tv_current_sac));
        AppTest.waitUntil(() -> StringUtils.maskPlaceholder().equals(text(row(home, "BTC"), R.id.tv_account)));
        assertEquals(StringUtils.maskPlaceholder(), text(row(home, "BTC"), R.id.tv_rmb));

        // A fresh launch must read the saved choice and start masked.
        HomeFragment again = AppTest.launchHome();
        AppTest.waitUntil(() -> row(again, "BTC") != null);
        assertEquals(StringUtils.maskPlaceholder(), text(again.getView(), R.id.tv_current_sac));
        assertEquals(StringUtils.maskPlaceholder(), text(row(again, "BTC"), R.id.tv_account));
        again.getView().findViewById(R.id.assetsVisibilityIv).performClick();
        assertEquals("0.5", text(again.getView(), R.id.tv_current_sac));
        AppTest.waitUntil(() -> "0.5".equals(text(row(again, "BTC"), R.id.tv_account)));
    }

    @Test
    public void bannersAndNoticesOpenTheirPagesInTheBrowser() throws Exception {
        AppTest.newAccount();
        HomeFragment home = AppTest.launchHome();
        JsonObject banners = data().getAsJsonObject("banners").getAsJsonObject("HomeTips");
        MConvenientBanner banner = home.getView().findViewById(R.id.convenientBanner);
        // Wait until the banner shows one page for each entry in the reference data.
        AppTest.waitUntil(() -> banner.isShown() && banner.getPageCount() == banners.getAsJsonArray("banners").size());
        int shown = banner.getCurrentIndex();
        // the banner's picture, which the stand-in's picture host serves, is shown once fetched
        ImageView picture = (ImageView) ((ViewGroup) banner.getChildAt(0)).getChildAt(shown);
        AppTest.waitUntil(() -> picture.getDrawable() != null);
        picture.performClick();
        // The entry at the same index gives the link and the name the browser should receive.
        JsonObject tapped = banners.getAsJsonArray("banners").get(shown).getAsJsonObject();
        BrowserActivity page = AppTest.startNext(BrowserActivity.class);
        assertEquals(tapped.get("jumpUrl").getAsString(), page.getIntent().getStringExtra("url"));
        assertEquals(tapped.get("bannerName").getAsString(), page.getIntent().getStringExtra("title"));

        JsonObject notice = data().getAsJsonArray("homeNotices").get(0).getAsJsonObject();
        View marquee = home.getView().findViewById(R.id.marqueeTv);
        AppTest.waitUntil(marquee::isShown);
        // The first flipper child wraps the first notice; its first child is the text view.
        TextView noticeText = (TextView) ((ViewGroup) ((ViewGroup) marquee.findViewById(R.id.viewFlipper)).getChildAt(0)).getChildAt(0);
        assertEquals(notice.get("title").getAsString(), noticeText.getText().toString());
        noticeText.performClick();
        page = AppTest.startNext(BrowserActivity.class);
        assertEquals(notice.get("jumpUrl").getAsString(), page.getIntent().getStringExtra("url"));
    }
}
