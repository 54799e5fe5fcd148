/*
 * Keeps every packet in an insertion-ordered map under ids counted up from 1; a packet holds its
 * unclaimed shares, its claims and, once expired, the amount refunded. It is open only while
 * shares remain and nothing was refunded, and its status, minute and best-luck mark all follow
 * from those fields. Creating a packet checks the fund password, coin, amount scale, count, RMB
 * limits and balance, then debits the sender and splits the amount. Each claim takes the first
 * remaining share, and no account can claim twice. Expiry has no timer: the list, detail, claim
 * and share-page routes each call expire first, so refunds happen only when one of them is hit.
 * The monthly RMB total counts each packet's full amount even after part of it was refunded.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static stubs.server.Routes.B;

/**
 * Red packets (server-api.md §3.5). A packet takes its amount from the sender's balance at once and
 * is split into num random shares; others claim the shares through the share page (jumpUrl), which
 * the stand-in serves at /standin/redpacket/ID and which claims through
 * POST /standin/redpacket/claim (id, token of a logged-in account). What is left when the data
 * file's minuteLimit has passed goes back to the sender. Limits are the data file's, in RMB.
 */
final class RedPacketArea implements Routes.Area {

    private static final class Packet {
        final long id;
        final State.Account sender;
        final JsonObject coin;
        final BigDecimal amount;
        final String content;
        final long createdAt = System.currentTimeMillis();
        final String createTime = State.now();
        /** The shares not yet claimed, in the order they are handed out. */
        final List<BigDecimal> shares;
        final List<Claim> claims = new ArrayList<>();
        BigDecimal refunded;
        String jumpUrl;

        Packet(long id, State.Account sender, JsonObject coin, BigDecimal amount, String content, List<BigDecimal> shares) {
            this.id = id;
            this.sender = sender;
            this.coin = coin;
            this.amount = amount;
            this.content = content;
            this.shares = shares;
        }

        String coinName() {
            return coin.get("coinName").getAsString();
        }

        int num() {
            return shares.size() + claims.size();
        }

        BigDecimal received() {
            BigDecimal sum = BigDecimal.ZERO;
            for (Claim claim : claims) {
                sum = sum.add(claim.amount);
            }
            return sum;
        }

        boolean open() {
            return !shares.isEmpty() && refunded == null;
        }
    }

    private static final class Claim {
        final State.Account account;
        final BigDecimal amount;
        final long claimedAt = System.currentTimeMillis();
        final String createTime = State.now();

        Claim(State.Account account, BigDecimal amount) {
            this.account = account;
            this.amount = amount;
        }
    }

    private final Map<Long, Packet> packets = new LinkedHashMap<>();
    private final Random random = new Random();
    private long nextId = 1;

    @Override
    public void register(Routes routes) {
        routes.loggedIn(B + "redenvlp/getUserCoinInfoAndRedenvlpRule.do", this::coinsAndRule);
        routes.loggedIn(B + "redenvlp/createRedenvlp.do", this::create);
        routes.loggedIn(B + "redenvlp/getRedenvlpMainList.do", this::list);
        routes.open(B + "redenvlp/open/getReceiveRedenvlpList.do", this::detail);
        routes.open("/standin/redpacket/claim", this::claim);
        routes.open("/standin/redpacket/*", this::sharePage);
    }

    private static JsonObject rule() {
        return StandIn.data().getAsJsonObject("redPacket").getAsJsonObject("rule");
    }

    private static BigDecimal ruleAmount(String name) {
        return new BigDecimal(rule().get(name).getAsString());
    }

    /** RMB the account sent in red packets this calendar month. */
    private BigDecimal monthUsedRmb(State.Account account) {
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        BigDecimal used = BigDecimal.ZERO;
        for (Packet packet : packets.values()) {
            if (packet.sender == account && packet.createTime.startsWith(month)) {
                used = used.add(packet.amount.multiply(Coins.price(packet.coin, "rmb")));
            }
        }
        return used;
    }

    private Object coinsAndRule(Call call) {
        List<Object> coins = new ArrayList<>();
        for (JsonElement element : StandIn.data().getAsJsonArray("coins")) {
            JsonObject coin = element.getAsJsonObject();
            String name = coin.get("coinName").getAsString();
            coins.add(Json.obj("coin", name, "coinId", coin.get("coinId").getAsString(),
                    "amount", Coins.plain(call.account.balance(name)), "rateToRmb", Coins.plain(Coins.price(coin, "rmb"))));
        }
        JsonObject rule = rule();
        Map<String, Object> reply = Json.obj("title", rule.get("title").getAsString(),
                "amountMin", rule.get("amountMin").getAsString(), "amountMax", rule.get("amountMax").getAsString(),
                "numLimit", rule.get("numLimit").getAsLong(), "minuteLimit", rule.get("minuteLimit").getAsString(),
                "monthLimitRmb", rule.get("monthLimitRmb").getAsString(),
                "monthUsedRmb", monthUsedRmb(call.account).setScale(2, RoundingMode.HALF_UP).toPlainString());
        return Json.obj("coinList", coins, "appRedenvlpRule", reply, "phone", call.account.phone);
    }

    private Object create(Call call) {
        State.Account sender = call.account;
        if (!call.param("fundPwdMd5").equals(sender.payPwd)) {
            throw new Call.Fail(40012, "Wrong fund password");
        }
        JsonObject coin = Coins.byIdOrName(call.required("coinId"));
        if (coin == null) {
            throw new Call.Fail("Unknown coin");
        }
        int scale = Math.min(coin.get("decimals").getAsInt(), 8);
        BigDecimal amount;
        int num;
        try {
            amount = new BigDecimal(call.required("amount")).setScale(scale, RoundingMode.UNNECESSARY);
            num = Integer.parseInt(call.required("num"));
        } catch (NumberFormatException | ArithmeticException e) {
            throw new Call.Fail("Please enter a valid amount and number of packets");
        }
        if (num < 1 || num > rule().get("numLimit").getAsLong()) {
            throw new Call.Fail("The number of packets must be from 1 to " + rule().get("numLimit").getAsLong());
        }
        if (amount.unscaledValue().longValue() < num) {
            throw new Call.Fail("The amount is too small for " + num + " packets");
        }
        BigDecimal rate = Coins.price(coin, "rmb");
        BigDecimal rmb = amount.multiply(rate);
        if (rmb.compareTo(ruleAmount("amountMax")) > 0) {
            throw new Call.Fail("A red packet may hold at most " + ruleAmount("amountMax").toPlainString() + " RMB");
        }
        if (rmb.divide(BigDecimal.valueOf(num), 8, RoundingMode.DOWN).compareTo(ruleAmount("amountMin")) < 0) {
            throw new Call.Fail("Each packet must hold at least " + ruleAmount("amountMin").toPlainString() + " RMB");
        }
        if (monthUsedRmb(sender).add(rmb).compareTo(ruleAmount("monthLimitRmb")) > 0) {
            throw new Call.Fail("This month's red packet limit is reached");
        }
        String coinName = coin.get("coinName").getAsString();
        if (sender.balance(coinName).compareTo(amount) < 0) {
            throw new Call.Fail("Not enough " + coinName);
        }
        String content = call.param("content").trim();
        if (content.isEmpty()) {
            content = rule().get("title").getAsString();
        }
        Packet packet = new Packet(nextId++, sender, coin, amount, content, split(amount, num, scale));
        packet.jumpUrl = "http://" + call.host + "/standin/redpacket/" + packet.id;
        packets.put(packet.id, packet);
        sender.credit(coinName, amount.negate());
        WalletArea.record(sender, coin, amount, "pay", "Redenvlp", "Red packet", "redenvlpType", "send", "num", String.valueOf(num),
                "redenvlpTotalAmout", Coins.plain(amount), "nickName", sender.nickName);
        call.msg = "Red packet created";
        return Json.obj("title", title(packet), "content", content, "icon", coin.get("icon").getAsString(), "jumpUrl", packet.jumpUrl);
    }

    private static String title(Packet packet) {
        return packet.sender.nickName + " sent you a red packet";
    }

    /** Splits an amount into num random shares of at least one smallest unit each, in the coin's scale. */
    private List<BigDecimal> split(BigDecimal amount, int num, int scale) {
        long units = amount.unscaledValue().longValue();
        List<BigDecimal> shares = new ArrayList<>();
        for (int left = num; left > 1; left--) {
            // At most twice the mean of what is left, and enough left for one unit per share.
            long cap = Math.min(2 * (units / left), units - (left - 1));
            long share = 1 + (cap > 1 ? (long) (random.nextDouble() * (cap - 1)) : 0);
            shares.add(BigDecimal.valueOf(share, scale));
            units -= share;
        }
        shares.add(BigDecimal.valueOf(units, scale));
        return shares;
    }

    /** Gives back to the senders what is left of packets past their time limit. */
    private void expire() {
        long limit = rule().get("minuteLimit").getAsLong() * 60_000L;
        for (Packet packet : packets.values()) {
            if (packet.open() && System.currentTimeMillis() - packet.createdAt > limit) {
                BigDecimal left = BigDecimal.ZERO;
                for (BigDecimal share : packet.shares) {
                    left = left.add(share);
                }
                packet.shares.clear();
                packet.refunded = left;
                packet.sender.credit(packet.coinName(), left);
                WalletArea.record(packet.sender, packet.coin, left, "receive", "Redenvlp", "Red packet refund", "redenvlpType", "refund",
                        "redenvlpTotalAmout", Coins.plain(packet.amount), "receivedAmount", Coins.plain(packet.received()));
                NoticeArea.add(packet.sender, 2, "Red packet expired",
                        Coins.plain(left) + " " + packet.coinName() + " came back to your balance.");
            }
        }
    }

    /** A packet as RedPacketHistoryDao.RedPacketInfo. */
    private static Map<String, Object> info(Packet packet) {
        String minute = "";
        if (packet.shares.isEmpty() && packet.refunded == null) {
            long last = packet.claims.get(packet.claims.size() - 1).claimedAt;
            minute = String.valueOf(Math.max(1, (last - packet.createdAt + 59_999) / 60_000));
        }
        String remark = packet.refunded == null ? ""
                : "Expired: " + Coins.plain(packet.refunded) + " " + packet.coinName() + " refunded";
        return Json.obj("id", String.valueOf(packet.id), "createTime", packet.createTime, "updateTime", packet.createTime,
                "amount", Coins.plain(packet.amount), "coinName", packet.coinName(),
                "coinId", packet.coin.get("coinId").getAsString(), "userId", String.valueOf(packet.sender.id),
                "nickName", packet.sender.nickName, "status", packet.open() ? "1" : "0", "title", title(packet),
                "icon", packet.coin.get("icon").getAsString(), "num", String.valueOf(packet.num()), "minute", minute,
                "content", packet.content, "remark", remark, "receivedNum", String.valueOf(packet.claims.size()),
                "receivedAmount", Coins.plain(packet.received()));
    }

    /** type "send", "receive" or "" (both): a page of rows, newest first, and the two counts. */
    private Object list(Call call) {
        expire();
        String type = call.param("type");
        List<Map<String, Object>> sent = new ArrayList<>();
        List<Map<String, Object>> received = new ArrayList<>();
        for (Packet packet : packets.values()) {
            if (packet.sender == call.account) {
                sent.add(info(packet));
            }
            for (Claim claim : packet.claims) {
                if (claim.account == call.account) {
                    Map<String, Object> row = info(packet);
                    row.put("amount", Coins.plain(claim.amount));
                    row.put("createTime", claim.createTime);
                    row.put("remark", packet.content);
                    received.add(row);
                }
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        if (!type.equals("receive")) {
            rows.addAll(sent);
        }
        if (!type.equals("send")) {
            rows.addAll(received);
        }
        rows.sort((a, b) -> ((String) a.get("createTime")).compareTo((String) b.get("createTime")));
        Collections.reverse(rows);
        return Json.obj("list", Json.page(rows, call.intParam("pageNum", 1), call.intParam("pageSize", 10)),
                "num", Json.obj("sendNum", String.valueOf(sent.size()), "receiveNum", String.valueOf(received.size())));
    }

    private Packet packet(String id) {
        Packet packet = id.matches("\\d{1,18}") ? packets.get(Long.parseLong(id)) : null;
        if (packet == null) {
            throw new Call.Fail("No such red packet");
        }
        return packet;
    }

    /** One packet and a page of its claims; once all are claimed the largest share is marked. */
    private Object detail(Call call) {
        expire();
        Packet packet = packet(call.required("redenvlpMainId"));
        Claim best = null;
        if (packet.shares.isEmpty() && packet.refunded == null) {
            for (Claim claim : packet.claims) {
                if (best == null || claim.amount.compareTo(best.amount) > 0) {
                    best = claim;
                }
            }
        }
        String bestIcon = StandIn.data().getAsJsonObject("redPacket").get("bestLuckIcon").getAsString();
        BigDecimal rate = Coins.price(packet.coin, "rmb");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Claim claim : packet.claims) {
            String phone = claim.account.phone;
            rows.add(0, Json.obj("id", packet.id + "-" + (rows.size() + 1), "mainRedenvlpId", String.valueOf(packet.id),
                    "userId", String.valueOf(claim.account.id), "name", claim.account.nickName,
                    "phone", phone.length() > 7 ? phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4) : phone,
                    "amount", Coins.plain(claim.amount), "coinName", packet.coinName(),
                    "toRmb", claim.amount.multiply(rate).setScale(2, RoundingMode.HALF_UP).toPlainString(),
                    "tipsIcon", claim == best ? bestIcon : "", "status", "1",
                    "createTime", claim.createTime, "updateTime", claim.createTime));
        }
        return Json.obj("appRedenvlpMain", info(packet), "coinName", packet.coinName(),
                "list", Json.page(rows, call.intParam("pageNum", 1), call.intParam("pageSize", 10)),
                "title", title(packet), "content", packet.content, "jumpUrl", packet.jumpUrl,
                "icon", packet.coin.get("icon").getAsString(), "minuteLimit", rule().get("minuteLimit").getAsString());
    }

    /** Claims the next share of a packet for the account whose session token is sent. */
    private Object claim(Call call) {
        expire();
        Packet packet = packet(call.required("id"));
        State.Account account = StandIn.state().session(call.param("token"));
        if (account == null) {
            throw new Call.Fail(40008, "Please log in first");
        }
        for (Claim claim : packet.claims) {
            if (claim.account == account) {
                throw new Call.Fail("You already opened this red packet");
            }
        }
        if (!packet.open()) {
            throw new Call.Fail(packet.refunded != null ? "This red packet has expired" : "All packets were taken");
        }
        BigDecimal share = packet.shares.remove(0);
        packet.claims.add(new Claim(account, share));
        account.credit(packet.coinName(), share);
        WalletArea.record(account, packet.coin, share, "receive", "Redenvlp", "Red packet", "redenvlpType", "receive",
                "nickName", packet.sender.nickName);
        NoticeArea.add(account, 2, "Red packet received", "You got " + Coins.plain(share) + " " + packet.coinName()
                + " from " + packet.sender.nickName + "'s red packet.");
        call.msg = "You got " + Coins.plain(share) + " " + packet.coinName();
        return Json.obj("redenvlpMainId", String.valueOf(packet.id), "amount", Coins.plain(share), "coinName", packet.coinName());
    }

    /** GET /standin/redpacket/ID: the page a shared link opens, with a form that claims a share. */
    private Object sharePage(Call call) {
        expire();
        Packet packet = packet(call.path.substring("/standin/redpacket/".length()));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Red packet</title></head><body>");
        html.append("<h1>").append(escape(title(packet))).append("</h1><p>").append(escape(packet.content)).append("</p>");
        html.append("<p>").append(packet.claims.size()).append(" of ").append(packet.num()).append(" packets opened, ")
                .append(Coins.plain(packet.received())).append(" of ").append(Coins.plain(packet.amount)).append(' ')
                .append(packet.coinName()).append(".</p><ul>");
        for (Claim claim : packet.claims) {
            html.append("<li>").append(escape(claim.account.nickName)).append(": ").append(Coins.plain(claim.amount))
                    .append(' ').append(packet.coinName()).append("</li>");
        }
        html.append("</ul>");
        if (packet.open()) {
            html.append("<form method=\"post\" action=\"/standin/redpacket/claim\"><input type=\"hidden\" name=\"id\" value=\"")
                    .append(packet.id).append("\"><label>Session token <input name=\"token\"></label>")
                    .append("<button type=\"submit\">Open</button></form>");
        }
        return new Call.Raw(200, "text/html; charset=utf-8", html.append("</body></html>").toString());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
