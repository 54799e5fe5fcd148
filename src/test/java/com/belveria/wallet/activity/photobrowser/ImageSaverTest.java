/*
 * Checks ImageSaver's two save calls into a temporary folder. A laid-out view is written as a
 * non-empty file, and a save_success toast is shown. A view that was never laid out yields no file
 * and a save_fail toast.
 */
package com.belveria.wallet.activity.photobrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.belveria.wallet.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The receive screens save their QR frame as directory + "/COIN.png" and tell the result. */
@RunWith(RobolectricTestRunner.class)
public class ImageSaverTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savesLaidOutViewUnderGivenNameAndRefusesAnEmptyOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The folder does not exist yet, so the first save has to create it.
        File dir = new File(tmp.getRoot(), "DCIM/Camera");

        View qrFrame = new View(activity);
        // Laying out gives the view 120 × 120 pixels to draw; the second view keeps its zero size.
        qrFrame.layout(0, 0, 120, 120);
        // The trailing separator followed by "/BTC.png" still resolves to BTC.png inside the
        // folder.
        ImageSaver.saveViewAsImage(activity, qrFrame, dir.getPath() + File.separator, "/BTC.png");
        File saved = new File(dir, "BTC.png");
        assertTrue(saved.isFile() && saved.length() > 0);
        assertEquals(activity.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());

        View notLaidOut = new View(activity);
        ImageSaver.saveImage(activity, notLaidOut, dir.getPath(), "ETH.png");
        assertFalse(new File(dir, "ETH.png").exists());
        assertEquals(activity.getString(R.string.save_fail), ShadowToast.getTextOfLatestToast());
    }
}
