package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubs.server.Routes.B;

/**
 * Third-party apps, SDK authorisation and SDK pay (server-api.md §3.15). The apps, their
 * signatures (app_sign) and merchants are the data file's ("thirdApps"). createTempToken.do gives a
 * signed-in user, for one app, a temporary token (the SDK's t_token, valid for tempTokenMinutes while
 * the session lasts) and a one-time auth code that getAuthKey.do turns into the user's openid for the
 * app. Orders are made by the app's merchant, here through POST /standin/order/create (appid,
 * amount, coinName, orderinfo, validate 1/0, third_order_no optional), whose reply holds the
 * third_order_no and auth_code the SDK then hands to the wallet; paying moves the amount from the
 * payer's balance to the app's merchant. GET /standin/order/status (appid, third_order_no) shows an
 * order and what the app's merchant received.
 */
final class ThirdAppArea implements Routes.Area {

    /** A temporary token or auth code: who it was given to, for which app, until when. */
    private static final class Grant {
        final State.Account account;
        final String session;
        final String appid;
        final long expiresAt;

        Grant(State.Account account, String session, String appid, long minutes) {
            this.account = account;
            this.session = session;
            this.appid = appid;
            this.expiresAt = System.currentTimeMillis() + minutes * 60_000L;
        }

        boolean valid(String appid) {
            return this.appid.equals(appid) && System.currentTimeMillis() < expiresAt
                    && StandIn.state().session(session) == account;
        }
    }

    private static final class Order {
        final JsonObject app;
        final String thirdOrderNo;
        final String authCode;
        final JsonObject coin;
        final BigDecimal amount;
        final String orderInfo;
        final boolean validate;
        String orderNo = "";
        String payTime = "";

        Order(JsonObject app, String thirdOrderNo, String authCode, JsonObject coin, BigDecimal amount, String orderInfo, boolean validate) {
            this.app = app;
            this.thirdOrderNo = thirdOrderNo;
            this.authCode = authCode;
            this.coin = coin;
            this.amount = amount;
            this.orderInfo = orderInfo;
            this.validate = validate;
        }
    }

    /** Minutes an auth code from createTempToken.do stays good for getAuthKey.do. */
    private static final int AUTH_CODE_MINUTES = 5;

    private final Map<String, Grant> tempTokens = new HashMap<>();
    private final Map<String, Grant> authCodes = new HashMap<>();
    private final Map<String, String> openids = new HashMap<>();
    private final Set<String> consents = new HashSet<>();
    /** Orders by appid and third_order_no. */
    private final Map<String, Order> orders = new HashMap<>();
    /** What each app's merchant was paid, by appid and coin. */
    private final Map<String, Map<String, BigDecimal>> merchantBalances = new HashMap<>();

    @Override
    public void register(Routes routes) {
        routes.open(B + "info/open/getThirdAppInfoListWithAppType.do", this::appList);
        routes.loggedIn(B + "user/authThirdApp.do", this::authorise);
        routes.loggedIn(B + "user/addCompPowerByPlayGame.do", call -> null);
        routes.loggedIn(B + "user/createTempToken.do", this::tempToken);
        routes.open("/wallet/ptn/web/open/getAuthKey.do", this::authKey);
        routes.loggedIn(B + "sdk/getOpenidInfo.do", call -> openIdInfo(call.account, signedApp(call, false)));
        routes.open("/wallet/ptn/sdk/open/getorderinfo.do", this::orderInfo);
        routes.open("/wallet/ptn/sdk/open/confirmRecharge.do", this::pay);
        routes.open("/standin/order/create", this::createOrder);
        routes.open("/standin/order/status", this::orderStatus);
    }

    private static JsonObject thirdApps() {
        return StandIn.data().getAsJsonObject("thirdApps");
    }

    /** The data file's app with this appid; fails for an unknown one. */
    static JsonObject app(String appid) {
        for (JsonElement type : thirdApps().getAsJsonArray("types")) {
            for (JsonElement app : type.getAsJsonObject().getAsJsonArray("apps")) {
                if (app.getAsJsonObject().get("appid").getAsString().equals(appid)) {
                    return app.getAsJsonObject();
                }
            }
        }
        throw new Call.Fail("Unknown app");
    }

    /** The app named by appid; with checkSign, app_sign must be its signature. */
    private static JsonObject signedApp(Call call, boolean checkSign) {
        JsonObject app = app(call.required("appid"));
        if (checkSign && !app.get("appSign").getAsString().equals(call.param("app_sign"))) {
            throw new Call.Fail("Invalid app signature");
        }
        return app;
    }

    /** An app as the app's ThirdAppInfo (without the signature and merchant). */
    private static JsonObject appInfo(JsonObject app) {
        JsonObject info = app.deepCopy();
        info.remove("appSign");
        info.remove("merchantName");
        return info;
    }

    /**
     * The apps of one appType ("" for all), a page of them as the appList of one group; the app
     * shows the first group's appList.
     */
    private Object appList(Call call) {
        String appType = call.param("appType").trim();
        List<Object> apps = new ArrayList<>();
        String typeName = "";
        for (JsonElement element : thirdApps().getAsJsonArray("types")) {
            JsonObject type = element.getAsJsonObject();
            if (appType.isEmpty() || type.get("appType").getAsString().equals(appType)) {
                typeName = appType.isEmpty() ? "" : type.get("appTypeCn").getAsString();
                for (JsonElement app : type.getAsJsonArray("apps")) {
                    apps.add(appInfo(app.getAsJsonObject()));
                }
            }
        }
        Map<String, Object> page = Json.page(apps, call.intParam("pageNum", 1), call.intParam("pageSize", 20));
        List<Object> groups = new ArrayList<>();
        groups.add(Json.obj("appType", appType, "appTypeCn", typeName, "appList", page.get("list")));
        page.put("list", groups);
        return Json.obj("pageData", page, "banners", thirdApps().get("banners").deepCopy());
    }

    private String openid(State.Account account, JsonObject app) {
        String key = app.get("appid").getAsString() + "|" + account.id;
        return openids.computeIfAbsent(key, k -> StandIn.state().randomText("0123456789abcdef", 28));
    }

    /** Whether the user allowed the app (isAgree=1 records it); once allowed, its page with the user's openid. */
    private Object authorise(Call call) {
        JsonObject app = signedApp(call, false);
        String key = app.get("appid").getAsString() + "|" + call.account.id;
        if (call.param("isAgree").equals("1")) {
            consents.add(key);
        }
        boolean agreed = consents.contains(key);
        String url = app.get("callBackUrl").getAsString();
        String callBackUrl = agreed ? url + (url.contains("?") ? "&" : "?") + "openid=" + openid(call.account, app) : "";
        return Json.obj("isAgree", agreed, "callBackUrl", callBackUrl);
    }

    /** A temporary token (t_token) and a one-time auth code for the signed-in user and one app. */
    private Object tempToken(Call call) {
        JsonObject app;
        try {
            app = signedApp(call, true);
        } catch (Call.Fail fail) {
            throw new Call.Fail(fail.code, fail.getMessage(), Json.obj("errorTitle", "Authorisation failed",
                    "errorMessage", fail.getMessage()));
        }
        String appid = app.get("appid").getAsString();
        String session = call.param("token");
        String token = StandIn.state().randomText("0123456789abcdef", 32);
        tempTokens.put(token, new Grant(call.account, session, appid, thirdApps().get("tempTokenMinutes").getAsLong()));
        String authCode = StandIn.state().randomText("0123456789abcdef", 24);
        authCodes.put(authCode, new Grant(call.account, session, appid, AUTH_CODE_MINUTES));
        return Json.obj("token", token, "thirdToken", token, "authCode", authCode, "errorTitle", "", "errorMessage", "");
    }

    private Map<String, Object> openIdInfo(State.Account account, JsonObject app) {
        return Json.obj("openid", openid(account, app), "auth_key", StandIn.state().randomText("0123456789abcdef", 32),
                "nickName", account.nickName, "iconUrl", thirdApps().get("userIcon").getAsString(),
                "nationality", account.prefix == null ? "" : account.prefix, "sac", Coins.plain(account.balance("SAC")));
    }

    /** Turns an auth code from createTempToken.do (sent as token) into the user's openid and an auth_key. */
    private Object authKey(Call call) {
        JsonObject app = signedApp(call, true);
        Grant grant = authCodes.remove(call.param("token"));
        if (grant == null || !grant.valid(app.get("appid").getAsString())) {
            throw new Call.Fail("The authorisation code is invalid or expired");
        }
        consents.add(app.get("appid").getAsString() + "|" + grant.account.id);
        return openIdInfo(grant.account, app);
    }

    /** The user behind a temporary token for the app; 40008 when it is unknown or expired. */
    private State.Account tempTokenUser(Call call, JsonObject app) {
        Grant grant = tempTokens.get(call.param("token"));
        if (grant == null || !grant.valid(app.get("appid").getAsString())) {
            tempTokens.remove(call.param("token"));
            throw new Call.Fail(40008, "The temporary token is invalid or expired");
        }
        return grant.account;
    }

    private Order order(Call call, JsonObject app) {
        Order order = orders.get(app.get("appid").getAsString() + "|" + call.param("third_order_no"));
        if (order == null || !order.authCode.equals(call.param("auth_code"))) {
            throw new Call.Fail("No such order");
        }
        if (!order.orderNo.isEmpty()) {
            throw new Call.Fail("This order is already paid");
        }
        return order;
    }

    private Object orderInfo(Call call) {
        JsonObject app = signedApp(call, true);
        tempTokenUser(call, app);
        Order order = order(call, app);
        return Json.obj("pay_way", thirdApps().get("payWay").getAsString(), "appName", app.get("appName").getAsString(),
                "coinName", order.coin.get("coinName").getAsString(), "amount", Coins.plain(order.amount),
                "orderinfo", order.orderInfo, "validate", order.validate, "islogin", true, "pay_url", "");
    }

    /**
     * Pays an order: the fund password (40012 when wrong), for an order with validate the SMS code
     * sent for PAY_BY_ADDR_TOKEN (used up here), then the amount goes from the payer to the merchant.
     */
    private Object pay(Call call) {
        JsonObject app = signedApp(call, true);
        State.Account payer = tempTokenUser(call, app);
        Order order = order(call, app);
        if (!payer.payPwd.equals(call.param("fundpwd"))) {
            throw new Call.Fail(40012, "Wrong fund password");
        }
        String coinName = order.coin.get("coinName").getAsString();
        if (payer.balance(coinName).compareTo(order.amount) < 0) {
            throw new Call.Fail("Not enough " + coinName);
        }
        if (order.validate) {
            String sms = StandIn.state().sentCode(payer.phone, "PAY_BY_ADDR_TOKEN");
            if (sms == null) {
                throw new Call.Fail("Please confirm with the SMS code first");
            }
            StandIn.state().checkCode(payer.phone, "PAY_BY_ADDR_TOKEN", sms, true);
        }
        payer.credit(coinName, order.amount.negate());
        merchantBalances.computeIfAbsent(app.get("appid").getAsString(), k -> new HashMap<>())
                .merge(coinName, order.amount, BigDecimal::add);
        Map<String, Object> record = WalletArea.record(payer, order.coin, order.amount, "pay", "UsualTransfer", "Third-party payment",
                "thirdOrderNo", order.thirdOrderNo, "nickName", app.get("merchantName").getAsString());
        order.orderNo = (String) record.get("orderNo");
        order.payTime = (String) record.get("createTime");
        NoticeArea.add(payer, 2, "Payment to " + app.get("appName").getAsString(),
                "You paid " + Coins.plain(order.amount) + " " + coinName + " for " + order.orderInfo + ".");
        call.msg = "Paid";
        return Json.obj("recd_status", 1, "recd_status_str", "Paid", "amount", Coins.plain(order.amount),
                "pay_time", order.payTime, "coinName", coinName, "orderinfo", order.orderInfo,
                "pay_way", thirdApps().get("payWay").getAsString(), "appName", app.get("appName").getAsString(),
                "orderNo", order.orderNo, "third_order_no", order.thirdOrderNo);
    }

    /** The merchant's side: a new order to be paid in the wallet, with the SDK's intent values. */
    private Object createOrder(Call call) {
        JsonObject app = signedApp(call, false);
        JsonObject coin = Coins.byIdOrName(call.required("coinName"));
        if (coin == null) {
            throw new Call.Fail("Unknown coin");
        }
        BigDecimal amount;
        try {
            amount = new BigDecimal(call.required("amount")).setScale(Math.min(coin.get("decimals").getAsInt(), 8), RoundingMode.UNNECESSARY);
        } catch (NumberFormatException | ArithmeticException e) {
            throw new Call.Fail("Invalid amount");
        }
        if (amount.signum() <= 0) {
            throw new Call.Fail("Invalid amount");
        }
        String appid = app.get("appid").getAsString();
        String thirdOrderNo = call.param("third_order_no").trim();
        if (thirdOrderNo.isEmpty()) {
            thirdOrderNo = "T" + StandIn.state().randomText("0123456789", 14);
        }
        if (orders.containsKey(appid + "|" + thirdOrderNo)) {
            throw new Call.Fail("This order number is taken");
        }
        String orderInfo = call.param("orderinfo").trim();
        String validate = call.param("validate");
        Order order = new Order(app, thirdOrderNo, StandIn.state().randomText("0123456789abcdef", 24), coin, amount,
                orderInfo.isEmpty() ? "Order " + thirdOrderNo : orderInfo, validate.equals("1") || validate.equals("true"));
        orders.put(appid + "|" + thirdOrderNo, order);
        return orderState(order);
    }

    private Map<String, Object> orderState(Order order) {
        String appid = order.app.get("appid").getAsString();
        Map<String, Object> received = Json.obj();
        if (merchantBalances.containsKey(appid)) {
            merchantBalances.get(appid).forEach((coin, amount) -> received.put(coin, Coins.plain(amount)));
        }
        return Json.obj("appid", appid, "app_sign", order.app.get("appSign").getAsString(),
                "third_order_no", order.thirdOrderNo, "auth_code", order.authCode, "amount", Coins.plain(order.amount),
                "coinName", order.coin.get("coinName").getAsString(), "orderinfo", order.orderInfo,
                "validate", order.validate, "paid", !order.orderNo.isEmpty(), "orderNo", order.orderNo,
                "pay_time", order.payTime, "merchantReceived", received);
    }

    /** An order's state and what the app's merchant received in all, by coin. */
    private Object orderStatus(Call call) {
        JsonObject app = signedApp(call, false);
        Order order = orders.get(app.get("appid").getAsString() + "|" + call.required("third_order_no"));
        if (order == null) {
            throw new Call.Fail("No such order");
        }
        return orderState(order);
    }
}
