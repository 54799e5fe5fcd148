package stubs.server;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubs.server.FinanceArea.text;
import static stubs.server.Routes.B;

/**
 * Mining ("treasure"), the registration reward and the daily sign-in (server-api.md §3.17, wallet
 * side), with data.json "mining", "registReward" and "signIn". Mining needs real-name
 * verification (auditStatus "1") and minBalance of the mined coin; then each day of the stand-in's
 * clock brings one batch of treasures worth compute power × dailyCoinsPerPower, made when the
 * list is first asked for that day. Compute power is basePower plus one per coinsPerPowerPoint
 * held.
 */
final class RewardArea implements Routes.Area {

    /** Code of checkMiningEnable.do for an account without real-name verification. */
    static final int NOT_VERIFIED = -40022;
    /** Code of checkMiningEnable.do when the account holds too little of the mined coin. */
    static final int TOO_LITTLE_COIN = 70000;

    private static final class Treasure {
        final long id;
        final State.Account account;
        final BigDecimal amount;
        final long createdAt;

        Treasure(long id, State.Account account, BigDecimal amount, long createdAt) {
            this.id = id;
            this.account = account;
            this.amount = amount;
            this.createdAt = createdAt;
        }
    }

    /** Treasures not yet taken. */
    private final List<Treasure> treasures = new ArrayList<>();
    private long treasuresMade;
    /** Per account the day (yyyyMMdd) of its last batch, and the amounts of that day's batch. */
    private final Map<Long, String> batchDays = new HashMap<>();
    private final Map<Long, BigDecimal> batchAmounts = new HashMap<>();
    private final Set<Long> identityRewarded = new HashSet<>();
    /** Per account the day of its last sign-in and the days in a row up to it. */
    private final Map<Long, String> signDays = new HashMap<>();
    private final Map<Long, Integer> signStreaks = new HashMap<>();

    @Override
    public void register(Routes routes) {
        routes.open(B + "compstar/getTreasureList.do", this::treasureList);
        routes.loggedIn(B + "compstar/getTodayIndex.do", this::todayIndex);
        routes.loggedIn(B + "compstar/getTodayTreasure.do", call -> Json.obj("amount", text(todayAmount(call.account)),
                "computePower", String.valueOf(power(call.account))));
        routes.loggedIn(B + "compstar/takeTreasure.do", this::take);
        routes.loggedIn(B + "compstar/getIdentityAuthReward.do", this::identityReward);
        routes.loggedIn(B + "compstar/checkMiningEnable.do", this::checkMining);
        routes.loggedIn(B + "reward/getRewardRuleInfo.do", this::rewardRule);
        routes.loggedIn(B + "reward/getRegistReward.do", this::claimReward);
        routes.loggedIn(B + "user/userSign.do", this::signIn);
    }

    private static JsonObject mining() {
        return StandIn.data().getAsJsonObject("mining");
    }

    private static String minedCoin() {
        return mining().get("coinName").getAsString();
    }

    private static boolean verified(State.Account account) {
        return account.auditStatus.equals("1");
    }

    private static boolean canMine(State.Account account) {
        return verified(account) && account.balance(minedCoin()).compareTo(new BigDecimal(mining().get("minBalance").getAsString())) >= 0;
    }

    private static int power(State.Account account) {
        BigDecimal perPoint = new BigDecimal(mining().get("coinsPerPowerPoint").getAsString());
        return mining().get("basePower").getAsInt() + account.balance(minedCoin()).divide(perPoint, 0, RoundingMode.DOWN).intValue();
    }

    /** Makes today's batch once per day for an account that may mine. */
    private void makeBatch(State.Account account) {
        String today = FinanceArea.day(State.millis());
        if (!canMine(account) || today.equals(batchDays.get(account.id))) {
            return;
        }
        int count = mining().get("treasuresPerDay").getAsInt();
        BigDecimal total = new BigDecimal(mining().get("dailyCoinsPerPower").getAsString()).multiply(BigDecimal.valueOf(power(account)));
        BigDecimal each = total.divide(BigDecimal.valueOf(count), 4, RoundingMode.DOWN);
        for (int i = 0; i < count; i++) {
            BigDecimal amount = i < count - 1 ? each : total.subtract(each.multiply(BigDecimal.valueOf(count - 1)));
            treasures.add(new Treasure(++treasuresMade, account, amount, State.millis()));
        }
        batchDays.put(account.id, today);
        batchAmounts.put(account.id, total);
    }

    private BigDecimal todayAmount(State.Account account) {
        boolean today = FinanceArea.day(State.millis()).equals(batchDays.get(account.id));
        return today ? batchAmounts.get(account.id) : BigDecimal.ZERO;
    }

    /** Open to all: without a session the list is empty and only the tips and links come. */
    private Object treasureList(Call call) {
        State.Account account = StandIn.state().session(call.param("token"));
        List<Object> rows = new ArrayList<>();
        if (account != null) {
            makeBatch(account);
            for (Treasure t : treasures) {
                if (t.account == account) {
                    String created = FinanceArea.time(t.createdAt);
                    rows.add(Json.obj("recdId", String.valueOf(t.id), "coinNum", text(t.amount), "isGot", 0,
                            "batchNum", FinanceArea.day(t.createdAt), "userId", String.valueOf(account.id),
                            "createDate", created.substring(0, 10), "createTime", created, "updateTime", created,
                            "isAuthenNotStyle", false, "isDefault", false));
                }
            }
        }
        JsonObject m = mining();
        boolean rewardOpen = account != null && verified(account) && !identityRewarded.contains(account.id);
        return Json.obj("list", rows, "isShow", rewardOpen, "reward", m.get("identityReward").getAsString(),
                "miningTips", Json.obj("treasureCreateEnbale", account != null && canMine(account),
                        "scrollBarUrl", m.get("scrollBarUrl").getAsString(), "scrollBarContent", m.get("scrollBarContent").getAsString(),
                        "tipsUrl", m.get("tipsUrl").getAsString(), "tipsContent", m.get("tipsContent").getAsString()),
                "mapUrl", m.get("mapUrl").deepCopy());
    }

    /** Compute power as 1-5 stars (one per 10 power) and a luck of 1-5 that changes every day. */
    private Object todayIndex(Call call) {
        long dayNumber = State.millis() / FinanceArea.DAY;
        return Json.obj("list", Json.obj("computePowerIndex", Math.max(1, Math.min(5, power(call.account) / 10)),
                "fortuneIndex", (int) ((call.account.id + dayNumber) % 5) + 1),
                "todayIndexUrl", mining().get("todayIndexUrl").getAsString());
    }

    private Object take(Call call) {
        String recdId = call.required("recdId");
        for (Treasure t : treasures) {
            if (t.account == call.account && String.valueOf(t.id).equals(recdId)) {
                treasures.remove(t);
                FinanceArea.book(call.account, minedCoin(), t.amount, "Reward", "Treasure");
                return Json.obj("map", Json.obj("treasureToSac", text(t.amount), "computePower", String.valueOf(power(call.account))));
            }
        }
        throw new Call.Fail("This treasure is gone");
    }

    private Object identityReward(Call call) {
        if (!verified(call.account)) {
            throw new Call.Fail(NOT_VERIFIED, "Please complete real-name verification first");
        }
        if (!identityRewarded.add(call.account.id)) {
            throw new Call.Fail("The verification reward was already taken");
        }
        BigDecimal reward = new BigDecimal(mining().get("identityReward").getAsString());
        FinanceArea.book(call.account, minedCoin(), reward, "Reward", "Verification reward");
        call.msg = "Verification reward: " + text(reward) + " " + minedCoin();
        return Json.obj("map", Json.obj("treasureToSac", text(reward), "computePower", String.valueOf(power(call.account))));
    }

    private Object checkMining(Call call) {
        if (!verified(call.account)) {
            throw new Call.Fail(NOT_VERIFIED, "Please complete real-name verification first");
        }
        if (!canMine(call.account)) {
            throw new Call.Fail(TOO_LITTLE_COIN, "Hold at least " + mining().get("minBalance").getAsString() + " "
                    + minedCoin() + " to mine");
        }
        call.msg = "Mining is on: your treasures come every day";
        return null;
    }

    private static JsonObject rule() {
        return StandIn.data().getAsJsonObject("registReward");
    }

    private Object rewardRule(Call call) {
        JsonObject rule = rule();
        return Json.obj("list", Json.obj("ruleId", rule.get("ruleId").getAsString(), "inTime", !call.account.registRewardTaken,
                "rewardText", "Welcome gift: " + rule.get("amount").getAsString() + " " + rule.get("coinName").getAsString()));
    }

    /** Credits the registration reward, once per account. */
    private Object claimReward(Call call) {
        JsonObject rule = rule();
        if (!call.required("ruleId").equals(rule.get("ruleId").getAsString())) {
            throw new Call.Fail("Unknown reward rule");
        }
        if (call.account.registRewardTaken) {
            throw new Call.Fail("The registration reward was already taken");
        }
        call.account.registRewardTaken = true;
        BigDecimal amount = new BigDecimal(rule.get("amount").getAsString());
        FinanceArea.book(call.account, rule.get("coinName").getAsString(), amount, "Reward", "Registration reward");
        call.msg = "You received " + text(amount) + " " + rule.get("coinName").getAsString();
        return null;
    }

    /** The first call of a day signs in and answers the days in a row; later calls that day answer no content. */
    private Object signIn(Call call) {
        JsonObject sign = StandIn.data().getAsJsonObject("signIn");
        long id = call.account.id;
        String today = FinanceArea.day(State.millis());
        String content = "";
        if (!today.equals(signDays.get(id))) {
            String yesterday = FinanceArea.day(State.millis() - FinanceArea.DAY);
            int streak = yesterday.equals(signDays.get(id)) ? signStreaks.get(id) + 1 : 1;
            signDays.put(id, today);
            signStreaks.put(id, streak);
            content = "Signed in: " + streak + (streak == 1 ? " day" : " days in a row");
        }
        return Json.obj("title", sign.get("title").getAsString(), "content", content, "iconUrl", sign.get("iconUrl").getAsString());
    }
}
