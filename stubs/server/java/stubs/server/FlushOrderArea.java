package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.FinanceArea.text;
import static stubs.server.Routes.B;

/**
 * Flush-order (order brushing) margin accounts (server-api.md §3.8), one per account and brushed
 * coin, for the products of data.json "flushOrder". Margin moves between the pay coin's balance
 * and the account. While brushing runs, one order completes every orderMinutes of the stand-in's
 * clock (StandIn.advanceClock moves it): its amount is margin × levelCard worth of the brushed
 * coin, and it earns that amount × profitRate in the brushed coin.
 */
final class FlushOrderArea implements Routes.Area {

    private static final class Margin {
        final State.Account account;
        final JsonObject product;
        BigDecimal margin = BigDecimal.ZERO;
        boolean brushing;
        /** Orders are complete up to this time while brushing runs. */
        long settledAt;
        BigDecimal brushed = BigDecimal.ZERO;
        /** Profit not yet withdrawn, in the brushed coin. */
        BigDecimal profit = BigDecimal.ZERO;

        Margin(State.Account account, JsonObject product) {
            this.account = account;
            this.product = product;
        }
    }

    /** Keyed by "accountId|coinId". */
    private final Map<String, Margin> margins = new LinkedHashMap<>();
    /** Completed orders and margin moves of all accounts, oldest first. */
    private final List<Map<String, Object>> orders = new ArrayList<>();
    private final List<Map<String, Object>> marginLog = new ArrayList<>();

    @Override
    public void register(Routes routes) {
        routes.loggedIn(B + "cloud/shop/getBrushPro", this::info);
        routes.loggedIn(B + "cloud/shop/getMarginList", call -> Json.obj("amountList",
                margin(call, call.required("coinId")).product.get("marginAmounts").deepCopy()));
        routes.loggedIn(B + "cloud/shop/transferMarginIn", this::marginIn);
        routes.loggedIn(B + "cloud/shop/transferMarginOut", this::marginOut);
        routes.loggedIn(B + "cloud/updateBrushState", this::updateState);
        routes.loggedIn(B + "cloud/withdrawal", this::withdraw);
        routes.loggedIn(B + "cloud/shop/queryBrushLog", this::orderLog);
        routes.loggedIn(B + "cloud/shop/queryMarginLog", call -> Json.obj("list", page(call, marginLog)));
    }

    private static String coinName(JsonObject product, String idKey) {
        return FinanceArea.coinById(product.get(idKey).getAsString()).get("coinName").getAsString();
    }

    /** The caller's margin account for a brushed coin; the pay coin, when sent, must be the product's. */
    private Margin margin(Call call, String coinId) {
        String key = call.account.id + "|" + coinId.trim();
        Margin margin = margins.get(key);
        if (margin == null) {
            for (JsonElement product : StandIn.data().getAsJsonArray("flushOrder")) {
                if (product.getAsJsonObject().get("coinId").getAsString().equals(coinId.trim())) {
                    margin = new Margin(call.account, product.getAsJsonObject());
                }
            }
            if (margin == null) {
                throw new Call.Fail("No brushing for coin " + coinId);
            }
            margins.put(key, margin);
        }
        String payCoinId = call.param("payCoinId").trim();
        if (!payCoinId.isEmpty() && !payCoinId.equals(margin.product.get("payCoinId").getAsString())) {
            throw new Call.Fail("This coin is brushed with " + coinName(margin.product, "payCoinId"));
        }
        settle(margin);
        return margin;
    }

    /** The amount of one order: margin × levelCard converted from the pay coin to the brushed coin. */
    private static BigDecimal orderAmount(Margin m) {
        BigDecimal payPrice = new BigDecimal(FinanceArea.coin(coinName(m.product, "payCoinId")).get("priceUsd").getAsString());
        BigDecimal coinPrice = new BigDecimal(FinanceArea.coin(coinName(m.product, "coinId")).get("priceUsd").getAsString());
        return m.margin.multiply(new BigDecimal(m.product.get("levelCard").getAsString())).multiply(payPrice)
                .divide(coinPrice, 8, RoundingMode.DOWN);
    }

    /** Completes the orders whose time has come. */
    private void settle(Margin m) {
        if (!m.brushing) {
            return;
        }
        long period = m.product.get("orderMinutes").getAsLong() * 60 * 1000;
        BigDecimal rate = new BigDecimal(m.product.get("profitRate").getAsString());
        while (m.settledAt + period <= State.millis()) {
            m.settledAt += period;
            BigDecimal amount = orderAmount(m);
            m.brushed = m.brushed.add(amount);
            m.profit = m.profit.add(amount.multiply(rate));
            orders.add(Json.obj("account", m.account, "at", m.settledAt, "orderNo", "BR" + m.account.id + "-" + (orders.size() + 1),
                    "type", "Completed", "amount", text(amount), "brushCoinName", coinName(m.product, "coinId")));
        }
    }

    private Object info(Call call) {
        Margin m = margin(call, call.required("coinId"));
        String payCoin = coinName(m.product, "payCoinId");
        String coin = coinName(m.product, "coinId");
        return Json.obj("resultMap", Json.obj("levelCard", m.product.get("levelCard").getAsString(),
                "available", text(call.account.balance(payCoin)), "margin", text(m.margin), "profit", text(m.profit),
                "brushing", text(m.brushing ? orderAmount(m) : BigDecimal.ZERO), "brushed", text(m.brushed),
                "coinId", m.product.get("coinId").getAsString(), "coinName", coin,
                "coinLogo", FinanceArea.coin(coin).get("icon").getAsString(),
                "payCoinId", m.product.get("payCoinId").getAsString(), "payCoinName", payCoin,
                "state", m.brushing ? "1" : "0", "coinDetail", m.product.get("coinDetail").getAsString()));
    }

    private void log(Margin m, String type, String typeName, BigDecimal amount) {
        marginLog.add(Json.obj("account", m.account, "at", State.millis(), "type", type, "typeName", typeName,
                "createTime", State.now(), "coinName", coinName(m.product, "payCoinId"), "amount", text(amount)));
    }

    private Object marginIn(Call call) {
        Margin m = margin(call, call.required("coinId"));
        BigDecimal amount = FinanceArea.amount(call, "amount");
        String payCoin = coinName(m.product, "payCoinId");
        if (call.account.balance(payCoin).compareTo(amount) < 0) {
            throw new Call.Fail("Insufficient " + payCoin + " balance");
        }
        FinanceArea.book(call.account, payCoin, amount.negate(), "Finance", "Brushing margin in");
        m.margin = m.margin.add(amount);
        log(m, "1", "Margin in", amount);
        call.msg = "Margin of " + text(amount) + " " + payCoin + " transferred in";
        return null;
    }

    /** Returns the whole margin to the balance; brushing must be stopped first. */
    private Object marginOut(Call call) {
        Margin m = margin(call, call.required("coinId"));
        if (m.brushing) {
            throw new Call.Fail("Please stop brushing first");
        }
        if (m.margin.signum() <= 0) {
            throw new Call.Fail("There is no margin to return");
        }
        BigDecimal amount = m.margin;
        FinanceArea.book(call.account, coinName(m.product, "payCoinId"), amount, "Finance", "Brushing margin out");
        m.margin = BigDecimal.ZERO;
        log(m, "2", "Margin out", amount);
        call.msg = "Margin of " + text(amount) + " " + coinName(m.product, "payCoinId") + " returned";
        return null;
    }

    private Object updateState(Call call) {
        Margin m = margin(call, call.required("coinId"));
        String state = call.required("state");
        if (state.equals("start")) {
            if (m.brushing) {
                throw new Call.Fail("Brushing is already running");
            }
            if (m.margin.signum() <= 0) {
                throw new Call.Fail("Please transfer in a margin first");
            }
            m.brushing = true;
            m.settledAt = State.millis();
            call.msg = "Brushing started";
        } else if (state.equals("end")) {
            if (!m.brushing) {
                throw new Call.Fail("Brushing is not running");
            }
            m.brushing = false;
            call.msg = "Brushing stopped";
        } else {
            throw new Call.Fail("Unknown state " + state);
        }
        return null;
    }

    /** Moves the profit of every margin account of the named brushed coin to the balance. */
    private Object withdraw(Call call) {
        String coin = call.required("coinName");
        BigDecimal profit = BigDecimal.ZERO;
        for (Margin m : margins.values()) {
            if (m.account == call.account && coinName(m.product, "coinId").equals(coin)) {
                settle(m);
                profit = profit.add(m.profit);
                m.profit = BigDecimal.ZERO;
            }
        }
        if (profit.signum() <= 0) {
            throw new Call.Fail("There is no profit to withdraw");
        }
        FinanceArea.book(call.account, coin, profit, "Finance", "Brushing profit");
        call.msg = "Withdrawn: " + text(profit) + " " + coin;
        return null;
    }

    private Object orderLog(Call call) {
        for (Margin m : margins.values()) {
            if (m.account == call.account) {
                settle(m);
            }
        }
        List<Object> rows = filtered(call, orders);
        return Json.obj("brushCount", String.valueOf(rows.size()),
                "list", Json.page(rows, call.intParam("pageNum", 1), call.intParam("pageSize", 10)).get("list"));
    }

    private static Object page(Call call, List<Map<String, Object>> log) {
        return Json.page(filtered(call, log), call.intParam("pageNum", 1), call.intParam("pageSize", 10)).get("list");
    }

    /** The caller's rows on the day sent as createDay (all when blank), newest first, without the inner keys. */
    private static List<Object> filtered(Call call, List<Map<String, Object>> log) {
        List<Object> rows = new ArrayList<>();
        for (int i = log.size() - 1; i >= 0; i--) {
            Map<String, Object> row = log.get(i);
            if (row.get("account") == call.account && FinanceArea.onDay((Long) row.get("at"), call.param("createDay"))) {
                Map<String, Object> copy = new LinkedHashMap<>(row);
                copy.remove("account");
                copy.remove("at");
                rows.add(copy);
            }
        }
        return rows;
    }
}
