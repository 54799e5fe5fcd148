package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The picture host that data.json's coin icons, banners and other icons name (https://assets.example/...):
 * each path a URL of data.json names on that host answers the file of the same path under
 * stubs/server/pictures, a small placeholder PNG of one plain shape whose colour tells it apart.
 * Paths that data.json doesn't name are not served.
 */
final class PictureArea implements Routes.Area {

    static final String HOST = "assets.example";

    @Override
    public void register(Routes routes) {
        Set<String> paths = new TreeSet<>();
        collect(StandIn.data(), paths);
        for (String path : paths) {
            routes.open(path, call -> picture(path));
        }
    }

    /** The paths of the URLs on the picture host among the data's text values. */
    private static void collect(JsonElement value, Set<String> paths) {
        if (value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : value.getAsJsonObject().entrySet()) {
                collect(entry.getValue(), paths);
            }
        } else if (value.isJsonArray()) {
            for (JsonElement item : value.getAsJsonArray()) {
                collect(item, paths);
            }
        } else if (value.isJsonPrimitive() && ((JsonPrimitive) value).isString()) {
            try {
                URI uri = new URI(value.getAsString());
                if (HOST.equals(uri.getHost()) && uri.getPath() != null && !uri.getPath().isEmpty()) {
                    paths.add(uri.getPath());
                }
            } catch (Exception e) {
                // not a URL
            }
        }
    }

    /** The picture file of a path, with its type. */
    private static Call.Raw picture(String path) throws Exception {
        Path file = Paths.get(StandIn.DIR, "pictures", path.substring(1));
        if (!Files.isRegularFile(file)) {
            System.out.println("[stand-in] no picture file for " + path + " in " + StandIn.DIR + "/pictures");
            return new Call.Raw(404, "text/plain", "no such picture");
        }
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        return new Call.Raw(200, type != null ? type : "application/octet-stream", Files.readAllBytes(file));
    }
}
