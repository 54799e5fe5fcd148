package stubs.server;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static stubs.server.Routes.B;

/**
 * Google Authenticator (server-api.md §3.14): time-based one-time codes after RFC 6238 (HMAC-SHA1,
 * 30 s steps, 6 digits, a 160-bit secret shown in base32 and as an otpauth:// URL for the QR code).
 * Status per account: "unbind", "bind" (asked at login) or "suspend". Binding, unbinding, suspending
 * and reopening need a correct code (checkGoogleSecret.do) and then the SMS check (SAFEVERIFY).
 * At login a bound account gets 13012 (code, then checkGoogleSecret.do gives the token) or, from a
 * new device, 13013 (code, then the SMS check gives the token).
 */
final class GoogleAuthArea implements Routes.Area {

    private static final int STEP_SECONDS = 30;
    private static final int DIGITS = 6;
    /** Minutes a correct code stays good for the operation that follows it. */
    private static final int CHECK_MINUTES = 10;

    private static final class Auth {
        String status = "unbind";
        byte[] secret;
        /** The secret shown for binding, until the binding is done. */
        byte[] pendingSecret;
        long checkedAt;
        /** The login code (13012 or 13013) the account last got, 0 when no login waits for a code. */
        int pendingLogin;
    }

    private static final Map<Long, Auth> AUTHS = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    @Override
    public void register(Routes routes) {
        routes.loggedIn(B + "user/checkGoogleStatus.do", call -> Json.obj("status", auth(call.account).status));
        routes.loggedIn(B + "user/getGoogleVerifyCode.do", this::secret);
        routes.open(B + "user/open/checkGoogleSecret.do", this::check);
        routes.loggedIn(B + "user/updateGoogleVerifyBindStatus.do", this::updateBinding);
        routes.loggedIn(B + "user/updateGoogleVerifyOpenStatus.do", this::updateOpening);
    }

    private static Auth auth(State.Account account) {
        return AUTHS.computeIfAbsent(account.id, id -> new Auth());
    }

    /**
     * Called by the login after the password is checked: stops the login of an account with the
     * authenticator on, with 13012, or 13013 from a device the account hasn't used (which the SMS
     * check then trusts).
     */
    static void loginGate(State.Account account, String device) {
        Auth auth = auth(account);
        if (!auth.status.equals("bind")) {
            return;
        }
        if (account.devices.contains(device)) {
            auth.pendingLogin = 13012;
            throw new Call.Fail(13012, "Please enter your Google Authenticator code");
        }
        account.pendingDevice = device;
        auth.pendingLogin = 13013;
        throw new Call.Fail(13013, "Please enter your Google Authenticator code, then the SMS code");
    }

    /** The current code for the account's bound secret, or for the one waiting to be bound; null if none. */
    static String currentCode(State.Account account) {
        Auth auth = auth(account);
        byte[] secret = auth.status.equals("unbind") ? auth.pendingSecret : auth.secret;
        return secret == null ? null : code(secret, System.currentTimeMillis() / 1000 / STEP_SECONDS);
    }

    /** A new secret to bind (the same one again until it is bound), its otpauth URL and the guide. */
    private Object secret(Call call) {
        Auth auth = auth(call.account);
        if (!auth.status.equals("unbind")) {
            throw new Call.Fail("Google Authenticator is already bound");
        }
        if (auth.pendingSecret == null) {
            auth.pendingSecret = new byte[20];
            random.nextBytes(auth.pendingSecret);
        }
        JsonObject google = StandIn.data().getAsJsonObject("google");
        String issuer = google.get("issuer").getAsString();
        String secret = base32(auth.pendingSecret);
        String url = "otpauth://totp/" + encode(issuer + ":" + call.account.phone) + "?secret=" + secret
                + "&issuer=" + encode(issuer) + "&algorithm=SHA1&digits=" + DIGITS + "&period=" + STEP_SECONDS;
        return Json.obj("secret", secret, "code", url, "guideUrl", google.get("guideUrl").getAsString());
    }

    /**
     * Checks a code: type LOGIN for a login stopped with 13012 (the token is given) or 13013 (the SMS
     * check follows); otherwise before an operation, against the bound secret or the one to bind.
     */
    private Object check(Call call) {
        State.Account account = StandIn.state().account(call.required("phone"));
        if (account == null) {
            throw new Call.Fail("This phone number is not registered");
        }
        Auth auth = auth(account);
        boolean login = call.param("type").equals("LOGIN");
        if (login && auth.pendingLogin == 0) {
            throw new Call.Fail("Please log in with your password first");
        }
        byte[] secret = auth.status.equals("unbind") ? auth.pendingSecret : auth.secret;
        if (secret == null || login && !auth.status.equals("bind")) {
            throw new Call.Fail("Google Authenticator is not bound");
        }
        if (!matches(secret, call.required("secret"))) {
            throw new Call.Fail("Wrong Google Authenticator code");
        }
        String token = "";
        if (login) {
            if (auth.pendingLogin == 13012) {
                account.failedLogins = 0;
                token = StandIn.state().login(account);
            }
            auth.pendingLogin = 0;
        } else {
            auth.checkedAt = System.currentTimeMillis();
        }
        return Json.obj("token", token);
    }

    /** The Google code checked lately and an SMS code sent for SAFEVERIFY (used up here). */
    private static void requireChecks(State.Account account, Auth auth) {
        String sms = StandIn.state().sentCode(account.phone, "SAFEVERIFY");
        if (System.currentTimeMillis() - auth.checkedAt > CHECK_MINUTES * 60_000L || sms == null) {
            throw new Call.Fail("Please confirm with your Google Authenticator code and the SMS code first");
        }
        StandIn.state().checkCode(account.phone, "SAFEVERIFY", sms, true);
        auth.checkedAt = 0;
    }

    /** status "bind" binds the secret shown, "unbind" removes the authenticator. */
    private Object updateBinding(Call call) {
        Auth auth = auth(call.account);
        String status = call.required("status");
        if (status.equals("bind") ? !auth.status.equals("unbind") || auth.pendingSecret == null
                : !status.equals("unbind") || auth.status.equals("unbind")) {
            throw new Call.Fail("Google Authenticator can't be " + (status.equals("bind") ? "bound" : "unbound") + " now");
        }
        requireChecks(call.account, auth);
        auth.secret = status.equals("bind") ? auth.pendingSecret : null;
        auth.pendingSecret = null;
        auth.status = status;
        call.msg = status.equals("bind") ? "Google Authenticator bound" : "Google Authenticator unbound";
        return null;
    }

    /** status "suspend" turns the login check off, "bind" turns it on again. */
    private Object updateOpening(Call call) {
        Auth auth = auth(call.account);
        String status = call.required("status");
        if (auth.status.equals("unbind") || !status.equals("suspend") && !status.equals("bind") || auth.status.equals(status)) {
            throw new Call.Fail("Google Authenticator can't be " + (status.equals("suspend") ? "suspended" : "opened") + " now");
        }
        requireChecks(call.account, auth);
        auth.status = status;
        call.msg = status.equals("bind") ? "Google Authenticator is on" : "Google Authenticator suspended";
        return null;
    }

    /** Whether the code is the one for this, the previous or the next step (clock drift). */
    private static boolean matches(byte[] secret, String code) {
        long step = System.currentTimeMillis() / 1000 / STEP_SECONDS;
        for (long s = step - 1; s <= step + 1; s++) {
            if (code(secret, s).equals(code)) {
                return true;
            }
        }
        return false;
    }

    /** RFC 4226 HOTP of the step counter: HMAC-SHA1, dynamic truncation, DIGITS decimal digits. */
    private static String code(byte[] secret, long step) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            int offset = hash[hash.length - 1] & 0xf;
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            return String.format("%0" + DIGITS + "d", binary % 1_000_000);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** RFC 4648 base32 without padding (a 20-byte secret gives 32 characters). */
    private static String base32(byte[] bytes) {
        String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
        StringBuilder text = new StringBuilder();
        int buffer = 0;
        int bits = 0;
        for (byte b : bytes) {
            buffer = (buffer << 8) | (b & 0xff);
            bits += 8;
            while (bits >= 5) {
                text.append(alphabet.charAt((buffer >> (bits - 5)) & 31));
                bits -= 5;
            }
        }
        if (bits > 0) {
            text.append(alphabet.charAt((buffer << (5 - bits)) & 31));
        }
        return text.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
