package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stand-in's path table. Each area of the API registers its paths in its own class (an Area
 * listed in StandIn). A path is matched without its host, since the hosts' paths don't overlap; a
 * path ending in "*" matches every path that starts with the rest.
 */
public final class Routes implements HttpHandler {

    /** One part of the API, in its own file: it registers its paths. */
    public interface Area {
        void register(Routes routes);
    }

    /** Answers one call: the value is sent as the reply's result, or as it is when it is a Call.Raw. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** The wallet backend's API root, ProtoBase.baseUrl ("B" in server-api.md). */
    public static final String B = "/wallet/app/";

    private static final class Route {
        final Handler handler;
        final boolean needsSession;

        Route(Handler handler, boolean needsSession) {
            this.handler = handler;
            this.needsSession = needsSession;
        }
    }

    private final Map<String, Route> routes = new LinkedHashMap<>();

    /** A path anyone may call (the server's own "open" paths and the third-party services). */
    public void open(String path, Handler handler) {
        add(path, new Route(handler, false));
    }

    /**
     * A path that needs the session token sent as "token"; an unknown or logged-out one gets code
     * 40008, on which the app logs out. The handler finds the account in call.account.
     */
    public void loggedIn(String path, Handler handler) {
        add(path, new Route(handler, true));
    }

    private void add(String path, Route route) {
        if (routes.put(path, route) != null) {
            throw new IllegalStateException("path registered twice: " + path);
        }
    }

    private Route find(String path) {
        Route route = routes.get(path);
        if (route != null) {
            return route;
        }
        String best = null;
        for (String key : routes.keySet()) {
            if (key.endsWith("*") && path.startsWith(key.substring(0, key.length() - 1))
                    && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return best == null ? null : routes.get(best);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange);
            Object reply;
            int code = 200;
            try {
                Route route = find(call.path);
                if (route == null) {
                    System.out.println("[stand-in] no such path: " + call.method + " " + call.host + call.path);
                    throw new Call.Fail(404, "No such path: " + call.path);
                }
                if (route.needsSession) {
                    if (call.path.startsWith(B)) {
                        AppInfoArea.requireSupportedVersion(call);
                    }
                    call.account = StandIn.state().session(call.param("token"));
                    if (call.account == null) {
                        throw new Call.Fail(40008, "Please log in again");
                    }
                }
                reply = route.handler.handle(call);
            } catch (Call.Fail fail) {
                code = fail.code;
                call.msg = fail.getMessage();
                reply = fail.result;
            } catch (Exception e) {
                e.printStackTrace();
                code = 500;
                call.msg = "Stand-in error: " + e;
                reply = new Call.Fail(500, call.msg).result;
            }
            if (reply instanceof Call.Raw) {
                Call.Raw raw = (Call.Raw) reply;
                send(exchange, raw.status, raw.contentType, raw.body);
            } else {
                Object envelope = Json.obj("code", code, "msg", call.msg, "result", reply != null ? reply : Json.obj());
                send(exchange, code == 404 ? 404 : 200, "application/json; charset=utf-8",
                        Json.GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
