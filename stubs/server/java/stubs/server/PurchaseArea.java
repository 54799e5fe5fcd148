package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import static stubs.server.Routes.B;

/**
 * Buying coin with RMB (server-api.md §3.11, ddpay/createOrder.do). An order is priced from the
 * data file and shown on a page this stand-in serves, which the app opens; no payment service is
 * reached, so the order stays waiting for payment and no coin is credited.
 */
final class PurchaseArea implements Routes.Area {

    private static final String ORDER_PAGE = "/ddpay/order/";

    /** Orders by number: the account's record of each, which the order page shows. */
    private final Map<String, Map<String, Object>> orders = new HashMap<>();

    @Override
    public void register(Routes routes) {
        routes.loggedIn(B + "ddpay/createOrder.do", this::createOrder);
        routes.open(ORDER_PAGE + "*", this::orderPage);
    }

    private Object createOrder(Call call) {
        JsonObject coin = Coins.named(call, "coinName");
        boolean sold = false;
        for (JsonElement name : StandIn.data().getAsJsonArray("buyCoins")) {
            sold |= name.getAsString().equals(Coins.name(coin));
        }
        if (!sold) {
            throw new Call.Fail(Coins.name(coin) + " can't be bought here");
        }
        BigDecimal rmb = Coins.amount(call, "rmbAmount");
        BigDecimal amount = rmb.divide(Coins.price(coin, "rmb"), Coins.SCALE, RoundingMode.DOWN);
        Map<String, Object> record = WalletArea.record(call.account, coin, "receive", "BuyCoin", amount, BigDecimal.ZERO);
        record.putAll(Json.obj("recdStatus", "5", "recdStatusStr", "Waiting for payment", "rmbAmount", Coins.plain(rmb)));
        orders.put(String.valueOf(record.get("orderNo")), record);
        return Json.obj("pageUrl", "http://" + call.host + ORDER_PAGE + record.get("orderNo"));
    }

    /** GET /ddpay/order/NUMBER: the order as a web page. */
    private Object orderPage(Call call) {
        Map<String, Object> order = orders.get(call.path.substring(ORDER_PAGE.length()));
        if (order == null) {
            return new Call.Raw(404, "text/html; charset=utf-8", "<html><body><p>No such order.</p></body></html>");
        }
        String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>Order " + order.get("orderNo")
                + "</title></head><body><h2>Order " + order.get("orderNo") + "</h2>"
                + "<p>Buy " + order.get("amount") + " " + order.get("coinName") + " for " + order.get("rmbAmount") + " RMB</p>"
                + "<p>Created " + order.get("createTime") + "</p><p>Status: " + order.get("recdStatusStr") + "</p></body></html>";
        return new Call.Raw(200, "text/html; charset=utf-8", html);
    }
}
