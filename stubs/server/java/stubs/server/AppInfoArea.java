package stubs.server;

import com.google.gson.JsonObject;

import static stubs.server.Routes.B;

/**
 * App-wide information (server-api.md §3.16, §3.19): H5 page links, app configuration, the latest
 * version, banners, dialling codes, and the ping that chooses the upload route.
 */
final class AppInfoArea implements Routes.Area {

    @Override
    public void register(Routes routes) {
        routes.open(B + "user/open/getH5Info.do", call -> Json.obj("data", h5Links(call)));
        routes.open("/app/open/getH5Info", AppInfoArea::h5Links);
        routes.open(B + "info/open/getConfig.do", call -> data().get("config").deepCopy());
        routes.open(B + "info/open/getBanners.do", this::banners);
        routes.open(B + "user/open/getLastVersion.do", this::lastVersion);
        routes.open(B + "user/open/getPhonePrefix.do", call -> Json.obj("prefix_list", data().get("phonePrefixes").deepCopy()));
        routes.open("/wallet/util/open/ping.do", call -> Json.obj("token", ""));
    }

    private static JsonObject data() {
        return StandIn.data();
    }

    /** The data file's links; a signed-in caller's invite link carries its invite code. */
    private static JsonObject h5Links(Call call) {
        JsonObject links = data().getAsJsonObject("h5").deepCopy();
        State.Account account = StandIn.state().session(call.param("token"));
        if (account != null) {
            links.addProperty("inviteUrl", links.get("inviteUrl").getAsString() + "?inviteCode=" + account.inviteCode);
        }
        return links;
    }

    private Object banners(Call call) {
        JsonObject set = data().getAsJsonObject("banners").getAsJsonObject(call.required("bannerType"));
        return Json.obj("enable", set != null && set.get("enable").getAsBoolean(),
                "banners", set != null ? set.get("banners").deepCopy() : new Object[0],
                "homeNotice", data().get("homeNotices").deepCopy(),
                "recommendApp", data().get("recommendApps").deepCopy());
    }

    /** Compares the version the app sends with the data file's latest. */
    private Object lastVersion(Call call) {
        JsonObject version = data().getAsJsonObject("version");
        String latest = version.get("latest").getAsString();
        boolean newer = compareVersions(call.param("version"), latest) < 0;
        return Json.obj("newVersion", Json.obj("update", newer ? "1" : "0", "version", latest,
                "url", version.get("url").getAsString(), "desctxt", version.get("desctxt").getAsString()));
    }

    /**
     * Refuses a login or a signed-in call of an app whose version (sent with every call) is below
     * the data file's minimum: code 13010 with the download link, on which the app asks for the
     * upgrade.
     */
    static void requireSupportedVersion(Call call) {
        JsonObject version = data().getAsJsonObject("version");
        String sent = call.param("version");
        if (!sent.isEmpty() && compareVersions(sent, version.get("minimum").getAsString()) < 0) {
            throw new Call.Fail(13010, "Please update the app", Json.obj("url", version.get("url").getAsString(),
                    "desctxt", version.get("desctxt").getAsString()));
        }
    }

    /** Compares dotted version names number by number; a part that isn't a number counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(number(x, i), number(y, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D.*", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
