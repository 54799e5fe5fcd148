/*
 * Tests the receive screen, the wallet address screen reached from the mine tab, and transfer in
 * from another account. openReceive builds ReceiptMoneyActivity from the home tab's receive entry
 * and waits until BTC is the selected coin. shownAddress joins the address's two text views and
 * decode reads the screen's QR bitmap with ZXing, so each test compares what is shown with what is
 * encoded. The mine-tab test goes through MineTab.open and MineTab.start. The transfer-in test
 * builds TransferFromBitgoActivity from the intent the receive screen starts.
 */
package com.belveria.wallet;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.belveria.wallet.AppTest.balance;
import static com.belveria.wallet.AppTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.belveria.wallet.activity.ReceiptMoneyActivity;
import com.belveria.wallet.activity.TradeHistoryDetailActivity;
import com.belveria.wallet.activity.transfer.TransferFromBitgoActivity;
import com.belveria.wallet.dao.AppCache;
import com.belveria.wallet.dao.IsCoinAddrInWalletDao;
import com.belveria.wallet.proto.WalletProto;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

/** Jobs 31-33: my deposit address and its QR code, my wallet addresses, transfer in from HengJiu. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {

    static ReceiptMoneyActivity openReceive() throws Exception {
        ReceiptMoneyActivity receive = Robolectric.buildActivity(ReceiptMoneyActivity.class,
                TransferTest.tapHome(R.id.receiveTv)).setup().get();
        // the stand-in's address list replaces the cached one
        AppTest.waitUntil(() -> text(receive.findViewById(R.id.coinGsi), R.id.tv_setting_name).equals("BTC"));
        return receive;
    }

    /**
     * The address is split across two text views; only their concatenation is the full address.
     */
    static String shownAddress(ReceiptMoneyActivity receive) {
        return text(receive, R.id.tv_coin_token) + text(receive, R.id.tokenTwoTv);
    }

    static String decode(Bitmap qr) throws Exception {
        // Copies the bitmap's ARGB pixels row by row (stride equal to the width) into one array,
        // which ZXing then binarizes. decode throws if no code is found, failing the calling test.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    @Test
    public void receiveShowsMyDepositAddressAndItsQrCode() throws Exception {
        String phone = AppTest.newAccount();
        ReceiptMoneyActivity receive = openReceive();
        String address = shownAddress(receive);
        // A BTC address shown here begins with "1", and the QR code must encode exactly the shown
        // text.
        assertTrue(address.startsWith("1"));
        assertEquals(address, decode(receive.qrBitmap));
        assertTrue(text(receive, R.id.textHintTv).contains("BTC"));
        assertTrue(receive.findViewById(R.id.warningIv).isShown());
        // the wallet knows the address as this account's
        IsCoinAddrInWalletDao owner = AppTest.reply(callback -> new WalletProto().isCoinAddrInWallet(new WalletProto.IsCoinAddrInWalletRequest(
                address, AppCache.getInstance().cacheDataRoot.userInfoDao.token, "BTC"), callback));
        // The reply from isCoinAddrInWallet must name this test's new account as the address's
        // owner.
        assertEquals(phone, owner.result.phone);

        receive.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) receive.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the full joined address on the system clipboard, not only one of its two
        // parts.
        assertEquals(address, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(receive.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());

        // a long press saves the code to the gallery
        shadowOf(receive.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // Storage permissions are granted before the long press. The file is named after the coin,
        // and a length above zero proves it was written, since a missing file reads as zero.
        receive.findViewById(R.id.iv_zxing).performLongClick();
        File saved = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera/BTC.png");
        assertTrue(saved.length() > 0);
        assertEquals(receive.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());

        // another coin from the coin list
        receive.findViewById(R.id.coinGsi).performClick();
        // Picking ETH from the coin list changes the address and its QR code; the new address
        // begins with "0x" and differs from the BTC one.
        TransferTest.pickCoin("ETH");
        assertEquals("ETH", text(receive.findViewById(R.id.coinGsi), R.id.tv_setting_name));
        String eth = shownAddress(receive);
        assertTrue(eth.startsWith("0x") && !eth.equals(address));
        assertEquals(eth, decode(receive.qrBitmap));
        assertTrue(text(receive, R.id.textHintTv).contains("ETH"));
    }

    @Test
    public void myWalletAddressesFromTheMineTab() throws Exception {
        AppTest.newAccount();
        // The tap starts the activity asynchronously; MineTab.start waits for it and builds it.
        MineTab.open().tap(R.id.gsi_my_walllet_address);
        ReceiptMoneyActivity addresses = MineTab.start(ReceiptMoneyActivity.class);
        AppTest.waitUntil(() -> text(addresses.findViewById(R.id.coinGsi), R.id.tv_setting_name).equals("BTC"));
        // The same activity, opened from the mine tab, takes the wallet-address title and hides
        // the deposit hint, the warning and the transfer button.
        assertEquals(addresses.getString(R.string.my_wallet_address), text(addresses, R.id.tv_title));
        assertFalse(addresses.findViewById(R.id.textHintTv).isShown());
        assertFalse(addresses.findViewById(R.id.warningIv).isShown());
        assertFalse(addresses.findViewById(R.id.btn_transfer_info).isShown());
        assertEquals(shownAddress(addresses), decode(addresses.qrBitmap));
    }

    @Test
    public void transferInFromTheHengJiuAccount() throws Exception {
        String phone = AppTest.newAccount();
        // The account is verified before it is credited and before AppTest.toHengJiu sends 300 SAC
        // away.
        AppTest.verify(phone);
        AppTest.credit(phone, "SAC", "1000");
        // 300 SAC went to the HengJiu account before (10 SAC fee)
        AppTest.toHengJiu("SAC", "300");

        ReceiptMoneyActivity receive = openReceive();
        receive.findViewById(R.id.coinGsi).performClick();
        TransferTest.pickCoin("SAC");
        receive.findViewById(R.id.btn_transfer_info).performClick();
        // The transfer button starts the transfer-in screen; its intent is taken from the receive
        // screen's started list.
        TransferFromBitgoActivity transferIn = Robolectric.buildActivity(TransferFromBitgoActivity.class,
                shadowOf(receive).getNextStartedActivity()).setup().get();
        // The balance shown is the 300 SAC held in the other account, not the wallet balance.
        AppTest.waitUntil(() -> text(transferIn, R.id.balanceTv).equals("300"));
        assertEquals("SAC", text(transferIn.findViewById(R.id.coinGsi), R.id.tv_setting_name));

        // 400 exceeds that 300 balance and is refused locally with a toast.
        TransferTest.type(transferIn.findViewById(R.id.amountCet), "400");
        transferIn.findViewById(R.id.submitBtn).performClick();
        assertEquals(transferIn.getString(R.string.transfer_amount_no_bigger_than_balance), ShadowToast.getTextOfLatestToast());

        TransferTest.type(transferIn.findViewById(R.id.amountCet), "200");
        transferIn.findViewById(R.id.submitBtn).performClick();
        AppTest.waitUntil(transferIn::isFinishing);
        // On success the screen finishes and starts the trade detail screen for the new record.
        Intent detail = shadowOf(transferIn).getNextStartedActivity();
        assertEquals(TradeHistoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The account's first record must be this transfer, its orderNo passed as the recdId
        // extra.
        Map<String, Object> received = AppTest.account(phone).records.get(0);
        assertEquals(received.get("orderNo"), detail.getStringExtra("recdId"));
        // 1000 − 300 − 10 fee = 690 after the earlier transfer out, plus the 200 brought back in,
        // gives 890.
        assertEquals("890", balance(phone, "SAC"));
    }
}
