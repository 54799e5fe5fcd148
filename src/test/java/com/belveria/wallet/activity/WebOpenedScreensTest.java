/*
 * Robolectric tests, with native graphics, of screens that a web page opens by naming their class:
 * the QR scanner, the wallet address screen, the old coin page and the old red packet list. Each
 * test creates accounts through AppTest and seeds them with credits, transfers or packets. It then
 * opens the screen with AppTest.openPage, or builds it with the extras another screen would pass,
 * and checks the shown views, toasts and started intents. setUp grants permissions before each
 * test, and tearDown signs out after it. The helpers feed the scanner a camera result or an album
 * picture, decode the displayed QR bitmap with ZXing, and fetch balances through the app's own
 * WalletProto request.
 */
package com.belveria.wallet.activity;

import static com.belveria.wallet.AppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.redpacket.RedPacketDetailActivity;
import com.belveria.wallet.activity.redpacket.RedPacketHistoryListActivity;
import com.belveria.wallet.activity.transfer.TransferAccountActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.CoinBalanceDao;
import com.belveria.wallet.dao.child.CoinBalance;
import com.belveria.wallet.proto.WalletProto;
import com.belveria.wallet.widget.pullrecycler.PullToRefreshRecycler;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.List;

/**
 * Jobs 90-94: the old screens that nothing in the app starts. A web page opens them through the
 * JS bridge's interfaceJump, which starts an activity by its class name with string extras.
 * Pictures are real (native graphics), so QR codes are drawn and read for real.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebOpenedScreensTest {

    /**
     * The application under test, set anew in setUp. It is used for permission grants, the
     * clipboard, the cache directory for picked pictures and the coin page's intent.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppTest.startStandIn();
        // Granted before each test, so that the permission checks of the scanner, the album pick
        // and the QR save find these permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Signing out after each test makes the next test start from no signed-in account.
        AppTest.signOut();
    }

    @Test
    public void theScannerShowsWhatTheCameraOrAPictureReads() throws Exception {
        AppTest.newAccount();
        // Opens the screen from JSON naming the class under "page", the same text a web page
        // passes to the bridge.
        ZXingActivity scanner = (ZXingActivity) AppTest.openPage("{\"page\":\"com.belveria.wallet.activity.ZXingActivity\"}");

        scanner.findViewById(R.id.button1).performClick();
        // The camera button starts CaptureActivity for a result; the test takes that request
        // instead of using a real camera.
        ShadowActivity.IntentForResult scan = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // CaptureActivity is built from the request with SCANNED_TEXT added, so it finishes with
        // that text as its result. returnResult then delivers the result back to the scanner.
        returnResult(scanner, scan, Robolectric.buildActivity(CaptureActivity.class,
                new Intent(scan.intent).putExtra(CaptureActivity.SCANNED_TEXT, "hello from the camera")).setup().get());
        assertEquals("Result: hello from the camera", ShadowToast.getTextOfLatestToast());

        // CodeUtils draws a real 300 by 300 QR code of the text. The scanner must decode it from
        // the picked PNG and show the same text.
        pickPicture(scanner, CodeUtils.createImage("0x52908400098527886E0F7030069857D2E4169EE7", 300, 300, null));
        assertEquals("Result: 0x52908400098527886E0F7030069857D2E4169EE7", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPictureWithoutACodeIsReported() throws Exception {
        AppTest.newAccount();
        ZXingActivity scanner = (ZXingActivity) AppTest.openPage("{\"page\":\"com.belveria.wallet.activity.ZXingActivity\"}");
        // An all-white picture contains no code to decode, so the scanner must report that
        // decoding failed.
        Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        pickPicture(scanner, blank);
        assertEquals(scanner.getString(R.string.analyse_qrcode_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theWalletAddressOfEachCoinShowsAsTextAndQrCode() throws Exception {
        AppTest.newAccount();
        MyWalletAdressActivity screen = (MyWalletAdressActivity) AppTest.openPage(
                "{\"page\":\"com.belveria.wallet.activity.MyWalletAdressActivity\"}");
        TextView address = screen.findViewById(R.id.tv_coin_token);
        // The address arrives asynchronously, so the test waits for non-empty text before reading
        // it.
        AppTest.waitUntil(() -> address.getText().length() > 0);
        Spinner coins = screen.findViewById(R.id.sp_coin);
        // The spinner lists three coins with SAC first, so the address first shown is SAC's.
        assertEquals(3, coins.getAdapter().getCount());
        assertEquals("SAC", coins.getAdapter().getItem(0));
        String sac = address.getText().toString();
        // The QR code is decoded from the displayed bitmap and must encode exactly the text shown.
        assertEquals(sac, readQr(screen));

        coins.setSelection(2);
        // Choosing position 2 loads another coin's address; the wait ends once the text differs
        // from SAC's.
        AppTest.waitUntil(() -> !sac.equals(address.getText().toString()));
        String eth = address.getText().toString();
        assertTrue(eth, eth.matches("0x[0-9a-f]{40}"));
        assertEquals(eth, readQr(screen));

        // The copy button puts the address currently shown on the clipboard as the first item of
        // its primary clip.
        screen.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(eth, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        screen.findViewById(R.id.iv_zxing).performLongClick();
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/eth.png");
        // A long press saves the QR code as a PNG named after the coin in lowercase (eth.png here)
        // under DCIM/Camera. The test waits for the file instead of checking at once.
        AppTest.waitUntil(saved::exists);
    }

    @Test
    public void theOldCoinPageShowsTheBalanceAndTransfersAndLinksOn() throws Exception {
        // Only phone's balances and records are checked; friend exists to receive the transfer.
        String friend = AppTest.newAccount();
        String phone = AppTest.newAccount();
        AppTest.verify(phone);
        AppTest.credit(phone, "USDT", "100");
        // The balance is now 100 − 10 = 90, which is what usdt is read as on the next step.
        AppTest.transfer(friend, "USDT", "10");
        // the coin and position a coin row of the home tab hands the coin page
        CoinBalance usdt = balanceOf("USDT");
        // coins that arrive meanwhile show: the page takes the balance the record list answers
        AppTest.credit(phone, "USDT", "5");
        // The page gets the CoinBalance object and position a home-tab row would pass, not a class
        // name from a web page.
        CoinDetailActivity page = Robolectric.buildActivity(CoinDetailActivity.class, new Intent(app, CoinDetailActivity.class)
                .putExtra("coinBalance", usdt).putExtra("position", 2)).setup().get();

        RecyclerView rows = ((PullToRefreshRecycler) page.findViewById(R.id.pullRecycler)).recyclerView;
        // Two children are expected: the header and the single record of the 10 USDT transfer.
        AppTest.waitUntil(() -> rows.getChildCount() == 2);
        View header = rows.getChildAt(0);
        assertEquals("USDT", text(header, R.id.coinNameTitleTv));
        // 95 = 100 credited − 10 sent + 5 credited after usdt was read. The header therefore shows
        // the newer balance, not usdt's 90.
        assertEquals("95", text(header, R.id.coinAmountTv));
        assertTrue(text(header, R.id.coinAddressTv).matches("0x[0-9a-f]{40}"));
        View record = rows.getChildAt(1);
        // The transfer out is shown signed and with its coin, as "-10 USDT".
        assertEquals("-10 USDT", text(record, R.id.amountTv));
        assertEquals("Success", text(record, R.id.statusTv));

        record.performClick();
        Intent detail = AppTest.nextStarted(page);
        assertEquals(TradeHistoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The record's id is passed on as a string extra, so the number from the account's record
        // is compared through String.valueOf.
        assertEquals(String.valueOf(AppTest.account(phone).records.get(0).get("recdId")), detail.getStringExtra("recdId"));
        // Transfer out and transfer in each pass the page's coin name under "coin_name", to the
        // transfer screen and the receipt screen respectively.
        page.findViewById(R.id.transferOutBtn).performClick();
        Intent transfer = AppTest.nextStarted(page);
        assertEquals(TransferAccountActivity.class.getName(), transfer.getComponent().getClassName());
        assertEquals("USDT", transfer.getStringExtra("coin_name"));
        page.findViewById(R.id.transferInBtn).performClick();
        Intent receive = AppTest.nextStarted(page);
        assertEquals(ReceiptMoneyActivity.class.getName(), receive.getComponent().getClassName());
        assertEquals("USDT", receive.getStringExtra("coin_name"));
    }

    @Test
    public void theOldCoinPageOpenedFromAWebPageHasNoCoinToShow() throws Exception {
        AppTest.newAccount();
        CoinDetailActivity page = (CoinDetailActivity) AppTest.openPage("{\"page\":\"com.belveria.wallet.activity.CoinDetailActivity\"}");
        // a web page can hand it text only, not the coin it needs: no request is sent
        AppTest.waitUntil(() -> true);
        assertEquals(page.getString(R.string.obtain_again), ShadowToast.getTextOfLatestToast());
        // Zero items means not even the header is drawn when no coin was handed over.
        assertEquals(0, ((PullToRefreshRecycler) page.findViewById(R.id.pullRecycler)).recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void theOldRedPacketListShowsSentAndReceivedPacketsAndOpensOne() throws Exception {
        String friend = AppTest.newAccount();
        AppTest.credit(friend, "USDT", "100");
        // createPacket takes the total and the number of shares, as the "30 USDT" and ":3" checks
        // below show for the 30, 3 packet.
        String friendsPacket = AppTest.createPacket("20", "2");
        String phone = AppTest.newAccount();
        String token = AppCache.getInstance().cacheDataRoot.userInfoDao.token;
        // The friend's packet is claimed with phone's token, so phone's list shows one received
        // share.
        AppTest.claim(friendsPacket, token);
        AppTest.credit(phone, "USDT", "100");
        String myPacket = AppTest.createPacket("30", "3");

        RedPacketHistoryListActivity list = (RedPacketHistoryListActivity) AppTest.openPage(
                "{\"page\":\"com.belveria.wallet.activity.redpacket.RedPacketHistoryListActivity\"}");
        RecyclerView rows = ((PullToRefreshRecycler) list.findViewById(R.id.pullRecycler)).recyclerView;
        AppTest.waitUntil(() -> rows.getChildCount() == 2);
        // the packet sent and the share of the friend's packet (the same second: in either order)
        String share = AppTest.account(phone).balance("USDT").subtract(new BigDecimal("70")).stripTrailingZeros().toPlainString();
        // The two rows come back in either order, so the sent row is picked by its text and the
        // other row is taken as the received one.
        View sent = "30 USDT".equals(text(rows.getChildAt(0), R.id.accountAndTypeTv)) ? rows.getChildAt(0) : rows.getChildAt(1);
        View received = sent == rows.getChildAt(0) ? rows.getChildAt(1) : rows.getChildAt(0);
        assertEquals("30 USDT", text(sent, R.id.accountAndTypeTv));
        // The sent packet shows its 3 shares, with 0 of them taken yet.
        assertEquals(list.getString(R.string.red_packet_num) + ":3  " + list.getString(R.string.already_token) + ":0",
                text(sent, R.id.redPacketTokenTv));
        assertEquals(share + " USDT", text(received, R.id.accountAndTypeTv));

        sent.performClick();
        Intent detail = AppTest.nextStarted(list);
        assertEquals(RedPacketDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen gets the last path segment of the packet link as "id"; for example,
        // a/b/42 gives 42.
        assertEquals(myPacket.substring(myPacket.lastIndexOf('/') + 1), detail.getStringExtra("id"));
    }

    /** Hands the scanner a picture of this bitmap from the album, as the gallery returns it. */
    private void pickPicture(ZXingActivity scanner, Bitmap picture) throws Exception {
        scanner.findViewById(R.id.button2).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        File file = File.createTempFile("picture", ".png", app.getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            // The bitmap is written as a PNG to a temporary cache file; PNG compression is
            // lossless, so the quality value has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picked file is returned as a file Uri with RESULT_OK, which the scanner then
        // decodes.
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static void returnResult(Activity to, ShadowActivity.IntentForResult started, Activity from) {
        // The capture screen must have finished before its result code and intent are passed to
        // the caller's onActivityResult.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(started.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The text of the QR code the address screen shows. */
    private static String readQr(MyWalletAdressActivity screen) throws Exception {
        // The bitmap is taken from the ImageView's drawable, so this works only while the view
        // holds a BitmapDrawable.
        Bitmap qr = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_zxing)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // ZXing turns the ARGB pixels into luminance, binarizes them and decodes; when no code is
        // found, decode throws instead of returning.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }

    /** The signed-in account's balances as the home tab asks for them. */
    private static List<CoinBalance> balances() {
        // The balance query uses the cached token of the signed-in account; AppTest.reply gives
        // back the reply the callback receives.
        CoinBalanceDao balances = AppTest.reply(callback -> new WalletProto().queryBalance(
                new WalletProto.BalanceRequest(AppCache.getInstance().cacheDataRoot.userInfoDao.token), callback));
        return balances.result.coinBalances;
    }

    /**
     * Returns the first balance whose coin matches, and fails the test with an AssertionError if
     * the account has none.
     */
    private static CoinBalance balanceOf(String coin) {
        for (CoinBalance balance : balances()) {
            if (coin.equals(balance.coin)) {
                return balance;
            }
        }
        throw new AssertionError("no " + coin);
    }
}
