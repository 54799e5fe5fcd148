package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.web3j.utils.Numeric;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubs.server.Routes.B;

/**
 * The wallet backend's support of the HD wallet (server-api.md §3.18): gas prices by speed, the
 * balances of an ETH wallet in ether and in its tokens with their prices, the default ERC-20 token
 * list and the search in it, and the BTC price of the rates service. Prices, tokens and gas prices
 * come from data.json (coins, fiatPerUsd, erc20Tokens, gasPriceGwei); balances from EthereumArea's
 * ledger of the network the backend's host stands for (mainnet; rinkeby for the test host).
 */
final class HdWalletArea implements Routes.Area {

    private final EthereumArea ethereum;

    HdWalletArea(EthereumArea ethereum) {
        this.ethereum = ethereum;
    }

    @Override
    public void register(Routes routes) {
        routes.open(B + "wallet/open/getGasPriceBySpeed.do", call -> Json.obj("estimates", StandIn.data().get("gasPriceGwei").deepCopy()));
        routes.open(B + "wallet/open/getCoinPriceInfo.do", this::balancesAndPrices);
        routes.open(B + "wallet/open/queryDefaultCoinInfo.do", call -> contracts(null));
        routes.open(B + "wallet/open/queryCoinInfo.do", call -> contracts(call.required("value")));
        routes.open("/wallet/ptn/util/open/getRateByCoinId.do", call -> Json.obj("list", price(knownCoin(call.required("coinId")))));
    }

    private static JsonObject knownCoin(String nameOrId) {
        JsonObject coin = EthereumArea.coin(nameOrId);
        if (coin == null) {
            throw new Call.Fail("Unknown coin " + nameOrId);
        }
        return coin;
    }

    private static Map<String, Object> price(JsonObject coin) {
        return price(coin.get("coinName").getAsString(), new BigDecimal(coin.get("priceUsd").getAsString()));
    }

    /** A coin's price in each currency the app shows, in BTC, and in ETH (priceRate, as the ETH wallet sums its tokens). */
    private static Map<String, Object> price(String coinName, BigDecimal usd) {
        JsonObject fiat = StandIn.data().getAsJsonObject("fiatPerUsd");
        return Json.obj("coinName", coinName,
                "priceRate", divide(usd, knownCoin("ETH")), "priceUsd", plain(usd),
                "priceRmb", plain(usd.multiply(fiat.get("rmb").getAsBigDecimal())),
                "priceHkd", plain(usd.multiply(fiat.get("hkd").getAsBigDecimal())),
                "priceEur", plain(usd.multiply(fiat.get("eur").getAsBigDecimal())),
                "priceGbp", plain(usd.multiply(fiat.get("gbp").getAsBigDecimal())),
                "priceJpy", plain(usd.multiply(fiat.get("jpy").getAsBigDecimal())),
                "priceBtc", divide(usd, knownCoin("BTC")));
    }

    private static String divide(BigDecimal usd, JsonObject coin) {
        return plain(usd.divide(coin.get("priceUsd").getAsBigDecimal(), 8, RoundingMode.HALF_UP));
    }

    private static String plain(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }

    /** An amount in a coin's smallest unit as a number of coins. */
    private static String coins(BigInteger units, int decimals) {
        return plain(new BigDecimal(units).movePointLeft(decimals));
    }

    /**
     * getCoinPriceInfo.do, walletAddr and contractAddr (contracts joined by ","): the wallet's ether
     * (ethRate) and, in the order sent, its balance in each contract (rateList), with prices.
     */
    private Object balancesAndPrices(Call call) {
        EthereumArea.Network net = ethereum.network(call.host);
        String wallet;
        try {
            wallet = EthereumArea.address(call.required("walletAddr"));
        } catch (EthereumArea.Rejected e) {
            throw new Call.Fail("Invalid wallet address");
        }
        Map<String, Object> ether = Json.obj("balance", coins(net.balance(wallet), 18), "decimal", "18",
                "price", price(knownCoin("ETH")));
        List<Object> tokens = new ArrayList<>();
        String contracts = call.param("contractAddr").trim();
        for (String contract : contracts.isEmpty() ? new String[0] : contracts.split(",", -1)) {
            JsonObject token = EthereumArea.token(contract.trim());
            if (token == null) {
                // a contract the stand-in doesn't know: nothing held, no price
                tokens.add(Json.obj("balance", "0", "decimal", "18", "price", price("", BigDecimal.ZERO)));
                continue;
            }
            JsonObject coin = knownCoin(token.get("coinName").getAsString());
            int decimals = coin.get("decimals").getAsInt();
            tokens.add(Json.obj("balance", coins(net.tokenBalance(token.get("contract").getAsString(), wallet), decimals),
                    "decimal", "" + decimals, "price", price(coin)));
        }
        return Json.obj("ethRate", ether, "rateList", tokens);
    }

    /** The default token list (search null), or the tokens whose contract is the search or whose name holds it. */
    private static Object contracts(String search) {
        List<Object> contracts = new ArrayList<>();
        for (JsonElement element : StandIn.data().getAsJsonArray("erc20Tokens")) {
            JsonObject token = element.getAsJsonObject();
            JsonObject coin = knownCoin(token.get("coinName").getAsString());
            String contract = token.get("contract").getAsString();
            boolean listed = search == null ? token.get("default").getAsBoolean()
                    : Numeric.cleanHexPrefix(contract).equalsIgnoreCase(Numeric.cleanHexPrefix(search))
                    || (coin.get("coinName").getAsString() + " " + coin.get("engDesc").getAsString()).toLowerCase().contains(search.toLowerCase());
            if (listed) {
                contracts.add(Json.obj("contractadres", contract, "coinName", coin.get("coinName").getAsString(),
                        "fullName", coin.get("engDesc").getAsString(), "iconUrl", coin.get("icon").getAsString()));
            }
        }
        return Json.obj("contracts", contracts);
    }
}
