package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The coins of data.json ("coins", prices in "fiatPerUsd") as the wallet areas use them: lookup,
 * a coin's price and an amount's value in every currency the app shows, transfer fees, and the
 * plain number text the app parses.
 */
final class Coins {

    /** The currencies of the app's coinAmountMap and rateMap, besides "btc". */
    static final String[] FIATS = {"rmb", "usd", "eur", "gbp", "jpy", "hkd"};

    /** Decimals kept for amounts and values. */
    static final int SCALE = 8;

    private Coins() {
    }

    static List<JsonObject> all() {
        List<JsonObject> coins = new ArrayList<>();
        for (JsonElement coin : StandIn.data().getAsJsonArray("coins")) {
            coins.add(coin.getAsJsonObject());
        }
        return coins;
    }

    /** The coin of that name, or null. */
    static JsonObject byName(String name) {
        for (JsonObject coin : all()) {
            if (name(coin).equals(name)) {
                return coin;
            }
        }
        return null;
    }

    /** The coin with that id, or null. */
    static JsonObject byId(String id) {
        for (JsonObject coin : all()) {
            if (id(coin).equals(id)) {
                return coin;
            }
        }
        return null;
    }

    /** The coin with that id or name (any case), or null. */
    static JsonObject byIdOrName(String idOrName) {
        for (JsonObject coin : all()) {
            if (id(coin).equals(idOrName) || name(coin).equalsIgnoreCase(idOrName)) {
                return coin;
            }
        }
        return null;
    }

    /** The coin named by a parameter; an unknown one is refused. */
    static JsonObject named(Call call, String param) {
        JsonObject coin = byName(call.required(param));
        if (coin == null) {
            throw new Call.Fail("Unknown coin " + call.param(param));
        }
        return coin;
    }

    static String name(JsonObject coin) {
        return coin.get("coinName").getAsString();
    }

    static String id(JsonObject coin) {
        return coin.get("coinId").getAsString();
    }

    static String text(JsonObject coin, String key) {
        JsonElement value = coin.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The price of one coin in a currency of FIATS or in "btc". */
    static BigDecimal price(JsonObject coin, String currency) {
        BigDecimal usd = new BigDecimal(text(coin, "priceUsd"));
        if (currency.equals("btc")) {
            return usd.divide(new BigDecimal(text(byName("BTC"), "priceUsd")), 12, RoundingMode.HALF_UP);
        }
        return usd.multiply(new BigDecimal(StandIn.data().getAsJsonObject("fiatPerUsd").get(currency).getAsString()));
    }

    /** The app's rateMap: priceRmb, priceUsd, ... priceBtc. */
    static Map<String, Object> rateMap(JsonObject coin) {
        Map<String, Object> map = Json.obj();
        for (String currency : FIATS) {
            map.put("price" + Character.toUpperCase(currency.charAt(0)) + currency.substring(1), plain(price(coin, currency)));
        }
        map.put("priceBtc", plain(price(coin, "btc")));
        return map;
    }

    /** The app's coinAmountMap: what an amount of the coin is worth in rmb, usd, ... btc. */
    static Map<String, Object> value(JsonObject coin, BigDecimal amount) {
        Map<String, Object> map = Json.obj();
        for (String currency : FIATS) {
            map.put(currency, plain(amount.multiply(price(coin, currency))));
        }
        map.put("btc", plain(amount.multiply(price(coin, "btc"))));
        return map;
    }

    /**
     * The fee of a transfer, reckoned as the app's transfer screen does: the fixed fee when the
     * data file gives one, else the percentage of the amount.
     */
    static BigDecimal fee(JsonObject coin, boolean inWallet, BigDecimal amount) {
        String fixed = text(coin, inWallet ? "transferInWalletFee" : "transferOutWalletFee");
        if (!fixed.trim().isEmpty()) {
            return new BigDecimal(fixed);
        }
        String percent = text(coin, inWallet ? "transferInWalletPercentFee" : "transferOutWalletPercentFee");
        return percent.trim().isEmpty() ? BigDecimal.ZERO : amount.multiply(new BigDecimal(percent));
    }

    /** A number as plain text with at most SCALE decimals and no trailing zeros. */
    static String plain(BigDecimal number) {
        return number.setScale(SCALE, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** A positive amount sent as a parameter; anything else is refused. */
    static BigDecimal amount(Call call, String param) {
        try {
            BigDecimal amount = new BigDecimal(call.required(param));
            if (amount.signum() > 0) {
                return amount;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Call.Fail("Invalid amount");
    }
}
