package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.FinanceArea.text;

/**
 * The game server's own calls (server-api.md §3.17, "gp:" paths) and its web pages, with
 * data.json "game": the game page (gameH5Url), which shows the pet's picture (pet.png) and shares
 * a poster (poster.html), sells the items of "items" through the app's pay dialog, whose pay page
 * (payH5Url) pays with /app/pay/order. A bought pet sets the account's buyPet and raises its
 * nodeLevel (app/account/info, in AccountArea), earns a game prize of dailyPrize for every whole
 * day of the stand-in's clock since, and earns the buyer's inviter an invite reward of
 * price × inviteRate. Prizes are paid to the balance when the game server next sees the account;
 * app/prize/list lists them by the types of "prizeTypes".
 */
final class GameArea implements Routes.Area {

    private static final String GAME_PRIZE = "1";
    private static final String INVITE_REWARD = "2";

    private static final class Pet {
        final State.Account account;
        final JsonObject item;
        final long boughtAt;
        long paidDays;

        Pet(State.Account account, JsonObject item, long boughtAt) {
            this.account = account;
            this.item = item;
            this.boughtAt = boughtAt;
        }
    }

    private final List<Pet> pets = new ArrayList<>();
    /** Prizes of all accounts in the order they were paid; "account" and "at" are kept out of the replies. */
    private final List<Map<String, Object>> prizes = new ArrayList<>();

    @Override
    public void register(Routes routes) {
        routes.open("/h5/game.html", call -> page("game.html", "{{items}}", data().get("items")));
        routes.open("/h5/pay.html", call -> page("pay.html", "{{item}}", item(call.param("id"), call.param("type"))));
        routes.open("/h5/poster.html", call -> file("poster.html", "text/html; charset=utf-8"));
        routes.open("/h5/pet.png", call -> file("pet.png", "image/png"));
        routes.loggedIn("/app/gameInit", call -> Json.obj("list", prizeRows(call, "")));
        routes.loggedIn("/app/prize/list", call -> Json.obj("list", Json.page(prizeRows(call, call.param("prizeType").trim()),
                call.intParam("pageNum", 1), call.intParam("pageSize", 10)).get("list")));
        routes.loggedIn("/app/pay/order", this::pay);
    }

    private static JsonObject data() {
        return StandIn.data().getAsJsonObject("game");
    }

    /** An item of the shop by id and type, or null. */
    private static JsonObject item(String id, String type) {
        for (JsonElement item : data().getAsJsonArray("items")) {
            JsonObject o = item.getAsJsonObject();
            if (o.get("id").getAsString().equals(id.trim()) && o.get("type").getAsString().equals(type.trim())) {
                return o;
            }
        }
        return null;
    }

    /** A file of stubs/server/h5 as it is. */
    private static Call.Raw file(String name, String type) throws IOException {
        return new Call.Raw(200, type, Files.readAllBytes(Paths.get(StandIn.DIR, "h5", name)));
    }

    /** A page of stubs/server/h5 with its placeholder replaced by a JSON value (HTML-safe). */
    private static Call.Raw page(String name, String placeholder, JsonElement value) throws IOException {
        String html = new String(Files.readAllBytes(Paths.get(StandIn.DIR, "h5", name)), StandardCharsets.UTF_8);
        return new Call.Raw(200, "text/html; charset=utf-8", html.replace(placeholder, new Gson().toJson(value)));
    }

    private void prize(State.Account account, String type, BigDecimal amount, String coin, String fromPhone, long at, String remark) {
        FinanceArea.book(account, coin, amount, "Reward", data().getAsJsonObject("prizeTypes").get(type).getAsString());
        prizes.add(Json.obj("account", account, "at", at, "prizeType", type,
                "ptypeName", data().getAsJsonObject("prizeTypes").get(type).getAsString(),
                "amount", text(amount) + " " + coin, "fromPhone", fromPhone, "createDate", FinanceArea.time(at), "remark", remark));
    }

    /** Pays the game prizes of the account's pets for the whole days since the last payment. */
    private void payPetPrizes(State.Account account) {
        for (Pet pet : pets) {
            if (pet.account != account) {
                continue;
            }
            long days = (State.millis() - pet.boughtAt) / FinanceArea.DAY;
            for (long k = pet.paidDays + 1; k <= days; k++) {
                prize(account, GAME_PRIZE, new BigDecimal(pet.item.get("dailyPrize").getAsString()),
                        pet.item.get("coinName").getAsString(), "", pet.boughtAt + k * FinanceArea.DAY,
                        pet.item.get("name").getAsString() + ", day " + k);
            }
            pet.paidDays = Math.max(pet.paidDays, days);
        }
    }

    /** The caller's prizes of one type ("" for all), newest first. */
    private List<Object> prizeRows(Call call, String type) {
        payPetPrizes(call.account);
        List<Map<String, Object>> mine = new ArrayList<>();
        for (int i = prizes.size() - 1; i >= 0; i--) {
            Map<String, Object> prize = prizes.get(i);
            if (prize.get("account") == call.account && (type.isEmpty() || prize.get("prizeType").equals(type))) {
                mine.add(prize);
            }
        }
        mine.sort((a, b) -> Long.compare((Long) b.get("at"), (Long) a.get("at")));
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> prize : mine) {
            Map<String, Object> row = new LinkedHashMap<>(prize);
            row.remove("account");
            row.remove("at");
            rows.add(row);
        }
        return rows;
    }

    /** The pay page's payment: the item's price is taken from the balance. */
    private Object pay(Call call) {
        JsonObject item = item(call.required("id"), call.required("type"));
        if (item == null) {
            throw new Call.Fail("Unknown item");
        }
        payPetPrizes(call.account);
        String coin = item.get("coinName").getAsString();
        BigDecimal price = new BigDecimal(item.get("price").getAsString());
        if (call.account.balance(coin).compareTo(price) < 0) {
            throw new Call.Fail("Insufficient " + coin + " balance");
        }
        String name = item.get("name").getAsString();
        FinanceArea.book(call.account, coin, price.negate(), "Reward", "Game: " + name);
        pets.add(new Pet(call.account, item, State.millis()));
        call.account.buyPet = true;
        call.account.nodeLevel = Math.max(call.account.nodeLevel, item.get("nodeLevel").getAsInt());
        State.Account inviter = call.account.invitedBy.isEmpty() ? null : StandIn.state().accountByInviteCode(call.account.invitedBy);
        if (inviter != null) {
            String phone = call.account.phone;
            String masked = phone.length() > 7 ? phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4) : phone;
            prize(inviter, INVITE_REWARD, price.multiply(new BigDecimal(data().get("inviteRate").getAsString())), coin,
                    masked, State.millis(), name);
        }
        call.msg = "Paid " + text(price) + " " + coin + " for " + name;
        return Json.obj("orderNo", "G" + call.account.id + "-" + pets.size(), "amount", text(price), "coinName", coin,
                "balance", text(call.account.balance(coin)));
    }
}
