package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static stubs.server.Routes.B;

/**
 * An account's notices (server-api.md §3.13): the data file's system notices, which every account
 * gets, and notices that things happening to the account add (NoticeArea.add). noticeType as the
 * app's MessageListActivity reads it: 0 app update, 1 message (jumpUrl or details), 2 trade,
 * 3 third-party app.
 *
 * For tests and demos, POST /standin/notice/add adds one: phone, and title, content, details,
 * jumpUrl, picture, noticeType (default 1), appid (type 3: the app's fields from the data file).
 */
final class NoticeArea implements Routes.Area {

    /** Notices per account, newest first. */
    private static final Map<Long, List<Map<String, Object>>> NOTICES = new HashMap<>();
    private static int nextId = 1;

    @Override
    public void register(Routes routes) {
        routes.loggedIn(B + "appUserNoticeRecd/getLastUserNoticeRecdList.do", this::list);
        routes.loggedIn(B + "appUserNoticeRecd/updateUserNoticeRecdIsRead.do", this::markRead);
        routes.loggedIn(B + "appUserNoticeRecd/updateUserNoticeRecdSysStatus.do", this::delete);
        routes.loggedIn(B + "appUserNoticeRecd/updateSysNoticeLastIsRead.do", this::markSystemRead);
        routes.open("/standin/notice/add", this::addForTest);
    }

    /** The account's notices; the first time, the data file's system notices. */
    private static List<Map<String, Object>> notices(State.Account account) {
        List<Map<String, Object>> list = NOTICES.get(account.id);
        if (list == null) {
            list = new ArrayList<>();
            NOTICES.put(account.id, list);
            for (JsonElement element : StandIn.data().getAsJsonArray("systemNotices")) {
                JsonObject notice = element.getAsJsonObject();
                Map<String, Object> record = add(account, notice.get("noticeType").getAsInt(), notice.get("title").getAsString(),
                        notice.get("content").getAsString());
                record.put("noticeInfoId", notice.get("noticeInfoId").getAsString());
                record.put("details", notice.get("details").getAsString());
                record.put("jumpUrl", notice.get("jumpUrl").getAsString());
                record.put("picture", notice.get("picture").getAsString());
            }
        }
        return list;
    }

    /** Adds an unread notice for the account and returns it, for the caller to fill in further fields. */
    static Map<String, Object> add(State.Account account, int noticeType, String title, String content) {
        List<Map<String, Object>> notices = notices(account);
        Map<String, Object> notice = Json.obj("recdId", String.valueOf(nextId++), "noticeInfoId", "", "title", title,
                "content", content, "picture", "", "details", "", "noticeType", noticeType, "isRead", 0,
                "createTime", State.now(), "jumpUrl", "", "appName", "", "appid", "", "appIcon", "", "icon", "",
                "tipsIcon", "", "destext", "", "num", "", "dcount", "", "appVersion", "", "downloadUrl", "",
                "adrPackageName", "", "appJumpUrl", "", "callBackUrl", "", "notifyUrl", "", "auditStatus", "",
                "disclaimerType", 0, "disclaimerTitle", "", "disclaimerText", "");
        notices.add(0, notice);
        return notice;
    }

    /** A page of notices; result.size is the number of unread ones, which the app shows as a badge. */
    private Object list(Call call) {
        List<Map<String, Object>> notices = notices(call.account);
        int unread = 0;
        for (Map<String, Object> notice : notices) {
            if ((int) notice.get("isRead") == 0) {
                unread++;
            }
        }
        return Json.obj("list", Json.page(notices, call.intParam("pageNum", 1), call.intParam("pageSize", 10)), "size", unread);
    }

    /** Marks one notice read, or all of them when recdId is blank. */
    private Object markRead(Call call) {
        String id = call.param("recdId").trim();
        if (id.isEmpty()) {
            for (Map<String, Object> notice : notices(call.account)) {
                notice.put("isRead", 1);
            }
        } else {
            notice(call.account, id).put("isRead", 1);
        }
        return null;
    }

    private Object delete(Call call) {
        notices(call.account).remove(notice(call.account, call.required("recdId")));
        return null;
    }

    /** Marks read the account's copy of a system notice, named by its noticeInfoId (from a push). */
    private Object markSystemRead(Call call) {
        String infoId = call.required("noticeInfoId");
        boolean found = false;
        for (Map<String, Object> notice : notices(call.account)) {
            if (infoId.equals(notice.get("noticeInfoId"))) {
                notice.put("isRead", 1);
                found = true;
            }
        }
        if (!found) {
            throw new Call.Fail("No such notice");
        }
        return null;
    }

    private static Map<String, Object> notice(State.Account account, String recdId) {
        for (Map<String, Object> notice : notices(account)) {
            if (notice.get("recdId").equals(recdId)) {
                return notice;
            }
        }
        throw new Call.Fail("No such notice");
    }

    private Object addForTest(Call call) {
        State.Account account = StandIn.state().account(call.required("phone"));
        if (account == null) {
            throw new Call.Fail("This phone number is not registered");
        }
        int type = call.intParam("noticeType", 1);
        Map<String, Object> notice = add(account, type, call.required("title"), call.param("content"));
        for (String field : new String[]{"details", "jumpUrl", "picture", "noticeInfoId"}) {
            notice.put(field, call.param(field));
        }
        if (!call.param("appid").isEmpty()) {
            JsonObject app = ThirdAppArea.app(call.param("appid"));
            for (String field : new String[]{"appid", "appName", "appIcon", "tipsIcon", "destext", "num", "dcount",
                    "appVersion", "downloadUrl", "adrPackageName", "jumpUrl", "callBackUrl", "notifyUrl", "auditStatus",
                    "disclaimerTitle", "disclaimerText"}) {
                notice.put(field, app.get(field).getAsString());
            }
            notice.put("appJumpUrl", app.get("jumpUrl").getAsString());
            notice.put("disclaimerType", app.get("disclaimerType").getAsInt());
        }
        return notice;
    }
}
