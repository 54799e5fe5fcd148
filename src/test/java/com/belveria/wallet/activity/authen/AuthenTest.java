/*
 * Drives identity verification end to end from the mine tab: a name and ID number screen, a card
 * screen that takes front and back photos, and a hold-photo screen, after which the account is
 * under review. takePicture answers each photo request in turn: it picks the chooser's capture
 * entry, writes the camera's picture to the file the app named, answers an optional crop step,
 * then waits for the upload dialog to close. Each test starts with a fresh account and granted
 * camera and storage permissions, and reads the account record and the uploaded files back to
 * check what was sent.
 */
package com.belveria.wallet.activity.authen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.Base.BaseCameraActivity;
import com.belveria.wallet.MineTab;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.widget.GeneralMyCombinEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/** Job 76: verify identity with name and ID number, both sides of the card and a photo holding it. */
@RunWith(RobolectricTestRunner.class)
public class AuthenTest {

    @Test
    public void nameCardAndHoldPhotoGoToReview() throws Exception {
        // The phone returned by newAccount keys every later look-up of this account's record.
        String phone = AppTest.newAccount();
        // Granted before the first screen opens, since the later screens start the camera.
        grantCamera();
        MineTab tab = MineTab.open();
        tab.tap(R.id.gsi_authen);
        AuthenRegionActivity region = MineTab.start(AuthenRegionActivity.class);
        type(region, R.id.nameGmce, "Bella Rose");
        // An 18-character ID number; the rejection test shows that 13 characters are refused and
        // 15 accepted.
        type(region, R.id.idGmce, "11010519491231002X");
        region.findViewById(R.id.loginTv).performClick();

        AuthenIdCardActivity card = MineTab.start(AuthenIdCardActivity.class);
        // By the time the card screen starts, the first screen has already stored the ID number on
        // the account.
        assertEquals("11010519491231002X", AppTest.account(phone).cardNo);
        card.findViewById(R.id.frontIv).performClick();
        // The card photos go through the crop step; the hold photo below does not.
        takePicture(card, Color.RED, true);
        card.findViewById(R.id.backgroundIv).performClick();
        takePicture(card, Color.BLUE, true);
        card.findViewById(R.id.nextTv).performClick();

        AuthenHoldActivity hold = MineTab.start(AuthenHoldActivity.class);
        // Both card sides are uploaded and served back with content before the hold screen is
        // reached.
        assertTrue(served(AppTest.account(phone).cardFrontUrl).length > 0);
        assertTrue(served(AppTest.account(phone).cardBackUrl).length > 0);
        hold.findViewById(R.id.holdIv).performClick();
        takePicture(hold, Color.GREEN, false);
        hold.findViewById(R.id.nextTv).performClick();
        // Submitting the hold photo returns to the main tab screen and leaves the account's
        // auditStatus at "2".
        MineTab.start(TabMainActivity.class);
        assertEquals("2", AppTest.account(phone).auditStatus);
        assertTrue(served(AppTest.account(phone).holdImgUrl).length > 0);

        // the mine tab tells it is being checked, and the entry opens no form again
        MineTab again = MineTab.open();
        assertEquals(again.main.getString(R.string.status_checking), again.hint(R.id.gsi_authen));
        again.tap(R.id.gsi_authen);
        assertEquals(again.main.getString(R.string.authening_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(null, MineTab.nextStarted(AuthenRegionActivity.class));
    }

    @Test
    public void aRejectionShowsItsReasonAndTheStepsCheckTheirInput() {
        String phone = AppTest.newAccount();
        grantCamera();
        // Setting auditStatus "0" and a reason on the record before the tab opens puts the account
        // in the rejected state that the tab reads.
        AppTest.account(phone).auditStatus = "0";
        AppTest.account(phone).reason = "The name and the ID number don't match";
        MineTab tab = MineTab.open();
        assertEquals(tab.main.getString(R.string.ahthen_reject), tab.hint(R.id.gsi_authen));
        tab.tap(R.id.gsi_authen);
        AuthenRegionActivity region = MineTab.start(AuthenRegionActivity.class);
        // The reason dialog is already showing as the region screen opens, so it is the latest
        // dialog.
        Dialog reason = ShadowDialog.getLatestDialog();
        assertTrue(reason.isShowing());
        ArrayList<View> found = new ArrayList<>();
        // Exactly one view in the dialog's tree holds the reason text.
        reason.getWindow().getDecorView().findViewsWithText(found, "The name and the ID number don't match", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());

        // The checks run in order, one toast per tap: empty name first, then empty ID number, then
        // a wrong length.
        region.findViewById(R.id.loginTv).performClick();
        assertEquals(region.getString(R.string.err_name_not_null), ShadowToast.getTextOfLatestToast());
        type(region, R.id.nameGmce, "Bella Rose");
        region.findViewById(R.id.loginTv).performClick();
        assertEquals(region.getString(R.string.err_id_card_not_null), ShadowToast.getTextOfLatestToast());
        type(region, R.id.idGmce, "1101051949123");
        region.findViewById(R.id.loginTv).performClick();
        assertEquals(region.getString(R.string.err_id_card_length), ShadowToast.getTextOfLatestToast());
        // A refused ID number is never stored, so the record's cardNo stays empty.
        assertEquals("", AppTest.account(phone).cardNo);

        // 15 characters pass the length check, where 13 did not.
        type(region, R.id.idGmce, "110105194912310");
        region.findViewById(R.id.loginTv).performClick();
        AuthenIdCardActivity card = MineTab.start(AuthenIdCardActivity.class);
        // Next with no front photo is refused with a toast, and the hold screen never starts.
        card.findViewById(R.id.nextTv).performClick();
        assertEquals(card.getString(R.string.upload_front_id_card), ShadowToast.getTextOfLatestToast());
        assertEquals(null, MineTab.nextStarted(AuthenHoldActivity.class));
    }

    /**
     * Chooses "capture" in the screen's chooser and plays the camera (a device): it writes a
     * picture to the address the app gave and reports success; the crop step, when the screen
     * asks for one, keeps the picture. Waits until the picture is uploaded.
     */
    private static void takePicture(BaseCameraActivity screen, int color, boolean cropped) throws Exception {
        // The screen's tap opened a list dialog, and its first entry must be the capture option.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(screen.getString(R.string.capture), ((TextView) choices.getAdapter().getView(0, null, choices)).getText().toString());
        choices.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = MineTab.startedForResult(screen);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap picture = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        // the file behind the app's FileProvider address (its "external" root is the external storage)
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A provider path such as "/external/a.jpg" becomes a.jpg under the external storage root;
        // only the leading "/external/" is removed.
        File file = new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external/", ""));
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The camera result carries no data intent, so the screen has to read the picture from the
        // file written above.
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);
        if (cropped) {
            // With cropping, the screen starts a crop request after the camera result; answering
            // it with success and no data leaves the file as written.
            ShadowActivity.IntentForResult crop = MineTab.startedForResult(screen);
            assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
            shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, null);
        }
        // Fetched after the results, so the latest dialog is the one shown during the upload;
        // waiting for it to close means the upload ended before the next step.
        Dialog loading = ShadowDialog.getLatestDialog();
        AppTest.waitUntil(() -> !loading.isShowing());
    }

    private static void grantCamera() {
        // The shadow application grants these, so the screens' permission checks pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The bytes the stand-in serves at an uploaded file's address. */
    private static byte[] served(String url) throws Exception {
        // Opens the address directly, so the uploaded file must be reachable from the test at that
        // URL.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies 4096 bytes at a time until read returns no more; a 10000-byte file takes
            // three reads.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }

    /**
     * Sets the text on the EditText inside the combined field widget, which is what the screens
     * read on their next tap.
     */
    private static void type(Activity screen, int id, String text) {
        ((GeneralMyCombinEdit) screen.findViewById(id)).getEditText().setText(text);
    }
}
