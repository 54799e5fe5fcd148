package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.Routes.B;

/**
 * Quick exchange (server-api.md §3.10): the coins of data.json "convert" change into one another
 * at the ratio of their prices, less the target coin's fee, and each exchange is kept for the
 * exchange history and the transaction history.
 */
final class ExchangeArea implements Routes.Area {

    /** Each account's exchanges, newest first, in the shape of the app's QuickExchangeRecordEntity. */
    private final Map<State.Account, List<Map<String, Object>>> exchanges = new HashMap<>();

    @Override
    public void register(Routes routes) {
        routes.open(B + "wallet/open/getConvertableCoin.do", this::sourceCoins);
        routes.loggedIn(B + "wallet/getConvertInfo.do", this::targets);
        routes.loggedIn(B + "wallet/convertCoin.do", this::convert);
        routes.loggedIn(B + "wallet/getConvertList.do", this::history);
    }

    /** The data file's terms for a coin that can be exchanged (minAmount, maxAmount, fee), or null. */
    private static JsonObject terms(JsonObject coin) {
        for (JsonElement terms : StandIn.data().getAsJsonArray("convert")) {
            if (terms.getAsJsonObject().get("coinName").getAsString().equals(Coins.name(coin))) {
                return terms.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject exchangeable(Call call, String param) {
        JsonObject coin = Coins.byId(call.required(param));
        if (coin == null || terms(coin) == null) {
            throw new Call.Fail("This coin can't be exchanged");
        }
        return coin;
    }

    /** How many of one coin one of the other buys, from their prices. */
    private static BigDecimal rate(JsonObject from, JsonObject to) {
        return Coins.price(from, "usd").divide(Coins.price(to, "usd"), Coins.SCALE, RoundingMode.HALF_UP);
    }

    private static List<JsonObject> exchangeableCoins() {
        List<JsonObject> coins = new ArrayList<>();
        for (JsonObject coin : Coins.all()) {
            if (terms(coin) != null) {
                coins.add(coin);
            }
        }
        return coins;
    }

    /** The coins to exchange from; a signed-in caller also gets its balance of each. */
    private Object sourceCoins(Call call) {
        State.Account account = StandIn.state().session(call.param("token"));
        List<Object> list = new ArrayList<>();
        Map<String, Object> amounts = Json.obj();
        for (JsonObject coin : exchangeableCoins()) {
            list.add(Json.obj("coinId", Coins.id(coin), "coinName", Coins.name(coin), "iconUrl", Coins.text(coin, "icon")));
            if (account != null) {
                amounts.put(Coins.name(coin), Coins.plain(account.balance(Coins.name(coin))));
            }
        }
        return Json.obj("coinList", list, "amountMap", amounts);
    }

    /** The coins one coin exchanges into, with rate and fee, and its limits and the caller's balance. */
    private Object targets(Call call) {
        JsonObject from = exchangeable(call, "coinId");
        List<Object> list = new ArrayList<>();
        for (JsonObject to : exchangeableCoins()) {
            if (to != from) {
                list.add(Json.obj("coinId", Coins.id(to), "coinName", Coins.name(to), "icon", Coins.text(to, "icon"),
                        "fee", terms(to).get("fee").getAsString(), "rate", Coins.plain(rate(from, to))));
            }
        }
        JsonObject terms = terms(from);
        return Json.obj("coinList", list, "balance", Coins.plain(call.account.balance(Coins.name(from))),
                "minAmount", terms.get("minAmount").getAsString(), "maxAmount", terms.get("maxAmount").getAsString());
    }

    /** Exchanges: amount less the fee (target coin's fraction) times the rate, rounded down. */
    private Object convert(Call call) {
        State.Account a = call.account;
        JsonObject from = exchangeable(call, "fromCoinId");
        JsonObject to = exchangeable(call, "toCoinId");
        if (from == to) {
            throw new Call.Fail("Choose two different coins");
        }
        BigDecimal amount = Coins.amount(call, "amount");
        JsonObject terms = terms(from);
        if (amount.compareTo(new BigDecimal(terms.get("minAmount").getAsString())) < 0
                || amount.compareTo(new BigDecimal(terms.get("maxAmount").getAsString())) > 0) {
            throw new Call.Fail("Exchange between " + terms.get("minAmount").getAsString() + " and "
                    + terms.get("maxAmount").getAsString() + " " + Coins.name(from));
        }
        if (a.balance(Coins.name(from)).compareTo(amount) < 0) {
            throw new Call.Fail("Not enough " + Coins.name(from));
        }
        BigDecimal feeRate = new BigDecimal(terms(to).get("fee").getAsString());
        BigDecimal fee = amount.multiply(feeRate);
        BigDecimal rate = rate(from, to);
        BigDecimal received = amount.subtract(fee).multiply(rate).setScale(Coins.SCALE, RoundingMode.DOWN);
        a.credit(Coins.name(from), amount.negate());
        WalletArea.record(a, from, "pay", "Convert", amount, fee);
        a.credit(Coins.name(to), received);
        WalletArea.record(a, to, "receive", "Convert", received, BigDecimal.ZERO);
        exchanges.computeIfAbsent(a, key -> new ArrayList<>()).add(0, Json.obj("amount", Coins.plain(amount),
                "createTime", State.now(), "fee", Coins.plain(fee), "feeRate", Coins.plain(feeRate),
                "fromCoinName", Coins.name(from), "rate", Coins.plain(rate), "status", "Success",
                "toAmount", Coins.plain(received), "toCoinName", Coins.name(to)));
        call.msg = "Exchanged " + Coins.plain(amount) + " " + Coins.name(from) + " for " + Coins.plain(received) + " " + Coins.name(to);
        return null;
    }

    /** One page of the caller's exchanges, of one day when date (yyyyMMdd) is given. */
    private Object history(Call call) {
        String date = call.param("date").trim();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : exchanges.getOrDefault(call.account, new ArrayList<>())) {
            if (date.isEmpty() || String.valueOf(row.get("createTime")).substring(0, 10).replace("-", "").equals(date)) {
                rows.add(row);
            }
        }
        return Json.obj("result", Json.page(rows, call.intParam("pageNum", 1), call.intParam("pageSize", 10)));
    }
}
