package stubs.server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.Routes.B;

/**
 * Transfers (server-api.md §3.4): to another user of the wallet (by deposit address or phone) or
 * to an outside address, and between the balance and the HengJiu (OTC) account. Codes the app acts
 * on: 40012 wrong fund password, 20004 an amount the balance or the coin's limits don't allow,
 * -40022 real-name verification needed.
 */
final class TransferArea implements Routes.Area {

    /** Amount per coin name in each account's HengJiu (OTC) account. */
    private final Map<State.Account, Map<String, BigDecimal>> otc = new HashMap<>();

    @Override
    public void register(Routes routes) {
        routes.loggedIn(B + "wallet/isCoinAddrInWallet.do", this::payeeInfo);
        routes.loggedIn(B + "wallet/checkAuditRealAuth.do", call -> {
            requireVerified(call.account);
            return null;
        });
        routes.loggedIn(B + "wallet/transferInOutWallet.do", this::transfer);
        routes.loggedIn(B + "wallet/outGold.do", this::toOtc);
        routes.loggedIn(B + "wallet/inGold.do", this::fromOtc);
        routes.loggedIn(B + "wallet/queryUserOtcAmount.do",
                call -> Json.obj("balance", Coins.plain(otc(call.account, Coins.named(call, "coinName")))));
    }

    /**
     * Whether the payee text (a deposit address or a phone number) is a user of the wallet, and if
     * so that user's address for the coin, nickname and phone.
     */
    private Object payeeInfo(Call call) {
        String text = call.required("coinAddr");
        JsonObject coin = call.param("coinName").isEmpty() ? null : Coins.named(call, "coinName");
        List<JsonObject> coins = coin == null ? Coins.all() : Collections.singletonList(coin);
        State.Account payee = null;
        for (int i = 0; payee == null && i < coins.size(); i++) {
            payee = WalletArea.payee(text, coins.get(i));
        }
        if (payee == null) {
            return Json.obj("isCoinAddrInWallet", false, "coinAddr", text, "nickName", "", "phone", "");
        }
        return Json.obj("isCoinAddrInWallet", true, "coinAddr", coin == null ? text : WalletArea.address(payee, coin),
                "nickName", payee.nickName, "phone", payee.phone);
    }

    private static void requireVerified(State.Account account) {
        if (!account.auditStatus.equals("1")) {
            throw new Call.Fail(-40022, "Please complete real-name verification first");
        }
    }

    private static void checkFundPassword(State.Account account, String md5) {
        if (account.payPwd == null || !account.payPwd.equals(md5)) {
            throw new Call.Fail(40012, "Wrong fund password");
        }
    }

    private static void checkOutMinimum(JsonObject coin, BigDecimal amount) {
        String minimum = Coins.text(coin, "limitOutMinAmount");
        if (!minimum.isEmpty() && amount.compareTo(new BigDecimal(minimum)) < 0) {
            throw new Call.Fail(20004, "The least amount to transfer out is " + minimum + " " + Coins.name(coin));
        }
    }

    /** Takes amount and fee from the balance, or refuses with 20004 when it is short. */
    private static void take(State.Account account, JsonObject coin, BigDecimal amount, BigDecimal fee) {
        BigDecimal total = amount.add(fee);
        if (account.balance(Coins.name(coin)).compareTo(total) < 0) {
            throw new Call.Fail(20004, "Not enough " + Coins.name(coin) + ": amount and fee come to " + Coins.plain(total));
        }
        account.credit(Coins.name(coin), total.negate());
    }

    /**
     * Moves the amount to another user's balance (fee of the coin's in-wallet kind), or sends it
     * out to an outside address (outside fee and minimum); both sides get a record.
     */
    private Object transfer(Call call) {
        State.Account a = call.account;
        JsonObject coin = Coins.named(call, "coinName");
        String to = call.required("coinAddr");
        BigDecimal amount = Coins.amount(call, "amount");
        requireVerified(a);
        checkFundPassword(a, call.param("fundMd5Pwd"));
        State.Account payee = WalletArea.payee(to, coin);
        if (payee == a) {
            throw new Call.Fail("You cannot transfer to yourself");
        }
        boolean inWallet = payee != null;
        if (!inWallet && !to.matches("[a-zA-Z0-9]{24,100}")) {
            throw new Call.Fail("Not a " + Coins.name(coin) + " address: " + to);
        }
        if (!inWallet) {
            checkOutMinimum(coin, amount);
        }
        BigDecimal fee = Coins.fee(coin, inWallet, amount);
        take(a, coin, amount, fee);
        String from = WalletArea.address(a, coin);
        String toAddress = inWallet ? WalletArea.address(payee, coin) : to;
        Map<String, Object> pay = WalletArea.record(a, coin, "pay", "UsualTransfer", amount, fee);
        pay.putAll(Json.obj("fromCoinAddr", from, "toCoinAddr", toAddress, "addr", toAddress,
                "userRemark", call.param("userRemark")));
        if (inWallet) {
            payee.credit(Coins.name(coin), amount);
            Map<String, Object> receive = WalletArea.record(payee, coin, "receive", "UsualTransfer", amount, BigDecimal.ZERO);
            receive.putAll(Json.obj("orderNo", pay.get("orderNo"), "fromCoinAddr", from, "toCoinAddr", toAddress,
                    "addr", from, "phone", a.phone, "nickName", a.nickName, "userRemark", call.param("userRemark")));
            pay.putAll(Json.obj("phone", payee.phone, "nickName", payee.nickName));
        } else {
            pay.putAll(Json.obj("isInSite", "0", "transferTypeId", "1",
                    "thirdOrderNo", "0x" + StandIn.state().randomText("0123456789abcdef", 64)));
        }
        boolean saved = a.contactAddresses.contains(to) || a.contactAddresses.contains(toAddress);
        return Json.obj("orderNo", pay.get("orderNo"), "addrExist", saved);
    }

    private BigDecimal otc(State.Account account, JsonObject coin) {
        Map<String, BigDecimal> amounts = otc.get(account);
        BigDecimal amount = amounts == null ? null : amounts.get(Coins.name(coin));
        return amount == null ? BigDecimal.ZERO : amount;
    }

    private void addOtc(State.Account account, JsonObject coin, BigDecimal amount) {
        otc.computeIfAbsent(account, key -> new HashMap<>()).put(Coins.name(coin), otc(account, coin).add(amount));
    }

    /** Balance to the HengJiu account, with the coin's outside fee and minimum. */
    private Object toOtc(Call call) {
        State.Account a = call.account;
        JsonObject coin = Coins.named(call, "coinName");
        BigDecimal amount = Coins.amount(call, "amount");
        requireVerified(a);
        checkFundPassword(a, call.param("fundPwdMd5"));
        checkOutMinimum(coin, amount);
        BigDecimal fee = Coins.fee(coin, false, amount);
        take(a, coin, amount, fee);
        addOtc(a, coin, amount);
        Map<String, Object> record = WalletArea.record(a, coin, "pay", "HengJiu", amount, fee);
        record.putAll(Json.obj("fromCoinAddr", WalletArea.address(a, coin), "userRemark", call.param("remark")));
        return Json.obj("orderNo", record.get("orderNo"));
    }

    /** HengJiu account to the balance. */
    private Object fromOtc(Call call) {
        State.Account a = call.account;
        JsonObject coin = Coins.named(call, "coinName");
        BigDecimal amount = Coins.amount(call, "amount");
        if (otc(a, coin).compareTo(amount) < 0) {
            throw new Call.Fail("Only " + Coins.plain(otc(a, coin)) + " " + Coins.name(coin) + " in the HengJiu account");
        }
        addOtc(a, coin, amount.negate());
        a.credit(Coins.name(coin), amount);
        Map<String, Object> record = WalletArea.record(a, coin, "receive", "HengJiu", amount, BigDecimal.ZERO);
        record.put("toCoinAddr", WalletArea.address(a, coin));
        return Json.obj("orderNo", record.get("orderNo"));
    }
}
