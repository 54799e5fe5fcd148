package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubs.server.Routes.B;

/**
 * Balances, coins, deposit addresses and the transaction history (server-api.md §3.3): the home
 * screen's balances and totals, the coin list with fees and limits, following coins, the deposit
 * address of each account and coin, and the records that balance movements leave (State.Account.records).
 */
final class WalletArea implements Routes.Area {

    /** Coins (by name) that an account stopped following; the others show on the home screen. */
    private final Map<State.Account, Set<String>> unfollowed = new HashMap<>();

    @Override
    public void register(Routes routes) {
        routes.loggedIn(B + "wallet/queryBalance.do", this::balances);
        routes.loggedIn(B + "wallet/queryCoinBalanceInfo.do", this::coinList);
        routes.loggedIn(B + "wallet/changeCoinFollowStatus.do", this::follow);
        routes.loggedIn(B + "wallet/walletAddrs.do", this::addresses);
        routes.loggedIn(B + "wallet/walletAddr.do", this::addressesByCoin);
        routes.loggedIn(B + "wallet/tradeList.do", this::tradeList);
        routes.loggedIn(B + "wallet/tradeDetail.do", this::tradeDetail);
        routes.loggedIn(B + "wallet/getTransferTypeList.do", this::transferTypes);
    }

    private boolean follows(State.Account account, JsonObject coin) {
        Set<String> names = unfollowed.get(account);
        return names == null || !names.contains(Coins.name(coin));
    }

    /** The followed coins with their values, and the totals of every coin held. */
    private Object balances(Call call) {
        State.Account a = call.account;
        List<Object> list = new ArrayList<>();
        Map<String, BigDecimal> totals = new LinkedHashMap<>();
        for (JsonObject coin : Coins.all()) {
            BigDecimal amount = a.balance(Coins.name(coin));
            Map<String, Object> value = Coins.value(coin, amount);
            for (Map.Entry<String, Object> entry : value.entrySet()) {
                BigDecimal sum = totals.getOrDefault(entry.getKey(), BigDecimal.ZERO);
                totals.put(entry.getKey(), sum.add(new BigDecimal((String) entry.getValue())));
            }
            if (!follows(a, coin)) {
                continue;
            }
            Map<String, Object> row = Json.obj("coin", Coins.name(coin), "coinId", Coins.id(coin),
                    "amount", Coins.plain(amount), "icon", Coins.text(coin, "icon"), "color", Coins.text(coin, "color"),
                    "rmb", value.get("rmb"), "usd", value.get("usd"), "btc", value.get("btc"),
                    "rateToRmb", Coins.plain(Coins.price(coin, "rmb")), "rateToUsd", Coins.plain(Coins.price(coin, "usd")),
                    "rateMap", Coins.rateMap(coin), "coinAmountMap", value);
            putFees(row, coin);
            list.add(row);
        }
        Map<String, Object> totalMap = Json.obj();
        for (Map.Entry<String, BigDecimal> entry : totals.entrySet()) {
            totalMap.put(entry.getKey(), Coins.plain(entry.getValue()));
        }
        JsonObject wallet = StandIn.data().getAsJsonObject("wallet");
        return Json.obj("list", list, "totalBtc", totalMap.get("btc"), "totalCoinAmountMap", totalMap,
                "limitInMaxAmount", wallet.get("limitInMaxAmount").getAsString(),
                "tradeAppUrl", wallet.get("tradeAppUrl").getAsString(),
                "registCoinEnable", !a.registRewardTaken, "phone", a.phone);
    }

    private static void putFees(Map<String, Object> row, JsonObject coin) {
        for (String key : new String[]{"transferInWalletFee", "transferInWalletPercentFee", "transferOutWalletFee",
                "transferOutWalletPercentFee", "limitOutMinAmount"}) {
            row.put(key, Coins.text(coin, key));
        }
    }

    /** Every coin with the account's balance, whether it is followed, fees and limits. */
    private Object coinList(Call call) {
        List<Object> list = new ArrayList<>();
        for (JsonObject coin : Coins.all()) {
            BigDecimal amount = call.account.balance(Coins.name(coin));
            Map<String, Object> row = Json.obj("coin", Coins.name(coin), "coinId", Coins.id(coin),
                    "icon", Coins.text(coin, "icon"), "amount", Coins.plain(amount),
                    "followStatus", follows(call.account, coin),
                    "rateToRmb", Coins.plain(Coins.price(coin, "rmb")), "coinAmountMap", Coins.value(coin, amount));
            putFees(row, coin);
            list.add(row);
        }
        return Json.obj("list", list);
    }

    private Object follow(Call call) {
        JsonObject coin = Coins.byId(call.required("coinId"));
        if (coin == null) {
            throw new Call.Fail("Unknown coin");
        }
        String status = call.required("status");
        Set<String> names = unfollowed.computeIfAbsent(call.account, account -> new HashSet<>());
        if (status.equals("follow")) {
            names.remove(Coins.name(coin));
        } else if (status.equals("not_follow")) {
            names.add(Coins.name(coin));
        } else {
            throw new Call.Fail("Unknown status " + status);
        }
        return null;
    }

    /** The receive page: one deposit address per coin. */
    private Object addresses(Call call) {
        List<Object> list = new ArrayList<>();
        for (JsonObject coin : Coins.all()) {
            list.add(Json.obj("addr", address(call.account, coin), "coinName", Coins.name(coin),
                    "iconUrl", Coins.text(coin, "icon")));
        }
        return Json.obj("list", list,
                "hengjiuWebUrl", StandIn.data().getAsJsonObject("wallet").get("hengjiuWebUrl").getAsString());
    }

    /** The same addresses keyed by coin name, with the coins' icons. */
    private Object addressesByCoin(Call call) {
        Map<String, Object> coins = Json.obj();
        Map<String, Object> images = Json.obj();
        for (JsonObject coin : Coins.all()) {
            coins.put(Coins.name(coin), address(call.account, coin));
            images.put(Coins.name(coin), Coins.text(coin, "icon"));
        }
        return Json.obj("coins", coins, "coinImage", images);
    }

    /**
     * One page of the account's records, newest first, of a type (transferTypeEname; "" or "All"
     * for every type) and a coin (coinId, "" for every coin). Asked for one coin, the reply also
     * carries its balance, value, deposit address and description for the coin's page.
     */
    private Object tradeList(Call call) {
        String type = call.param("transferType");
        String coinId = call.param("coinId");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> record : call.account.records) {
            if (!record.containsKey("recdId")) {
                record.put("recdId", StandIn.state().newRecordId());
            }
            boolean typeMatches = type.isEmpty() || type.equals("All") || type.equals(record.get("transferTypeEname"));
            if (typeMatches && (coinId.isEmpty() || coinId.equals(coinIdOf(record)))) {
                rows.add(record);
            }
        }
        Map<String, Object> result = Json.obj("list", Json.page(rows, call.intParam("pageNum", 1), call.intParam("pageSize", 10)));
        JsonObject coin = coinId.isEmpty() ? null : Coins.byId(coinId);
        if (coin != null) {
            BigDecimal amount = call.account.balance(Coins.name(coin));
            result.put("addr", address(call.account, coin));
            result.put("amount", Coins.plain(amount));
            result.put("coinName", Coins.name(coin));
            result.put("coinPriceInfo", Coins.value(coin, amount));
            result.put("introduce", Coins.text(coin, call.param("lang").equals("zh") ? "chineseDesc" : "engDesc"));
        }
        return result;
    }

    private static String coinIdOf(Map<String, Object> record) {
        Object id = record.get("coinId");
        if (id != null) {
            return String.valueOf(id);
        }
        JsonObject coin = Coins.byName(String.valueOf(record.get("coinName")));
        return coin == null ? "" : Coins.id(coin);
    }

    /**
     * One record, found by its recdId or by the orderNo a transfer answered. A transfer out of the
     * wallet (isInSite "0") links its transaction (thirdOrderNo) on the block explorer.
     */
    private Object tradeDetail(Call call) {
        String id = call.required("recdId");
        for (Map<String, Object> record : call.account.records) {
            if (id.equals(String.valueOf(record.get("recdId"))) || id.equals(String.valueOf(record.get("orderNo")))) {
                Map<String, Object> detail = new LinkedHashMap<>(record);
                detail.putIfAbsent("fromAddr", record.getOrDefault("fromCoinAddr", ""));
                detail.putIfAbsent("toAddr", record.getOrDefault("toCoinAddr", ""));
                if ("0".equals(record.get("isInSite")) && record.get("thirdOrderNo") != null) {
                    detail.putIfAbsent("url", StandIn.data().getAsJsonObject("wallet").get("explorerUrl").getAsString()
                            + String.valueOf(record.get("coinName")).toLowerCase() + "/tx/" + record.get("thirdOrderNo"));
                }
                return detail;
            }
        }
        throw new Call.Fail("No such record");
    }

    private Object transferTypes(Call call) {
        List<Object> list = new ArrayList<>();
        for (JsonElement type : StandIn.data().getAsJsonArray("transferTypes")) {
            JsonObject t = type.getAsJsonObject();
            list.add(Json.obj("transferTypeName", t.get("transferTypeName").getAsString(),
                    "transferTypeEname", t.get("transferTypeEname").getAsString()));
        }
        return Json.obj("list", list);
    }

    /**
     * The deposit address of an account for a coin: the same each time it is asked, and no other
     * account's. The coin's addrPrefix in data.json (default "0x") is followed by 40 hex digits.
     */
    static String address(State.Account account, JsonObject coin) {
        String prefix = Coins.text(coin, "addrPrefix");
        String seed = "deposit|" + account.id + "|" + Coins.name(coin);
        return (prefix.isEmpty() ? "0x" : prefix) + sha256Hex(seed).substring(0, 40);
    }

    /** The account a payee text names for a coin: by phone number or by its deposit address; or null. */
    static State.Account payee(String text, JsonObject coin) {
        State.Account byPhone = StandIn.state().account(text);
        if (byPhone != null) {
            return byPhone;
        }
        for (State.Account account : StandIn.state().accounts()) {
            if (address(account, coin).equalsIgnoreCase(text)) {
                return account;
            }
        }
        return null;
    }

    /**
     * A record of another area's balance movement (after it moved): under a history category of
     * transferTypes, with its own text and further name/value pairs (redenvlpType, num, ...).
     */
    static Map<String, Object> record(State.Account account, JsonObject coin, BigDecimal amount, String direction,
                                      String category, String typeText, Object... extra) {
        Map<String, Object> record = record(account, coin, direction, category, amount, BigDecimal.ZERO);
        record.put("transferTypeStr", typeText);
        record.putAll(Json.obj(extra));
        return record;
    }

    /**
     * Adds a record of a balance movement, done, to the account's history and returns it for the
     * caller to add the addresses and counterpart. type is a transferTypeEname of data.json;
     * direction is "pay" or "receive". Call it after the balance moved, so currentAmount is the new one.
     */
    static Map<String, Object> record(State.Account account, JsonObject coin, String direction, String type,
                                      BigDecimal amount, BigDecimal fee) {
        String typeName = type;
        String typeId = "";
        for (JsonElement t : StandIn.data().getAsJsonArray("transferTypes")) {
            if (t.getAsJsonObject().get("transferTypeEname").getAsString().equals(type)) {
                typeName = t.getAsJsonObject().get("transferTypeName").getAsString();
                typeId = t.getAsJsonObject().get("transferTypeId").getAsString();
            }
        }
        String id = StandIn.state().newRecordId();
        Map<String, Object> record = Json.obj("recdId", id, "orderNo", id, "coinName", Coins.name(coin),
                "coinId", Coins.id(coin), "transferType", direction, "transferTypeEname", type,
                "transferTypeStr", typeName, "transferTypeId", typeId, "recdStatus", "1", "recdStatusStr", "Success",
                "amount", Coins.plain(amount), "fee", Coins.plain(fee), "isInSite", "1",
                "currentAmount", Coins.plain(account.balance(Coins.name(coin))), "createTime", State.now());
        account.records.add(0, record);
        return record;
    }

    private static String sha256Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
