package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Map;

/**
 * The data file's coins, and the records that balance movements leave in State.Account.records,
 * in the shape of the app's TradeHistoryInfo and TradeHistoryDetailDao rows.
 */
final class Ledger {

    private Ledger() {
    }

    /** The data file's coin with this id or name (any case), or null. */
    static JsonObject coin(String idOrName) {
        for (JsonElement element : StandIn.data().getAsJsonArray("coins")) {
            JsonObject coin = element.getAsJsonObject();
            if (coin.get("coinId").getAsString().equals(idOrName) || coin.get("coinName").getAsString().equalsIgnoreCase(idOrName)) {
                return coin;
            }
        }
        return null;
    }

    /** The price of one coin in RMB: its USD price times the data file's RMB per USD. */
    static BigDecimal rateToRmb(JsonObject coin) {
        BigDecimal rmbPerUsd = new BigDecimal(StandIn.data().getAsJsonObject("fiatPerUsd").get("rmb").getAsString());
        return new BigDecimal(coin.get("priceUsd").getAsString()).multiply(rmbPerUsd);
    }

    static String plain(BigDecimal amount) {
        return amount.signum() == 0 ? "0" : amount.stripTrailingZeros().toPlainString();
    }

    /**
     * Adds a completed in-wallet record, newest first, after the balance has moved. transferType is
     * "pay" (money out) or "receive"; amount is unsigned; extra holds further name/value pairs
     * (redenvlpType, num, thirdOrderNo, ...).
     */
    static Map<String, Object> record(State.Account account, JsonObject coin, BigDecimal amount, String transferType,
                                      String transferTypeStr, Object... extra) {
        String coinName = coin.get("coinName").getAsString();
        String id = StandIn.state().randomText("0123456789", 16);
        String now = State.now();
        Map<String, Object> record = Json.obj("recdId", id, "orderNo", id, "coinName", coinName,
                "coinId", coin.get("coinId").getAsString(), "transferType", transferType,
                "transferTypeStr", transferTypeStr, "transferTypeId", "", "recdStatus", "1", "recdStatusStr", "Completed",
                "amount", plain(amount), "fee", "0", "currentAmount", plain(account.balance(coinName)),
                "fromCoinAddr", "", "toCoinAddr", "", "fromAddr", "", "toAddr", "", "addr", "",
                "phone", "", "nickName", "", "isInSite", "1", "thirdOrderNo", "", "userId", String.valueOf(account.id),
                "createTime", now, "updateTime", now, "payTime", now);
        record.putAll(Json.obj(extra));
        account.records.add(0, record);
        return record;
    }
}
