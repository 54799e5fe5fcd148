package com.belveria.wallet.activity.validation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belveria.wallet.AppTest;
import com.belveria.wallet.MineTab;
import com.belveria.wallet.R;
import com.belveria.wallet.TabMainActivity;
import com.belveria.wallet.dao.CheckGoogleStatusDao;
import com.belveria.wallet.proto.GoogleAuthProto;
import com.belveria.wallet.proto.ProtoBase;
import com.belveria.wallet.widget.PayPsdInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandIn;

/**
 * Job 77: bind Google Authenticator from the mine tab, suspend it, turn it on again and unbind it;
 * each step is confirmed with the authenticator's code and an SMS code.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleAuthTest {

    @Test
    public void bindSuspendReopenAndUnbind() {
        String phone = AppTest.newAccount();
        MineTab tab = MineTab.open();
        // The hint must read "unbind" before the tap, so that the tap starts the bind path and not
        // the switch popup.
        AppTest.waitUntil(() -> tab.main.getString(R.string.unbind).equals(tab.hint(R.id.gsi_google)));
        tab.tap(R.id.gsi_google);
        GoogleCodeBuildActivity build = MineTab.start(GoogleCodeBuildActivity.class);
        TextView secret = build.findViewById(R.id.tv_coin_token);
        // The secret is loaded asynchronously, so wait until it is 32 characters drawn from A-Z
        // and 2-7 before moving on.
        AppTest.waitUntil(() -> secret.getText().toString().matches("[A-Z2-7]{32}"));
        build.findViewById(R.id.submitBtn).performClick();
        confirm(MineTab.start(GoogleDoValidationActivity.class), phone);
        // Return to the tab before reading the hint, so that the new status is what gets shown.
        tab.comeBackWhenOpened();
        assertEquals(tab.main.getString(R.string.already_open), tab.hint(R.id.gsi_google));

        tab.tap(R.id.gsi_google);
        // While the authenticator is on, the popup's switch offers to suspend it; after
        // suspending, the same view offers to open it again.
        assertEquals(tab.main.getString(R.string.google_auth_suspend), popupText(R.id.googleSwitchTv));
        popupTap(R.id.googleSwitchTv);
        confirm(MineTab.start(GoogleDoValidationActivity.class), phone);
        tab.comeBackWhenOpened();
        assertEquals(tab.main.getString(R.string.already_abort), tab.hint(R.id.gsi_google));

        tab.tap(R.id.gsi_google);
        assertEquals(tab.main.getString(R.string.google_auth_open), popupText(R.id.googleSwitchTv));
        popupTap(R.id.googleSwitchTv);
        confirm(MineTab.start(GoogleDoValidationActivity.class), phone);
        tab.comeBackWhenOpened();
        assertEquals(tab.main.getString(R.string.already_open), tab.hint(R.id.gsi_google));

        tab.tap(R.id.gsi_google);
        // The unbind entry sits in the same popup as the switch, so this phase only works while
        // the authenticator is bound.
        popupTap(R.id.googleUnbindTv);
        confirm(MineTab.start(GoogleDoValidationActivity.class), phone);
        tab.comeBackWhenOpened();
        assertEquals(tab.main.getString(R.string.unbind), tab.hint(R.id.gsi_google));
    }

    @Test
    public void aWrongAuthenticatorOrSmsCodeChangesNothing() {
        String phone = AppTest.newAccount();
        GoogleDoValidationActivity validation = openBind();
        String code = StandIn.googleCode(phone);
        ((PayPsdInputView) validation.findViewById(R.id.codePsi)).setText(code.substring(3) + code.substring(0, 3));
        TextView hint = validation.findViewById(R.id.hintTv);
        AppTest.waitUntil(() -> "Wrong Google Authenticator code".equals(hint.getText().toString()));
        // A rejected code clears the input, and no SMS popup has appeared yet.
        assertEquals("", ((PayPsdInputView) validation.findViewById(R.id.codePsi)).getPasswordString());
        assertEquals(null, popup());

        ((PayPsdInputView) validation.findViewById(R.id.codePsi)).setText(StandIn.googleCode(phone));
        AppTest.waitUntil(() -> popup() != null && popup().isShowing());
        popupTap(R.id.codeBtn);
        AppTest.waitUntil(() -> StandIn.smsCode(phone, "SAFEVERIFY") != null);
        String sms = StandIn.smsCode(phone, "SAFEVERIFY");
        ((TextView) popup().getContentView().findViewById(R.id.codeEt)).setText(sms.substring(3) + sms.substring(0, 3));
        popupTap(R.id.confirmBtn);
        AppTest.waitUntil(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        // Neither a return to the main screen nor a change of server status may follow the
        // rejected SMS code.
        assertEquals(null, MineTab.nextStarted(TabMainActivity.class));
        assertEquals("unbind", status());
    }

    /** Opens the bind screen as the mine tab does for an unbound account, and its next step. */
    private static GoogleDoValidationActivity openBind() {
        // setup() runs create, start and resume, so the screen starts fetching its secret as it
        // does when opened from the tab.
        GoogleCodeBuildActivity build = Robolectric.buildActivity(GoogleCodeBuildActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoogleCodeBuildActivity.class)).setup().get();
        TextView secret = build.findViewById(R.id.tv_coin_token);
        AppTest.waitUntil(() -> secret.getText().toString().matches("[A-Z2-7]{32}"));
        build.findViewById(R.id.submitBtn).performClick();
        return MineTab.start(GoogleDoValidationActivity.class);
    }

    /** The account's authenticator status as the server tells it. */
    private static String status() {
        // A one-element array lets the anonymous callback store its result; the wait below ends
        // once either callback has filled it.
        String[] status = new String[1];
        new GoogleAuthProto().checkGoogleStatus(new GoogleAuthProto.CheckGoogleStatusRequest(),
                new ProtoBase.ResultCallback<CheckGoogleStatusDao>() {
                    @Override
                    public void onSuccess(CheckGoogleStatusDao dao) {
                        status[0] = dao.result.status;
                    }

                    @Override
                    public void onFailure(String message, CheckGoogleStatusDao dao) {
                        // On failure the error message is returned in place of a status, so an
                        // assertion against "unbind" would show it.
                        status[0] = message;
                    }
                });
        AppTest.waitUntil(() -> status[0] != null);
        return status[0];
    }

    /** Enters the authenticator's current code, then asks for an SMS code and enters it. */
    private static void confirm(GoogleDoValidationActivity validation, String phone) {
        ((PayPsdInputView) validation.findViewById(R.id.codePsi)).setText(StandIn.googleCode(phone));
        // The latest popup may still be the tab's switch popup; waiting for codeBtn makes sure the
        // SMS popup is the one in use.
        AppTest.waitUntil(() -> popup() != null && popup().isShowing()
                && popup().getContentView().findViewById(R.id.codeBtn) != null);
        popupTap(R.id.codeBtn);
        AppTest.waitUntil(() -> StandIn.smsCode(phone, "SAFEVERIFY") != null);
        ((TextView) popup().getContentView().findViewById(R.id.codeEt)).setText(StandIn.smsCode(phone, "SAFEVERIFY"));
        popupTap(R.id.confirmBtn);
    }

    private static PopupWindow popup() {
        // Robolectric's shadow returns the most recently shown popup window, or null if none has
        // been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void popupTap(int id) {
        popup().getContentView().findViewById(id).performClick();
    }

    private static String popupText(int id) {
        return ((TextView) popup().getContentView().findViewById(id)).getText().toString();
    }
}
