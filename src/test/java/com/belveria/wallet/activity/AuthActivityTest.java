package com.belveria.wallet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.R;
import com.belveria.wallet.activity.usercenter.GestureHelper;
import com.belveria.wallet.activity.usercenter.ValidateOriginGesturePwdActivity;
import com.belveria.wallet.utils.AppUtils;
import com.belveria.wallet.utils.SpUtil;
import com.belveria.wallet.widget.GeneralMyCombinEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 71: another app asks the wallet to sign its user in. Its SDK starts AuthActivity with the
 * app's appid, app_sign and scheme, the action and a state of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

    private static final String SCHEME = "com.example.petpark.AUTH";

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * A signed-out user signs in from the authorisation page, authorises, and the app gets the
     * auth key, the nickname and its own state and action back through its scheme.
     */
    @Test
    public void signedOutUserSignsInAuthorisesAndTheAppGetsItsAuthKey() {
        String phone = AppTest.newAccount();
        AppTest.account(phone).devices.add(SpUtil.getOrCreateUuid(app));
        AppUtils.clearUserSession(app);

        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, authIntent("sign1001")).setup().get();
        assertEquals("Pet Park", ((TextView) auth.findViewById(R.id.thirdPlatformNameTv)).getText().toString());
        Intent loginIntent = shadowOf(auth).getNextStartedActivity();
        assertTrue(loginIntent.getBooleanExtra("from_authen_page", false));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((GeneralMyCombinEdit) login.findViewById(R.id.gce_account)).setContent(phone);
        ((GeneralMyCombinEdit) login.findViewById(R.id.gce_password)).setContent(AppTest.LOGIN_PWD);
        login.findViewById(R.id.tv_login).performClick();
        AppTest.waitUntil(login::isFinishing);
        shadowOf(auth).receiveResult(loginIntent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertFalse(auth.isFinishing());

        auth.findViewById(R.id.btn_auth).performClick();
        Intent[] reply = new Intent[1];
        AppTest.waitUntil(() -> (reply[0] = shadowOf(auth).getNextStartedActivity()) != null);
        assertEquals(SCHEME, reply[0].getAction());
        assertEquals("login", reply[0].getStringExtra("action"));
        assertEquals("s-42", reply[0].getStringExtra("state"));
        assertEquals(AppTest.account(phone).nickName, reply[0].getStringExtra("nickName"));
        assertFalse(reply[0].getStringExtra("auth_key").isEmpty());
        assertTrue(auth.isFinishing());
    }

    /** Leaving the gesture lock instead of drawing it closes the authorisation. */
    @Test
    public void leavingTheGestureLockClosesTheAuthorisation() {
        AppTest.newAccount();
        GestureHelper.saveGesturePwd(app, "01258");
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, authIntent("sign1001")).setup().get();
        Intent lockIntent = shadowOf(auth).getNextStartedActivity();
        ValidateOriginGesturePwdActivity lock = Robolectric.buildActivity(ValidateOriginGesturePwdActivity.class, lockIntent).setup().get();
        lock.onBackPressed();
        assertTrue(lock.isFinishing());
        shadowOf(auth).receiveResult(lockIntent, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        assertTrue(auth.isFinishing());
    }

    /** With a signature that isn't the app's, the server refuses and nothing goes back to the app. */
    @Test
    public void wrongAppSignatureIsRefusedAndNothingIsSentBack() {
        AppTest.newAccount();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, authIntent("forged")).setup().get();
        auth.findViewById(R.id.btn_auth).performClick();
        AppTest.waitUntil(() -> "Invalid app signature".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(auth).getNextStartedActivity());
        assertFalse(auth.isFinishing());
    }

    /** The intent the app's SDK sends. */
    private Intent authIntent(String appSign) {
        return new Intent().setClassName(app, AuthActivity.class.getName())
                .putExtra("appid", "app1001").putExtra("app_sign", appSign).putExtra("scheme", SCHEME)
                .putExtra("action", "login").putExtra("state", "s-42").putExtra("appName", "Pet Park");
    }
}
