/*
 * Answers the account requests that register() maps to paths, each handler taking a Call and
 * returning a Json map, null, or a Call.Raw, or throwing Call.Fail with a message and sometimes an
 * app code. All handlers share the State from StandIn.state() and read fixed settings from
 * StandIn.data(). A typical flow is sendCode storing an SMS code, validateCode, register,
 * findPassword or changeFundPassword checking it, and login or validateCode issuing a session
 * token. Handlers registered with loggedIn read call.account without a null check, so they rely on
 * Routes to fill it.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static stubs.server.Routes.B;

/**
 * Account, session and profile endpoints (server-api.md §3.1, §3.2): SMS codes, registration,
 * login, passwords, user info, nickname, gesture lock, real-name verification and invitations.
 */
final class AccountArea implements Routes.Area {

    /** The purposes an SMS code is sent for (WalletApi.CaptchaType). */
    private static final List<String> CODE_TYPES = Arrays.asList("REGISTER", "FUNDPWDCHANGE", "PAY",
            "LOGINPWDCHANGE", "PWDFIND", "LOGIN", "PAY_BY_ADDR_TOKEN", "SAFEVERIFY", "BIND");

    /** Failed logins after which a login needs a risk-check id (checkRisk.do), else code 13008. */
    private static final int LOGINS_BEFORE_RISK_CHECK = 3;

    @Override
    public void register(Routes routes) {
        routes.open(B + "user/open/sendPhoneCaptcha.do", this::sendCode);
        routes.open(B + "user/open/validateCaptcha.do", this::validateCode);
        routes.open(B + "user/open/phoneRegister.do", this::register);
        routes.open(B + "user/open/userLogin.do", this::login);
        routes.open(B + "user/open/findPwd.do", this::findPassword);
        routes.open(B + "user/open/fillDeviceToken.do", this::fillDeviceToken);
        routes.open(B + "user/open/checkRisk.do", this::checkRisk);
        // Both paths run the same check against the login password; only the name of the parameter
        // holding it differs.
        routes.loggedIn(B + "user/checkOldLoginPwd.do", call -> checkLoginPassword(call, "oldpwd"));
        routes.loggedIn(B + "user/checkLoginPwd.do", call -> checkLoginPassword(call, "loginPwd"));
        routes.loggedIn(B + "user/changeLoginPwd.do", this::changeLoginPassword);
        routes.loggedIn(B + "user/changeFundPwd.do", this::changeFundPassword);
        routes.loggedIn(B + "user/logout.do", this::logout);

        routes.loggedIn(B + "user/getUserInfo.do", this::userInfo);
        routes.loggedIn("/app/account/info", this::gameAccountInfo);
        routes.open(B + "nick/open/checkNickName.do", this::checkNickName);
        // The suggested name is not reserved, so register checks a chosen nickname again.
        routes.open(B + "nick/open/createNickName.do", call -> Json.obj("nickName", freeNickName()));
        routes.loggedIn(B + "nick/setNickName.do", this::setNickName);
        routes.loggedIn(B + "user/getGesturePwd.do", this::gesture);
        routes.loggedIn(B + "user/updateGesturePwd.do", this::updateGesture);
        routes.loggedIn(B + "user/updateRealInfo.do", this::updateRealInfo);
        routes.loggedIn(B + "user/checkCardImg.do", this::checkCardImages);
        routes.loggedIn(B + "user/updateSeniorImg.do", this::submitHoldImage);
        routes.loggedIn(B + "user/uploadFile.do", this::upload);
        // The upload handler reads only the file and host, never call.account, so it also works on
        // this route without a session.
        routes.open("/wallet/util/open/uploadFile.do", this::upload);
        routes.open("/files/*", this::uploadedFile);
        routes.loggedIn(B + "user/setInviteCode.do", this::setInviteCode);
        // deepCopy gives each answer its own tree, so nothing done to a response can change the
        // shared data.
        routes.loggedIn(B + "user/getConnectionInfo.do",
                call -> Json.obj("mapList", StandIn.data().get("connections").deepCopy()));
        routes.loggedIn(B + "user/getInviteRewardRecd.do", this::inviteRewards);
    }

    private static State state() {
        return StandIn.state();
    }

    private Object sendCode(Call call) {
        String phone = call.required("phone");
        String type = call.required("type");
        if (!CODE_TYPES.contains(type)) {
            throw new Call.Fail("Unknown code type " + type);
        }
        // REGISTER and BIND need a number no account has; every other purpose needs a registered
        // one.
        boolean registered = state().account(phone) != null;
        if ((type.equals("REGISTER") || type.equals("BIND")) && registered) {
            throw new Call.Fail("This phone number is already registered");
        }
        if (!type.equals("REGISTER") && !type.equals("BIND") && !registered) {
            throw new Call.Fail("This phone number is not registered");
        }
        state().sendCode(phone, type);
        // With an empty prefix, trim drops the trailing space, giving "Code sent to" followed by
        // the phone number.
        call.msg = ("Code sent to " + call.param("prefix")).trim() + " " + phone;
        // The code itself is never in the answer; it is only kept in State for checkCode.
        return Json.obj("captcha", "");
    }

    /**
     * Confirms a code. LOGIN and BIND finish a login here (token in the result); the other purposes
     * keep the code for the request that follows (registration, password change, payment).
     */
    private Object validateCode(Call call) {
        String type = call.required("type");
        String phone = call.required("phone");
        // For BIND the code was sent to the new number in shopPhone, while phone still names the
        // account being logged in.
        String codePhone = type.equals("BIND") ? call.required("shopPhone") : phone;
        boolean finishesLogin = type.equals("LOGIN") || type.equals("BIND");
        // The last argument is true only for LOGIN and BIND, which use the code up here; false
        // keeps it for the request that follows.
        if (!state().checkCode(codePhone, type, call.required("captcha"), finishesLogin)) {
            throw new Call.Fail("Wrong verification code");
        }
        String token = "";
        if (finishesLogin) {
            State.Account account = knownAccount(phone);
            if (type.equals("BIND")) {
                // The new number must be free before changePhone moves the account to it.
                if (state().account(codePhone) != null) {
                    throw new Call.Fail("This phone number is already registered");
                }
                state().changePhone(account, codePhone);
                account.prefix = call.param("prefix");
                account.phoneBound = true;
            }
            // Login parks an unconfirmed device after answering 13014 or 13009; confirming the
            // code adds it to the known devices, so the next login passes the device gate.
            if (!account.pendingDevice.isEmpty()) {
                account.devices.add(account.pendingDevice);
                account.pendingDevice = "";
            }
            // A confirmed login also clears the failure count, so the risk check is no longer
            // needed.
            account.failedLogins = 0;
            token = state().login(account);
        }
        return Json.obj("token", token);
    }

    private Object register(Call call) {
        String phone = call.required("phone");
        if (state().account(phone) != null) {
            throw new Call.Fail("This phone number is already registered");
        }
        if (!call.param("agree").equals("1")) {
            throw new Call.Fail("Please accept the user agreement");
        }
        String payPwd = call.required("payMd5pwd");
        if (!payPwd.equals(call.param("payMd5pwd2"))) {
            throw new Call.Fail("The two fund passwords differ");
        }
        String loginPwd = call.required("loginMd5pwd");
        String nickName = call.param("nickName").trim();
        if (nickName.isEmpty()) {
            nickName = freeNickName();
        } else if (state().accountByNickName(nickName) != null) {
            throw new Call.Fail("This nickname is taken");
        }
        String inviteCode = call.param("inviteCode").trim();
        State.Account inviter = inviteCode.isEmpty() ? null : state().accountByInviteCode(inviteCode);
        if (!inviteCode.isEmpty() && inviter == null) {
            throw new Call.Fail("Unknown invite code");
        }
        // The code is checked last, so a form that fails any earlier check does not use the code
        // up.
        if (!state().checkCode(phone, "REGISTER", call.required("captcha"), true)) {
            throw new Call.Fail("Wrong verification code");
        }
        State.Account account = state().createAccount(phone);
        account.prefix = call.param("prefix");
        account.loginPwd = loginPwd;
        account.payPwd = payPwd;
        account.nickName = nickName;
        // A device sent at registration is known from the start, so the first login from it skips
        // the 13009 check.
        if (!call.param("deviceToken").isEmpty()) {
            account.devices.add(call.param("deviceToken"));
        }
        if (inviter != null) {
            invited(account, inviter);
        }
        call.msg = "Registered";
        return Json.obj("token", state().login(account));
    }

    /**
     * Login gates in the app's order of codes: 13010 forced upgrade (the sent version is below the
     * data file's minimum), 13008 risk check after repeated failures, 13014 no bound phone,
     * 13012/13013 Google Authenticator (GoogleAuthArea), 13009 SMS check from a new device.
     */
    private Object login(Call call) {
        AppInfoArea.requireSupportedVersion(call);
        JsonObject version = StandIn.data().getAsJsonObject("version");
        State.Account account = state().account(call.required("phone"));
        if (account == null) {
            throw new Call.Fail("Wrong phone number or password");
        }
        // The count is tested before the password, so after three wrong passwords even the right
        // one is refused until a requestId from checkRisk.do is sent with it.
        if (account.failedLogins >= LOGINS_BEFORE_RISK_CHECK && !state().takeRiskId(call.param("requestId"))) {
            throw new Call.Fail(13008, "Please complete the security check");
        }
        if (!account.loginPwd.equals(call.param("loginMd5pwd"))) {
            // Only a wrong password on a known phone counts; an unknown phone gives the same
            // message without counting.
            account.failedLogins++;
            throw new Call.Fail("Wrong phone number or password");
        }
        String device = call.param("deviceToken");
        if (!account.phoneBound) {
            // binding a phone (validateCaptcha.do, BIND) confirms this device too
            account.pendingDevice = device;
            throw new Call.Fail(13014, "Please bind a phone number to this account");
        }
        // This may throw the 13012 or 13013 answer; the device check runs only after it.
        GoogleAuthArea.loginGate(account, device);
        if (!account.devices.contains(device)) {
            account.pendingDevice = device;
            throw new Call.Fail(13009, "New device: please confirm with the SMS code");
        }
        // Only a login that passes every gate clears the count; failures at 13014 or 13009 leave
        // it as it was.
        account.failedLogins = 0;
        // "update" is always "0"; a version too old to use was already refused above.
        return Json.obj("token", state().login(account), "update", "0", "version", version.get("latest").getAsString());
    }

    private Object findPassword(Call call) {
        State.Account account = knownAccount(call.required("phone"));
        String captcha = call.required("captcha");
        // A code sent for either purpose resets the password; when the PWDFIND check succeeds, the
        // LOGINPWDCHANGE check is skipped.
        if (!state().checkCode(account.phone, "PWDFIND", captcha, true)
                && !state().checkCode(account.phone, "LOGINPWDCHANGE", captcha, true)) {
            throw new Call.Fail("Wrong verification code");
        }
        account.loginPwd = newPassword(call);
        // Lifts the risk-check requirement that earlier failed logins may have set.
        account.failedLogins = 0;
        call.msg = "Login password reset";
        return null;
    }

    private Object fillDeviceToken(Call call) {
        // This route needs no session: an unknown token is ignored and the request still succeeds.
        State.Account account = state().session(call.param("token"));
        if (account != null) {
            account.pushToken = call.required("deviceToken");
        }
        return null;
    }

    private Object checkRisk(Call call) {
        // sessionId must be present, but only a new risk id is returned.
        call.required("sessionId");
        return Json.obj("requestId", state().newRiskId());
    }

    private Object checkLoginPassword(Call call, String field) {
        if (!call.account.loginPwd.equals(call.param(field))) {
            throw new Call.Fail("Wrong login password");
        }
        return null;
    }

    private Object changeLoginPassword(Call call) {
        call.account.loginPwd = newPassword(call);
        call.msg = "Login password changed";
        return null;
    }

    private Object changeFundPassword(Call call) {
        if (!state().checkCode(call.account.phone, "FUNDPWDCHANGE", call.required("captcha"), true)) {
            throw new Call.Fail("Wrong verification code");
        }
        call.account.payPwd = newPassword(call);
        call.msg = "Fund password changed";
        return null;
    }

    private static String newPassword(Call call) {
        // Shared by findPassword, changeLoginPassword and changeFundPassword, so all three read
        // the same two parameters.
        String password = call.required("newMd5Pwd");
        if (!password.equals(call.param("confirmMd5Pwd"))) {
            throw new Call.Fail("The two passwords differ");
        }
        return password;
    }

    private Object logout(Call call) {
        state().logout(call.param("token"));
        return null;
    }

    private Object userInfo(Call call) {
        State.Account a = call.account;
        // nickStatus is "0" once the single nickname change was used and "1" while it is still
        // allowed; inviteUrl is the data file's h5.inviteUrl followed by ?inviteCode= and the
        // account's code.
        return Json.obj("phone", a.phone, "nickName", a.nickName, "realName", a.realName, "cardNo", a.cardNo,
                "nickStatus", a.nickChanged ? "0" : "1", "AuditStatus", a.auditStatus, "reason", a.reason,
                "inviteUrl", StandIn.data().getAsJsonObject("h5").get("inviteUrl").getAsString() + "?inviteCode=" + a.inviteCode,
                "brushAgency", StandIn.data().get("brushAgency").deepCopy(),
                "buyPet", a.buyPet, "nodeLevel", a.nodeLevel);
    }

    private Object gameAccountInfo(Call call) {
        State.Account a = call.account;
        return Json.obj("phone", a.phone, "nickName", a.nickName, "buyPet", a.buyPet, "nodeLevel", a.nodeLevel);
    }

    private Object checkNickName(Call call) {
        return Json.obj("exist", state().accountByNickName(call.required("nickName")) != null);
    }

    /** A nickname no account has, for the registration form. */
    private static String freeNickName() {
        String name;
        do {
            // "User" plus six random digits, such as User042917; the loop repeats only when that
            // name is taken.
            name = "User" + state().randomText("0123456789", 6);
        } while (state().accountByNickName(name) != null);
        return name;
    }

    private Object setNickName(Call call) {
        String nickName = call.required("nickName");
        State.Account holder = state().accountByNickName(nickName);
        // Setting the name the account already has passes this check, but it still uses up the one
        // allowed change.
        if (holder != null && holder != call.account) {
            throw new Call.Fail("This nickname is taken");
        }
        if (call.account.nickChanged) {
            throw new Call.Fail("The nickname can be changed only once");
        }
        call.account.nickName = nickName;
        call.account.nickChanged = true;
        call.msg = "Nickname changed";
        return null;
    }

    private Object gesture(Call call) {
        JsonObject rules = StandIn.data().getAsJsonObject("gesture");
        // The three error and activity counters are always answered as 0; the key names follow the
        // app's spelling.
        return Json.obj("gesturePwd", call.account.gesturePwd, "nickName", call.account.nickName,
                "errorCount", rules.get("errorCount").getAsInt(),
                "ErrorWaitTime", rules.get("errorWaitMinutes").getAsLong(),
                "validateTimeSpace", rules.get("validateMinutes").getAsLong(),
                "modifyErrorMsg", rules.get("modifyErrorMsg").getAsString(),
                "loginErrorMsg", rules.get("loginErrorMsg").getAsString(),
                "curGesturePwdErrNum", 0, "lastGesturePwdErrTime", 0, "lastActiveTime", 0);
    }

    /** Sets the pattern, or switches the lock off with "close"; a set pattern must be given as old one. */
    private Object updateGesture(Call call) {
        String pattern = call.required("gesturePwd");
        // The old pattern is needed only while one is set; after "close" stores an empty pattern,
        // the next update needs none.
        if (!call.account.gesturePwd.isEmpty() && !call.account.gesturePwd.equals(call.param("oldGesturePwd"))) {
            throw new Call.Fail("Wrong gesture pattern");
        }
        call.account.gesturePwd = pattern.equals("close") ? "" : pattern;
        return null;
    }

    private Object updateRealInfo(Call call) {
        State.Account a = call.account;
        // Status "1" means verified and "2" means under review; any other status allows new
        // details, which also clear the last rejection reason.
        if (a.auditStatus.equals("1") || a.auditStatus.equals("2")) {
            throw new Call.Fail(a.auditStatus.equals("1") ? "Already verified" : "Verification is being checked");
        }
        a.realName = call.required("realName");
        a.cardNo = call.required("cardNo");
        a.reason = "";
        return null;
    }

    private Object checkCardImages(Call call) {
        if (call.account.cardNo.isEmpty()) {
            throw new Call.Fail("Please enter your name and ID number first");
        }
        call.account.cardFrontUrl = call.required("cardFrontUrl");
        call.account.cardBackUrl = call.required("cardBackUrl");
        return null;
    }

    /** The last step of real-name verification: the application is complete and waits for review. */
    private Object submitHoldImage(Call call) {
        State.Account a = call.account;
        if (a.cardFrontUrl.isEmpty() || a.cardBackUrl.isEmpty()) {
            throw new Call.Fail("Please upload both sides of the ID card first");
        }
        a.holdImgUrl = call.required("imgurl");
        // Only this step sets status "2"; updateRealInfo and checkCardImages store their details
        // without changing it.
        a.auditStatus = "2";
        call.msg = "Submitted for review";
        return null;
    }

    /** Keeps an uploaded file (part "files") and answers the address it is served from. */
    private Object upload(Call call) {
        Call.Upload file = call.file("files");
        if (file == null || file.bytes.length == 0) {
            throw new Call.Fail("No file sent");
        }
        // keepUpload's number becomes the second path segment, which uploadedFile reads back.
        String url = "https://" + call.host + "/files/" + state().keepUpload(file) + "/" + file.fileName;
        return Json.obj("url", url, "urls", new String[]{url});
    }

    /** GET /files/NUMBER/NAME: an uploaded file, as the app's image views load it. */
    private Object uploadedFile(Call call) {
        String[] parts = call.path.split("/");
        // "/files/7/a.png" splits into "", "files", "7", "a.png", so parts[2] is the number; at
        // most nine digits always fits an int for parseInt.
        Call.Upload file = parts.length > 2 && parts[2].matches("\\d{1,9}") ? state().upload(Integer.parseInt(parts[2])) : null;
        if (file == null) {
            return new Call.Raw(404, "text/plain", "no such file");
        }
        // The type comes from the file name's extension, so a name with an unknown extension is
        // served as application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.fileName);
        return new Call.Raw(200, type != null ? type : "application/octet-stream", file.bytes);
    }

    private Object setInviteCode(Call call) {
        // An invite code can be set only once, and an account's own code is refused below.
        if (!call.account.invitedBy.isEmpty()) {
            throw new Call.Fail("An invite code was already set");
        }
        State.Account inviter = state().accountByInviteCode(call.required("inviteCode"));
        if (inviter == null || inviter == call.account) {
            throw new Call.Fail("Unknown invite code");
        }
        invited(call.account, inviter);
        call.msg = "Invite code set";
        return null;
    }

    /** Links an account to the one that invited it, which gets the data file's invite reward. */
    private static void invited(State.Account account, State.Account inviter) {
        account.invitedBy = inviter.inviteCode;
        JsonObject reward = StandIn.data().getAsJsonObject("inviteReward");
        String coin = reward.get("coinName").getAsString();
        // The amount is parsed from its string form so the decimal value stays exact.
        BigDecimal amount = new BigDecimal(reward.get("amount").getAsString());
        inviter.credit(coin, amount);
        Map<String, Object> record = Json.obj("nickName", account.nickName, "phone", account.phone,
                "rank", "1", "rankStr", reward.get("rankStr").getAsString(), "coinName", coin,
                "sendAmount", amount.toPlainString(), "currentAmount", inviter.balance(coin).toPlainString(),
                "updateTime", State.now());
        // Inserting at index 0 keeps the newest reward first; currentAmount is the inviter's
        // balance after this credit.
        inviter.inviteRewards.add(0, record);
    }

    private Object inviteRewards(Call call) {
        // Pages default to page 1 with 10 records, and only the page's list is answered, under
        // "map".
        Map<String, Object> page = Json.page(call.account.inviteRewards, call.intParam("pageNum", 1), call.intParam("pageSize", 10));
        return Json.obj("map", page.get("list"));
    }

    private static State.Account knownAccount(String phone) {
        // Used where a phone must belong to an account; an unknown number stops the request with a
        // Call.Fail.
        State.Account account = state().account(phone);
        if (account == null) {
            throw new Call.Fail("This phone number is not registered");
        }
        return account;
    }
}
