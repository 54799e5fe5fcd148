package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubs.server.Routes.B;

/**
 * Finance products (server-api.md §3.6, §3.7 and the coin page's profit list of §3.8): the
 * contract (EUSC cloud) columns, whose paths lie under the host root's cloud/app/eusc, and the
 * interval (custom) columns under cloud/interval, with the columns and products of data.json
 * "finance". A purchase takes coins from the balance and opens a holding. A holding earns
 * principal × rate for every whole day of the stand-in's clock (State.millis, moved by
 * StandIn.advanceClock) since it was bought, up to the term of a fixed ("interval") product, until
 * it is withdrawn whole. Contract amounts are in USD (exRate = the coin's priceUsd), interval
 * amounts in the product's coin (exRate 1).
 */
final class FinanceArea implements Routes.Area {

    static final long DAY = 24L * 60 * 60 * 1000;

    /** One purchase of a product; amounts are in the product's unit (USD or coin). */
    private static final class Holding {
        final long id;
        final State.Account account;
        final JsonObject product;
        final BigDecimal principal;
        final BigDecimal exRate;
        final long boughtAt;
        /** Earnings withdrawn or reinvested so far. */
        BigDecimal paid = BigDecimal.ZERO;
        /** When it was withdrawn whole; -1 while it is held. */
        long closedAt = -1;

        Holding(long id, State.Account account, JsonObject product, BigDecimal principal, BigDecimal exRate, long boughtAt) {
            this.id = id;
            this.account = account;
            this.product = product;
            this.principal = principal;
            this.exRate = exRate;
            this.boughtAt = boughtAt;
        }
    }

    /** A deposit (type "0") or withdrawal (type "1") as getOperRecdByProId lists it. */
    private static final class Operation {
        final State.Account account;
        final JsonObject product;
        final String type;
        final String name;
        final BigDecimal amount;
        final long time;

        Operation(State.Account account, JsonObject product, String type, String name, BigDecimal amount, long time) {
            this.account = account;
            this.product = product;
            this.type = type;
            this.name = name;
            this.amount = amount;
            this.time = time;
        }
    }

    private final List<Holding> holdings = new ArrayList<>();
    private final List<Operation> operations = new ArrayList<>();
    /** "accountId|colId" of the accepted column agreements (cloud/agree). */
    private final Set<String> agreements = new HashSet<>();

    @Override
    public void register(Routes routes) {
        routes.open(B + "cloud/open/getProListByCol", this::productList);
        routes.open(B + "cloud/interval/open/getProListByCol", this::productList);
        routes.loggedIn(B + "cloud/agree", this::agree);
        routes.loggedIn("/cloud/app/eusc/getAssetCollet", call -> assetTotals(call, "contract", null));
        routes.loggedIn(B + "cloud/interval/getAssetByColId", call -> assetTotals(call, null, call.required("colId")));
        routes.loggedIn("/cloud/app/eusc/getProInfoById", this::productInfo);
        routes.loggedIn(B + "cloud/interval/getProInfoById", this::productInfo);
        routes.loggedIn(B + "euscFinancial/buyFinancialPro.do", this::buy);
        routes.loggedIn(B + "financial/buyFinancialPro.do", this::buy);
        routes.loggedIn("/cloud/app/eusc/repInvest", this::reinvest);
        routes.loggedIn("/cloud/app/eusc/getOperRecdByProId", call -> operationList(call, "contract"));
        routes.loggedIn(B + "cloud/interval/getOperRecdByProId", call -> operationList(call, "interval"));
        routes.loggedIn("/cloud/app/eusc/getEarningsRecd", call -> dayProfits(call, "contract", null));
        routes.loggedIn(B + "cloud/interval/getEarningsListByDate", call -> dayProfits(call, null, call.required("colId")));
        routes.loggedIn("/cloud/app/eusc/getAssetRecd", this::holdingList);
        routes.loggedIn(B + "cloud/interval/getAssetList", this::holdingList);
        routes.loggedIn("/cloud/app/eusc/getAssetById", this::holdingInfo);
        routes.loggedIn(B + "cloud/interval/getAssetById", this::holdingInfo);
        routes.loggedIn("/cloud/app/eusc/withdrawProEarnings", this::withdraw);
        routes.loggedIn(B + "cloud/interval/withdraw", this::withdraw);
        routes.loggedIn(B + "cloud/financial/getRecdList", this::coinProfits);
    }

    // ---- reference data ----

    private static JsonObject column(String colId) {
        for (JsonElement column : StandIn.data().getAsJsonObject("finance").getAsJsonArray("columns")) {
            if (column.getAsJsonObject().get("colId").getAsString().equals(colId)) {
                return column.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject product(String proId) {
        for (JsonElement product : StandIn.data().getAsJsonObject("finance").getAsJsonArray("products")) {
            if (product.getAsJsonObject().get("id").getAsString().equals(proId)) {
                return product.getAsJsonObject();
            }
        }
        throw new Call.Fail("Unknown product " + proId);
    }

    /** "contract" or "interval": the kind of the product's column. */
    private static String kind(JsonObject product) {
        return column(product.get("colId").getAsString()).get("kind").getAsString();
    }

    private static String s(JsonObject object, String key) {
        return object.get(key).getAsString();
    }

    /** Coins per unit of the product's amounts: USD per coin for contract products, 1 otherwise. */
    private static BigDecimal exRate(JsonObject product) {
        return kind(product).equals("contract") ? new BigDecimal(s(coin(s(product, "coinName")), "priceUsd")) : BigDecimal.ONE;
    }

    private static boolean fixed(JsonObject product) {
        return s(product, "financialType").equals("interval");
    }

    /** A coin of data.json "coins" by name, or null. */
    static JsonObject coin(String coinName) {
        for (JsonElement coin : StandIn.data().getAsJsonArray("coins")) {
            if (coin.getAsJsonObject().get("coinName").getAsString().equals(coinName)) {
                return coin.getAsJsonObject();
            }
        }
        return null;
    }

    /** A coin of data.json "coins" by its id, or null. */
    static JsonObject coinById(String coinId) {
        for (JsonElement coin : StandIn.data().getAsJsonArray("coins")) {
            if (coin.getAsJsonObject().get("coinId").getAsString().equals(coinId.trim())) {
                return coin.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- helpers the other areas share ----

    /** An amount as the app shows it: at most 8 decimals, no trailing zeros. */
    static String text(BigDecimal amount) {
        return amount.setScale(8, RoundingMode.DOWN).stripTrailingZeros().toPlainString();
    }

    /** A positive decimal parameter. */
    static BigDecimal amount(Call call, String name) {
        try {
            BigDecimal amount = new BigDecimal(call.required(name));
            if (amount.signum() > 0) {
                return amount;
            }
        } catch (NumberFormatException e) {
            // answered below
        }
        throw new Call.Fail("Please enter a valid amount");
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static String day(long millis) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(millis));
    }

    /** Whether a time falls on the day the app filters by ("yyyyMMdd", dashes allowed); blank is every day. */
    static boolean onDay(long millis, String filter) {
        String day = filter.replace("-", "").trim();
        return day.isEmpty() || day(millis).startsWith(day);
    }

    /**
     * Adds coins to the balance (or takes them, with a negative amount) and leaves a row for the
     * transaction history (WalletArea.record) under the given history category, with typeText shown.
     */
    static void book(State.Account account, String coinName, BigDecimal amount, String category, String typeText) {
        account.credit(coinName, amount.stripTrailingZeros());
        WalletArea.record(account, Coins.byName(coinName), amount.abs(), amount.signum() < 0 ? "pay" : "receive", category, typeText);
    }

    // ---- holdings and profit ----

    /** Whole days a holding earned for: from purchase to now or its withdrawal, at most its term. */
    private static long earnedDays(Holding h) {
        long end = h.closedAt >= 0 ? h.closedAt : State.millis();
        long days = Math.max(0, (end - h.boughtAt) / DAY);
        int term = h.product.get("termDays").getAsInt();
        return term > 0 ? Math.min(days, term) : days;
    }

    private static BigDecimal dailyProfit(Holding h) {
        return h.principal.multiply(new BigDecimal(s(h.product, "rate")));
    }

    private static BigDecimal earned(Holding h) {
        return dailyProfit(h).multiply(BigDecimal.valueOf(earnedDays(h)));
    }

    private static BigDecimal unpaid(Holding h) {
        return earned(h).subtract(h.paid);
    }

    private static long settleTime(Holding h) {
        return h.boughtAt + h.product.get("termDays").getAsInt() * DAY;
    }

    private static boolean expired(Holding h) {
        return fixed(h.product) && State.millis() >= settleTime(h);
    }

    /** What withdrawing a fixed holding whole before its end costs, as the app's warning computes it. */
    private static BigDecimal penalty(Holding h) {
        if (!fixed(h.product) || expired(h)) {
            return BigDecimal.ZERO;
        }
        BigDecimal extraRate = new BigDecimal(s(h.product, "rate")).subtract(new BigDecimal(s(h.product, "formerProRate")));
        return h.principal.multiply(new BigDecimal(s(h.product, "penalRate"))
                .add(extraRate.multiply(BigDecimal.valueOf(earnedDays(h)))));
    }

    private List<Holding> held(State.Account account) {
        List<Holding> list = new ArrayList<>();
        for (Holding h : holdings) {
            if (h.account == account && h.closedAt < 0) {
                list.add(h);
            }
        }
        return list;
    }

    private static boolean inScope(JsonObject product, String kind, String colId) {
        return (kind == null || kind(product).equals(kind)) && (colId == null || s(product, "colId").equals(colId));
    }

    private Holding holding(Call call) {
        String recdId = call.required("recdId");
        for (Holding h : held(call.account)) {
            if (String.valueOf(h.id).equals(recdId)) {
                return h;
            }
        }
        throw new Call.Fail("No such holding");
    }

    private void open(State.Account account, JsonObject product, BigDecimal amount, String operationName) {
        Holding h = new Holding(holdings.size() + 1, account, product, amount, exRate(product), State.millis());
        holdings.add(h);
        operations.add(new Operation(account, product, "0", operationName, amount, h.boughtAt));
    }

    private static void checkLimits(JsonObject product, BigDecimal amount) {
        if (amount.compareTo(new BigDecimal(s(product, "minAmount"))) < 0) {
            throw new Call.Fail("The least amount is " + s(product, "minAmount"));
        }
        if (amount.compareTo(new BigDecimal(s(product, "maxAmount"))) > 0) {
            throw new Call.Fail("The largest amount is " + s(product, "maxAmount"));
        }
    }

    // ---- endpoints ----

    private static Map<String, Object> productRow(JsonObject p) {
        JsonObject coin = coin(s(p, "coinName"));
        BigDecimal yearly = new BigDecimal(s(p, "rate")).multiply(BigDecimal.valueOf(36500));
        int term = p.get("termDays").getAsInt();
        String type = kind(p).equals("contract") ? "0" : "2";
        return Json.obj("id", s(p, "id"), "proName", s(p, "proName"), "iconUrl", s(coin, "icon"),
                "rateMsg", text(yearly) + "% p.a." + (term > 0 ? " · " + term + " days" : ""),
                "rate", s(p, "rate"), "coinId", s(coin, "coinId"), "coinName", s(p, "coinName"),
                "minAmount", s(p, "minAmount"), "repInvest", p.get("repInvest").getAsBoolean(),
                "proType", type, "isProject", type, "detailUrl", s(p, "detailUrl"));
    }

    /** A column's products, its links and the caller's agreement state (false when not signed in). */
    private Object productList(Call call) {
        String colId = call.required("colId");
        JsonObject column = column(colId);
        if (column == null) {
            throw new Call.Fail("Unknown column " + colId);
        }
        List<Object> rows = new ArrayList<>();
        for (JsonElement p : StandIn.data().getAsJsonObject("finance").getAsJsonArray("products")) {
            if (s(p.getAsJsonObject(), "colId").equals(colId)) {
                rows.add(productRow(p.getAsJsonObject()));
            }
        }
        State.Account account = StandIn.state().session(call.param("token"));
        boolean agreed = account != null && agreements.contains(account.id + "|" + colId);
        Map<String, Object> page = Json.page(rows, call.intParam("pageNum", 1), call.intParam("pageSize", 0));
        return Json.obj("result", page.get("list"), "total", String.valueOf(rows.size()),
                "agreement", Json.obj("agreementUrl", s(column, "agreementUrl"), "agreeName", s(column, "agreeName"),
                        "agreeStatus", agreed),
                "inviteUrl", s(column, "inviteUrl"), "prizeUrl", s(column, "prizeUrl"),
                "rankingUrl", s(column, "rankingUrl"), "rewardRulesUrl", s(column, "rewardRulesUrl"));
    }

    private Object agree(Call call) {
        String colId = call.required("colId");
        if (column(colId) == null) {
            throw new Call.Fail("Unknown column " + colId);
        }
        agreements.add(call.account.id + "|" + colId);
        call.msg = "Agreement accepted";
        return null;
    }

    /** Totals of the caller's holdings of one kind or one column, in the products' unit. */
    private Object assetTotals(Call call, String kind, String colId) {
        BigDecimal principal = BigDecimal.ZERO;
        BigDecimal remain = BigDecimal.ZERO;
        BigDecimal totalEarn = BigDecimal.ZERO;
        BigDecimal today = BigDecimal.ZERO;
        String todayText = day(State.millis());
        for (Holding h : holdings) {
            if (h.account != call.account || !inScope(h.product, kind, colId)) {
                continue;
            }
            totalEarn = totalEarn.add(earned(h));
            for (Map<String, Object> row : profitRows(h)) {
                if (row.get("day").equals(todayText)) {
                    today = today.add((BigDecimal) row.get("amount"));
                }
            }
            if (h.closedAt < 0) {
                principal = principal.add(h.principal);
                remain = remain.add(unpaid(h));
            }
        }
        return Json.obj("total", text(principal.add(remain)), "principal", text(principal), "remain", text(remain),
                "totalEarn", text(totalEarn), "currentEarn", text(today), "giveRemain", "0", "giveTotal", "0",
                "userId", String.valueOf(call.account.id));
    }

    private Object productInfo(Call call) {
        JsonObject p = product(call.required("proId"));
        return Json.obj("result", Json.obj("id", s(p, "id"), "name", s(p, "proName"), "coinName", s(p, "coinName"),
                "icon", s(coin(s(p, "coinName")), "icon"), "minAmount", s(p, "minAmount"), "maxAmount", s(p, "maxAmount"),
                "coinAmount", text(call.account.balance(s(p, "coinName"))), "exRate", text(exRate(p)),
                "financialType", s(p, "financialType")));
    }

    /** Buys a product: the amount (in the product's unit) is taken from the coin balance at exRate. */
    private Object buy(Call call) {
        JsonObject p = product(call.required("proId"));
        BigDecimal amount = amount(call, "amount");
        checkLimits(p, amount);
        String coin = s(p, "coinName");
        BigDecimal coins = amount.divide(exRate(p), 8, RoundingMode.UP);
        if (call.account.balance(coin).compareTo(coins) < 0) {
            throw new Call.Fail("Insufficient " + coin + " balance");
        }
        book(call.account, coin, coins.negate(), "Finance", "Finance: " + s(p, "proName"));
        open(call.account, p, amount, s(p, "proName"));
        call.msg = "Bought " + s(p, "proName") + ": " + text(coins) + " " + coin;
        return null;
    }

    /** Puts profit not yet withdrawn from the caller's holdings in the product's column into a new holding. */
    private Object reinvest(Call call) {
        JsonObject p = product(call.required("proId"));
        BigDecimal amount = amount(call, "amount");
        checkLimits(p, amount);
        List<Holding> sources = new ArrayList<>();
        BigDecimal available = BigDecimal.ZERO;
        for (Holding h : held(call.account)) {
            if (s(h.product, "colId").equals(s(p, "colId"))) {
                sources.add(h);
                available = available.add(unpaid(h));
            }
        }
        if (available.compareTo(amount) < 0) {
            throw new Call.Fail("Only " + text(available) + " of profit can be reinvested");
        }
        BigDecimal left = amount;
        for (Holding h : sources) {
            BigDecimal part = unpaid(h).min(left);
            h.paid = h.paid.add(part);
            left = left.subtract(part);
        }
        open(call.account, p, amount, "Reinvest: " + s(p, "proName"));
        call.msg = "Reinvested " + text(amount) + " in " + s(p, "proName");
        return null;
    }

    private Object operationList(Call call, String kind) {
        String proId = call.param("proId").trim();
        String type = call.param("type").trim();
        List<Object> rows = new ArrayList<>();
        for (int i = operations.size() - 1; i >= 0; i--) {
            Operation o = operations.get(i);
            if (o.account == call.account && kind(o.product).equals(kind)
                    && (proId.isEmpty() || s(o.product, "id").equals(proId))
                    && (type.isEmpty() || o.type.equals(type)) && onDay(o.time, call.param("date"))) {
                rows.add(Json.obj("name", o.name, "amount", text(o.amount), "createTime", time(o.time), "type", o.type));
            }
        }
        return Json.obj("list", Json.page(rows, call.intParam("pageNum", 1), call.intParam("pageSize", 10)).get("list"));
    }

    /** One row per day a holding earned for: the day, its time and the profit in the product's unit. */
    private static List<Map<String, Object>> profitRows(Holding h) {
        List<Map<String, Object>> rows = new ArrayList<>();
        BigDecimal profit = dailyProfit(h);
        for (long k = earnedDays(h); k >= 1; k--) {
            long at = h.boughtAt + k * DAY;
            rows.add(Json.obj("day", day(at), "at", at, "amount", profit));
        }
        return rows;
    }

    /** The profit the caller's holdings earned on one day (today when no date is sent). */
    private Object dayProfits(Call call, String kind, String colId) {
        String date = call.param("date").trim().isEmpty() ? day(State.millis()) : call.param("date");
        List<Object> rows = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (Holding h : holdings) {
            if (h.account != call.account || !inScope(h.product, kind, colId)) {
                continue;
            }
            for (Map<String, Object> row : profitRows(h)) {
                if (onDay((Long) row.get("at"), date)) {
                    BigDecimal amount = (BigDecimal) row.get("amount");
                    total = total.add(amount);
                    rows.add(Json.obj("proName", s(h.product, "proName"), "amount", text(amount), "create_time", time((Long) row.get("at"))));
                }
            }
        }
        return Json.obj("total", text(total), "result", rows);
    }

    private Object holdingList(Call call) {
        String colId = call.required("colId");
        List<Object> rows = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (Holding h : held(call.account)) {
            if (!s(h.product, "colId").equals(colId)) {
                continue;
            }
            total = total.add(h.principal);
            JsonObject p = h.product;
            rows.add(Json.obj("recdId", String.valueOf(h.id), "assetName", s(p, "proName"), "assetType", "financial",
                    "asType", "1", "isExpire", expired(h), "earnings", text(unpaid(h)), "frozenAmount", "0",
                    "backfillAmount", "0", "isBackfill", 0, "totalAmount", text(h.principal.add(unpaid(h))),
                    "settleTime", fixed(p) ? time(settleTime(h)).substring(0, 10) : "",
                    "icon", s(coin(s(p, "coinName")), "icon"), "prizeUrl", "", "financialType", s(p, "financialType"),
                    "principal", text(h.principal), "createTime", time(h.boughtAt),
                    "proType", kind(p).equals("contract") ? "0" : "2", "totalEarnings", text(earned(h)),
                    "intervalMsg", intervalMessage(h)));
        }
        return Json.obj("reTotal", text(total), "result", rows);
    }

    private static String intervalMessage(Holding h) {
        if (!fixed(h.product) || expired(h)) {
            return "";
        }
        return "Locked until " + time(settleTime(h)).substring(0, 10) + ": withdrawing the whole amount now costs "
                + text(penalty(h)) + " of the principal.";
    }

    private Object holdingInfo(Call call) {
        Holding h = holding(call);
        JsonObject p = h.product;
        return Json.obj("result", Json.obj("proId", s(p, "id"), "assetName", s(p, "proName"), "assetType", "financial",
                "coinName", s(p, "coinName"), "icon", s(coin(s(p, "coinName")), "icon"), "rate", s(p, "rate"),
                "feeRate", s(p, "feeRate"), "formerProRate", s(p, "formerProRate"), "penalRate", s(p, "penalRate"),
                "firstFee", s(p, "firstFee"), "calFee", p.get("calFee").getAsBoolean(), "exRate", text(h.exRate),
                "financialType", s(p, "financialType"), "isExpire", expired(h),
                "intervalDays", String.valueOf(earnedDays(h)), "intervalMsg", intervalMessage(h),
                "earnings", text(unpaid(h)), "principal", text(h.principal), "createTime", time(h.boughtAt),
                "totalEarnings", text(earned(h)), "settleTime", fixed(p) ? time(settleTime(h)).substring(0, 10) : "",
                "proType", kind(p).equals("contract") ? "0" : "2"));
    }

    /**
     * Withdraws the profit (type "0") or the whole holding (type "1", less the penalty of an
     * unexpired fixed product) to the balance, converted at exRate and less the product's fee.
     */
    private Object withdraw(Call call) {
        Holding h = holding(call);
        String type = call.required("type");
        BigDecimal amount;
        if (type.equals("0")) {
            amount = unpaid(h);
            if (amount.signum() <= 0) {
                throw new Call.Fail("There is no profit to withdraw yet");
            }
        } else if (type.equals("1")) {
            amount = h.principal.add(unpaid(h)).subtract(penalty(h)).max(BigDecimal.ZERO);
        } else {
            throw new Call.Fail("Unknown withdrawal type " + type);
        }
        JsonObject p = h.product;
        BigDecimal coins = amount.divide(h.exRate, 8, RoundingMode.DOWN);
        BigDecimal fee = new BigDecimal(s(p, "firstFee"));
        if (p.get("calFee").getAsBoolean()) {
            fee = fee.add(coins.multiply(new BigDecimal(s(p, "feeRate"))));
        }
        BigDecimal net = coins.subtract(fee);
        if (net.signum() <= 0) {
            throw new Call.Fail("The amount doesn't cover the fee of " + text(fee) + " " + s(p, "coinName"));
        }
        if (type.equals("0")) {
            h.paid = h.paid.add(amount);
        } else {
            h.paid = earned(h);
            h.closedAt = State.millis();
        }
        book(call.account, s(p, "coinName"), net, "Finance", "Finance withdrawal: " + s(p, "proName"));
        operations.add(new Operation(call.account, p, "1", s(p, "proName"), amount, State.millis()));
        call.msg = "Withdrawn: " + text(net) + " " + s(p, "coinName");
        return null;
    }

    /** The coin page's profit list: every day's profit of the caller's holdings in that coin, in coins. */
    private Object coinProfits(Call call) {
        JsonObject coin = coinById(call.required("coinId"));
        List<Object> rows = new ArrayList<>();
        BigDecimal all = BigDecimal.ZERO;
        if (coin != null) {
            List<Map<String, Object>> days = new ArrayList<>();
            for (Holding h : holdings) {
                if (h.account == call.account && s(h.product, "coinName").equals(s(coin, "coinName"))) {
                    for (Map<String, Object> row : profitRows(h)) {
                        row.put("holding", h);
                        days.add(row);
                    }
                }
            }
            days.sort((a, b) -> Long.compare((Long) b.get("at"), (Long) a.get("at")));
            for (Map<String, Object> row : days) {
                Holding h = (Holding) row.get("holding");
                BigDecimal coins = ((BigDecimal) row.get("amount")).divide(h.exRate, 8, RoundingMode.DOWN);
                all = all.add(coins);
                rows.add(Json.obj("recdId", h.id + "-" + row.get("day"), "productId", s(h.product, "id"),
                        "coinId", s(coin, "coinId"), "userId", String.valueOf(call.account.id), "amount", text(coins),
                        "createTime", time((Long) row.get("at")), "recdType", "profit",
                        "recdTypeText", s(h.product, "proName")));
            }
        }
        return Json.obj("count", String.valueOf(rows.size()), "earningAll", text(all),
                "list", Json.page(rows, call.intParam("pageNum", 1), call.intParam("pageSize", 10)).get("list"));
    }
}
