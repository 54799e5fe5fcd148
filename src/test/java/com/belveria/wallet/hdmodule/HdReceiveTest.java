/*
 * Checks the BTC receive screen. A wallet with a chosen child address is funded, its coin screen
 * is opened from the HD tab, and the receive button opens HDReceiptActivity. The test compares
 * four results: the address shown as text, the text decoded from the QR image with ZXing, the
 * clipboard after the copy tap, and a PNG saved by a long press on the code.
 */
package com.belveria.wallet.hdmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.hdmodule.activity.HDReceiptActivity;
import com.belveria.wallet.hdmodule.activity.btc.HDBtcCoinDetailActivity;
import com.belveria.wallet.hdmodule.http.data.entity.LocalBtcWalletEntity;
import com.belveria.wallet.utils.SpUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.consenlabs.tokencore.wallet.WalletManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/** Job 54: the receive screen of a BTC wallet: its address as text and as a QR code. */
@RunWith(RobolectricTestRunner.class)
public class HdReceiveTest {

    @Before
    public void setUp() {
        HdWallets.freshStart();
        // Granted before each test, because the long press saves an image under external storage.
        shadowOf(HdWallets.app()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");
    }

    /** The text of a QR code image. */
    static String decode(Bitmap image) throws Exception {
        // Reads the bitmap as one ARGB int per pixel, row by row, the layout RGBLuminanceSource
        // takes.
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // PURE_BARCODE tells the reader the image holds only the code, with nothing around it.
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        // HybridBinarizer turns luminance into black and white. If no code is found, decode
        // throws, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels))), hints).getText();
    }

    @Test
    public void showsTheChosenReceiveAddressToCopyAndSave() throws Exception {
        LocalBtcWalletEntity wallet = HdWallets.createBtcWallet("Shop", true);
        // the child address chosen on the wallet's address list
        String child = WalletManager.findWalletByAddress("BITCOIN", wallet.getAddress()).newReceiveAddress(3);
        // Stores the child under the wallet address plus _btc_selected_address, so the receive
        // screen shows the child rather than the wallet's own address.
        SpUtil.saveString(HdWallets.app(), wallet.getAddress() + "_btc_selected_address", child);
        // 1000 satoshi is 0.00001 BTC, the balance the coin row is opened with.
        HdWallets.fund(wallet.getAddress(), 1000);
        HDBtcCoinDetailActivity coin = BtcTransactionsTest.openCoinRow(HdWalletTabTest.openHdTab(), wallet, "0.00001");

        coin.findViewById(R.id.transferInBtn).performClick();
        HDReceiptActivity receive = AppTest.next(coin, HDReceiptActivity.class);
        // The address is split over two text views; joined, they must equal the child.
        String shown = ((TextView) receive.findViewById(R.id.tv_coin_token)).getText().toString()
                + ((TextView) receive.findViewById(R.id.tokenTwoTv)).getText().toString();
        assertEquals(child, shown);
        ImageView qr = receive.findViewById(R.id.iv_zxing);
        assertEquals(child, decode(((BitmapDrawable) qr.getDrawable()).getBitmap()));

        receive.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) receive.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy tap must put exactly the child address in the clipboard's first item.
        assertEquals(child, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        qr.performLongClick();
        // The long press saves the code as DCIM/Camera/BTC.png. File.length returns 0 for a
        // missing file, so a positive length shows the file was written.
        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/BTC.png");
        assertTrue(saved.length() > 0);
    }
}
