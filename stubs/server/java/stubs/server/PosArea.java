package stubs.server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The POS staking pool (server-api.md §3.11): accounts deposit the data file's pool coin (EUSC)
 * from their balance and take it back; the pool's figures, the income the pledge earns a day at
 * the data file's earnRate, and each account's pool records.
 */
final class PosArea implements Routes.Area {

    private static final String ROOT = "/cloud/app/eusc/";

    /** POS record kinds (POSRecordProEntity.actionType): deposit from the balance, and withdrawal. */
    private static final int DEPOSIT = 1;
    private static final int WITHDRAWAL = 4;

    /** What each account has in the pool. */
    private final Map<State.Account, BigDecimal> pledged = new HashMap<>();
    /** Each account's pool records, newest first. */
    private final Map<State.Account, List<Map<String, Object>>> records = new HashMap<>();

    @Override
    public void register(Routes routes) {
        routes.open(ROOT + "open/getAssetOfEusc", this::assets);
        routes.open(ROOT + "open/getInviteAndRuleUrl", this::links);
        routes.loggedIn(ROOT + "getPOSRecordList", this::recordList);
        routes.loggedIn(ROOT + "depositCoinToPool", this::deposit);
        routes.loggedIn(ROOT + "fetchCoinToCoinAddr", this::withdraw);
    }

    private static JsonObject pos() {
        return StandIn.data().getAsJsonObject("pos");
    }

    private static JsonObject coin() {
        return Coins.byName(pos().get("coinName").getAsString());
    }

    private BigDecimal pledge(State.Account account) {
        return pledged.getOrDefault(account, BigDecimal.ZERO);
    }

    /** The pool's figures, and the caller's when signed in. */
    private Object assets(Call call) {
        State.Account a = StandIn.state().session(call.param("token"));
        BigDecimal all = BigDecimal.ZERO;
        int people = 0;
        for (BigDecimal amount : pledged.values()) {
            all = all.add(amount);
            people += amount.signum() > 0 ? 1 : 0;
        }
        BigDecimal rate = new BigDecimal(pos().get("earnRate").getAsString());
        BigDecimal mine = a == null ? BigDecimal.ZERO : pledge(a);
        BigDecimal balance = a == null ? BigDecimal.ZERO : a.balance(Coins.name(coin()));
        return Json.obj("result", Json.obj("myTotalEusc", Coins.plain(balance.add(mine)), "pledgeEusc", Coins.plain(mine),
                "todayEarnnings", Coins.plain(mine.multiply(rate)), "earnRate", Coins.plain(rate),
                "peopleNum", String.valueOf(people), "allAmount", Coins.plain(all),
                "avAmount", Coins.plain(mine), "avSave", Coins.plain(balance)));
    }

    /** The pool's rules page, and the invite page (with a signed-in caller's invite code). */
    private Object links(Call call) {
        State.Account a = StandIn.state().session(call.param("token"));
        String invite = StandIn.data().getAsJsonObject("h5").get("inviteUrl").getAsString();
        return Json.obj("result", Json.obj("inviteUrl", a == null ? invite : invite + "?inviteCode=" + a.inviteCode,
                "ruleUrl", pos().get("ruleUrl").getAsString()));
    }

    /** Records of a kind (actionType 0 all, 1 deposits, 2 withdrawals) and a day (date yyyyMMdd, "" all). */
    private Object recordList(Call call) {
        int kind = call.intParam("actionType", 0);
        String date = call.param("date").trim();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : records.getOrDefault(call.account, new ArrayList<>())) {
            boolean withdrawal = (int) row.get("actionType") == WITHDRAWAL;
            boolean kindMatches = kind == 0 || (kind == 2) == withdrawal;
            if (kindMatches && (date.isEmpty() || String.valueOf(row.get("createTime")).substring(0, 10).replace("-", "").equals(date))) {
                rows.add(row);
            }
        }
        return Json.obj("page", Json.page(rows, call.intParam("pageNum", 1), call.intParam("pageSize", 20)));
    }

    private void keep(State.Account account, int kind, BigDecimal amount) {
        records.computeIfAbsent(account, key -> new ArrayList<>()).add(0,
                Json.obj("actionType", kind, "amount", Coins.plain(amount), "createTime", State.now()));
    }

    /** Balance into the pool, at least the data file's minDeposit. */
    private Object deposit(Call call) {
        State.Account a = call.account;
        JsonObject coin = coin();
        BigDecimal amount = Coins.amount(call, "amount");
        String minimum = pos().get("minDeposit").getAsString();
        if (amount.compareTo(new BigDecimal(minimum)) < 0) {
            throw new Call.Fail("Deposit at least " + minimum + " " + Coins.name(coin));
        }
        if (a.balance(Coins.name(coin)).compareTo(amount) < 0) {
            throw new Call.Fail("Not enough " + Coins.name(coin));
        }
        a.credit(Coins.name(coin), amount.negate());
        pledged.put(a, pledge(a).add(amount));
        keep(a, DEPOSIT, amount);
        WalletArea.record(a, coin, "pay", "Pos", amount, BigDecimal.ZERO);
        call.msg = "Deposited " + Coins.plain(amount) + " " + Coins.name(coin) + " in the pool";
        return null;
    }

    /** Pool back to the balance. */
    private Object withdraw(Call call) {
        State.Account a = call.account;
        JsonObject coin = coin();
        BigDecimal amount = Coins.amount(call, "amount");
        if (pledge(a).compareTo(amount) < 0) {
            throw new Call.Fail("Only " + Coins.plain(pledge(a)) + " " + Coins.name(coin) + " in the pool");
        }
        pledged.put(a, pledge(a).subtract(amount));
        a.credit(Coins.name(coin), amount);
        keep(a, WITHDRAWAL, amount);
        WalletArea.record(a, coin, "receive", "Pos", amount, BigDecimal.ZERO);
        call.msg = "Took " + Coins.plain(amount) + " " + Coins.name(coin) + " out of the pool";
        return null;
    }
}
