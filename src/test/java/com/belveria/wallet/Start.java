package com.belveria.wallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start (README): Robolectric creates the application class and the launcher activity
 * that the manifest names, with the stand-in servers running, follows the launcher to the screen
 * it opens, and draws that screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        // The screen's requests to the stand-in answer meanwhile.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shot(screen, "target/start.png");
    }

    /**
     * Starts the manifest's launcher activity and follows it while it hands over: an activity that
     * finishes after starting another gives way to that one.
     */
    public static Activity launch() throws Exception {
        AppTest.startStandIn();
        Application app = RuntimeEnvironment.getApplication();
        // a returning user: the first-run guide of this version was seen (GuideTest starts without it)
        SpUtil.saveString(app, "last_guide_page_checked_version_name", AppUtils.getVersionName(app));
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        while (true) {
            // past the splash (1 s, or 5 s with an advert)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null || !activity.isFinishing()) {
                return activity;
            }
            activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
        }
    }

    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    /** Draws an activity's window at 480x800 pixels into a PNG file. */
    static void shot(Activity activity, String file) throws Exception {
        View view = activity.getWindow().getDecorView();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
