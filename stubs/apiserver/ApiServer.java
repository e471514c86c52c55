// Stands in for the app's API server: answers the app's POST form requests (getvideo, getrandomvideo,
// searchvideo, getwallpaper, getadsapp, gettextstatus) as {"data":[...]} from a JSON data file, and
// serves the media files its records point to under /media/.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {
    /** Videos per page when the request says pagination=yes (page_no is 1-based). */
    public static final int PAGE_SIZE = 10;

    // Request path -> list in the data file.
    private static final Map<String, String> LISTS = new HashMap<>();
    static {
        LISTS.put("/getvideo", "videos");
        LISTS.put("/getrandomvideo", "videos");
        LISTS.put("/searchvideo", "videos");
        LISTS.put("/getwallpaper", "wallpapers");
        LISTS.put("/gettextstatus", "texts");
        LISTS.put("/getadsapp", "apps");
    }

    private final HttpServer server;
    private final JSONObject data;
    private final String token;
    private final Path mediaDir;

    private ApiServer(int port) throws IOException {
        try {
            data = readJson(System.getProperty("api.data", "stubs/data/api.json"));
            // The Firebase stand-in's node "users" is a one-key object whose value is the token.
            JSONObject users = readJson(System.getProperty("firebase.data", "stubs/data/firebase.json"))
                    .getJSONObject("users");
            token = users.get(users.keys().next()).toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
        mediaDir = Paths.get(System.getProperty("api.media", "stubs/media")).toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/media/", this::serveMedia);
        server.createContext("/", this::serveApi);
        server.start();
    }

    /** Starts the server on the given port (0: any free port). */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ApiServer apiServer = start(Integer.getInteger("api.port", 8089));
        System.out.println("API stand-in listening on http://localhost:" + apiServer.getPort() + "/");
    }

    private static JSONObject readJson(String file) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
    }

    private void serveApi(HttpExchange exchange) throws IOException {
        String list = LISTS.get(exchange.getRequestURI().getPath());
        if (list == null) {
            send(exchange, 404, "application/json; charset=utf-8", "{\"data\":[]}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> params = readForm(exchange);
        // A wrong or missing token gets 403: Volley hands it to the caller's error listener.
        if (!token.equals(params.get("secure_token_key"))) {
            send(exchange, 403, "application/json; charset=utf-8", "{\"data\":[]}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            JSONArray records = data.getJSONArray(list);
            List<JSONObject> found = new ArrayList<>();
            String category = params.get("category_name");
            String search = params.get("search_name");
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.getJSONObject(i);
                if (category != null && record.has("category_name")
                        && !category.equalsIgnoreCase(record.getString("category_name"))) {
                    continue;
                }
                if (search != null && !record.optString("video_disp_name").toLowerCase(Locale.ROOT)
                        .contains(search.toLowerCase(Locale.ROOT))) {
                    continue;
                }
                found.add(record);
            }
            if ("1".equals(params.get("most_download"))) {
                found.sort((a, b) -> Long.compare(Long.parseLong(b.optString("user_download", "0")),
                        Long.parseLong(a.optString("user_download", "0"))));
            }
            if ("yes".equals(params.get("pagination"))) {
                int from = Math.max(0, (Integer.parseInt(params.getOrDefault("page_no", "1")) - 1) * PAGE_SIZE);
                found = found.subList(Math.min(from, found.size()), Math.min(from + PAGE_SIZE, found.size()));
            }
            JSONArray out = new JSONArray();
            for (JSONObject record : found) {
                JSONObject item = new JSONObject();
                for (Iterator<String> keys = record.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = record.get(key);
                    // Records point at media by relative path; the app gets absolute URLs on this host.
                    if (value instanceof String && ((String) value).startsWith("media/")) {
                        value = base + value;
                    }
                    item.put(key, value);
                }
                out.put(item);
            }
            send(exchange, 200, "application/json; charset=utf-8",
                    new JSONObject().put("data", out).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        byte[] body = exchange.getRequestBody().readAllBytes();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private void serveMedia(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/media/".length());
        File file = mediaDir.resolve(name).normalize().toFile();
        if (!file.toPath().startsWith(mediaDir) || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = name.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".mp4") ? "video/mp4"
                : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
