package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.Routes.B;

/**
 * The address book (server-api.md §3.12): per account, contacts named by their note ("comment"),
 * each with one or more coin addresses that have ids of their own. The account's
 * contactAddresses follow the book, for the transfer reply's addrExist.
 */
final class AddressBookArea implements Routes.Area {

    private static final class Contact {
        String comment;
        List<Map<String, Object>> addresses = new ArrayList<>();

        Contact(String comment) {
            this.comment = comment;
        }
    }

    private final Map<Long, List<Contact>> books = new HashMap<>();
    private int nextId = 1;

    @Override
    public void register(Routes routes) {
        routes.loggedIn(B + "address/getContactAddressList.do", this::list);
        routes.loggedIn(B + "address/createContactAddress.do", this::create);
        routes.loggedIn(B + "address/updateContactAddress.do", this::update);
        routes.loggedIn(B + "address/deleteContactAddress.do", this::delete);
    }

    private List<Contact> book(State.Account account) {
        return books.computeIfAbsent(account.id, id -> new ArrayList<>());
    }

    private static Contact find(List<Contact> book, String comment) {
        for (Contact contact : book) {
            if (contact.comment.equals(comment)) {
                return contact;
            }
        }
        return null;
    }

    /** Sets the account's contactAddresses to the addresses its book holds now. */
    private void remember(State.Account account) {
        account.contactAddresses.clear();
        for (Contact contact : book(account)) {
            for (Map<String, Object> address : contact.addresses) {
                account.contactAddresses.add((String) address.get("address"));
            }
        }
    }

    private static Contact existing(List<Contact> book, String comment) {
        Contact contact = find(book, comment);
        if (contact == null) {
            throw new Call.Fail("No such contact");
        }
        return contact;
    }

    /** A contact as UserAddressSetInfo: comment and addr [{address, coin_id, coin_name, id}]. */
    private static Map<String, Object> json(Contact contact) {
        return Json.obj("comment", contact.comment, "addr", new ArrayList<>(contact.addresses));
    }

    private Map<String, Object> address(String address, String coinId) {
        JsonObject coin = Coins.byIdOrName(coinId);
        if (coin == null || !coin.get("coinId").getAsString().equals(coinId)) {
            throw new Call.Fail("Unknown coin");
        }
        if (address.trim().isEmpty()) {
            throw new Call.Fail("Please enter an address");
        }
        return Json.obj("address", address.trim(), "coin_id", coinId, "coin_name", coin.get("coinName").getAsString(),
                "id", String.valueOf(nextId++));
    }

    /** The whole book, or the contacts whose note holds the comment sent. */
    private Object list(Call call) {
        String filter = call.param("comment").trim();
        List<Object> list = new ArrayList<>();
        for (Contact contact : book(call.account)) {
            if (contact.comment.contains(filter)) {
                list.add(json(contact));
            }
        }
        return Json.obj("list", list);
    }

    /** Adds an address to the contact with this note, which is made when there is none. */
    private Object create(Call call) {
        List<Contact> book = book(call.account);
        String comment = call.required("comment");
        Map<String, Object> address = address(call.param("address"), call.required("coinId"));
        Contact contact = find(book, comment);
        if (contact == null) {
            contact = new Contact(comment);
            book.add(contact);
        }
        for (Map<String, Object> held : contact.addresses) {
            if (held.get("address").equals(address.get("address")) && held.get("coin_id").equals(address.get("coin_id"))) {
                throw new Call.Fail("This contact already has this address");
            }
        }
        contact.addresses.add(address);
        remember(call.account);
        call.msg = "Address saved";
        List<Object> list = new ArrayList<>();
        list.add(json(contact));
        return Json.obj("list", list, "token", "");
    }

    /**
     * Renames a contact (comment to updateComment) and sets its addresses to addressStr, the JSON
     * list of AddressInfo the app sends: an entry with a known id keeps it, others get new ids.
     */
    private Object update(Call call) {
        List<Contact> book = book(call.account);
        Contact contact = existing(book, call.required("comment"));
        String newComment = call.required("updateComment");
        Contact other = find(book, newComment);
        if (other != null && other != contact) {
            throw new Call.Fail("Another contact has this note");
        }
        List<Map<String, Object>> addresses = new ArrayList<>();
        try {
            for (JsonElement element : JsonParser.parseString(call.required("addressStr")).getAsJsonArray()) {
                JsonObject sent = element.getAsJsonObject();
                Map<String, Object> address = address(text(sent, "address"), text(sent, "coin_id"));
                for (Map<String, Object> held : contact.addresses) {
                    if (held.get("id").equals(text(sent, "id"))) {
                        address.put("id", held.get("id"));
                    }
                }
                addresses.add(address);
            }
        } catch (JsonParseException | IllegalStateException e) {
            throw new Call.Fail("Unreadable address list");
        }
        contact.comment = newComment;
        contact.addresses = addresses;
        remember(call.account);
        call.msg = "Contact saved";
        return null;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /**
     * Deletes the addresses whose ids are listed ("[3]" or "[3,4]"), from the contact with this
     * note or, with a blank note (the list's delete of one address), from whichever contact holds
     * them; with "[]" it deletes the contact.
     */
    private Object delete(Call call) {
        List<Contact> book = book(call.account);
        String comment = call.param("comment");
        String ids = call.param("ids").replaceAll("[\\[\\]\"\\s]", "");
        if (ids.isEmpty()) {
            book.remove(existing(book, call.required("comment")));
        } else {
            List<Contact> from = comment.trim().isEmpty() ? book : Collections.singletonList(existing(book, comment));
            for (String id : ids.split(",")) {
                boolean removed = false;
                for (Contact contact : from) {
                    removed |= contact.addresses.removeIf(address -> address.get("id").equals(id));
                }
                if (!removed) {
                    throw new Call.Fail("No such address");
                }
            }
        }
        remember(call.account);
        call.msg = "Deleted";
        return null;
    }
}
