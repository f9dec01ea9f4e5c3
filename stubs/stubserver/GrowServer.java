package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's backend server, which cannot be had: it answers the paths the app sends,
 * on 127.0.0.1, from the presets in server-data.json beside it and from what the app has sent it.
 * Bodies of /v1 paths arrive AES/CBC encrypted with the client's secret; the token path gets a form.
 */
public class GrowServer {
    private static final File DIR = new File("stubs/stubserver");
    private final JsonObject data;
    private final Map<String, String> tokens = new HashMap<>();
    private final JsonArray records = new JsonArray();
    private final HttpServer server;

    private GrowServer(int port) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(DIR, "server-data.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server on the port, 0 for a free one.
     */
    public static GrowServer start(int port) throws IOException {
        return new GrowServer(port);
    }

    public String getHost() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        GrowServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("stand-in server at " + server.getHost());
    }

    /**
     * An answer other than 200, with its error code.
     */
    private static class Reject extends Exception {
        final int code;

        Reject(int code, String errorCode) {
            super(errorCode);
            this.code = code;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        byte[] answer;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            if (path.startsWith("/static/")) {
                answer = Files.readAllBytes(staticFile(path).toPath());
            } else {
                String client = exchange.getRequestHeaders().getFirst("X-CLIENT-ID");
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                answer = new Gson().toJson(answer(path, body, client, auth)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Reject reject) {
            code = reject.code;
            answer = ("{\"error_code\":\"" + reject.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(code, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private File staticFile(String path) throws Reject {
        File file = new File(DIR, path.substring(1));
        if (!file.isFile() || path.contains("..")) {
            throw new Reject(404, "not_found");
        }
        return file;
    }

    private synchronized JsonElement answer(String path, byte[] body, String client, String auth) throws Reject {
        if (path.equals("/oauth2/access_token")) {
            return accessToken(form(new String(body, StandardCharsets.UTF_8)));
        }
        JsonObject req = decrypt(body, client);
        switch (path) {
            case "/v1/gtd/cates":
                return listOf("cates", req, "user_type");
            case "/v1/gtd/habits":
                return listOf("habits", req, "target_id");
            case "/v1/gtd/create-target-check":
                return createTarget(req);
            case "/v1/gtd/check":
                return check(req);
            case "/v1/gtd/content-list":
                return details(req);
            case "/v1/gtd/daily-soup":
                return soup(req);
            case "/v1/gtd/report":
                return report(req);
            case "/v1/gtd/record":
                return record(req, auth);
            case "/v1/app/updates":
                return updates(req);
            default:
                throw new Reject(404, "not_found");
        }
    }

    /**
     * The stored secret of the client, or null for an unknown one.
     */
    private String secretOf(String client) {
        JsonObject clients = data.getAsJsonObject("clients");
        return client == null || !clients.has(client) ? null : clients.get(client).getAsString();
    }

    private JsonObject decrypt(byte[] body, String client) throws Reject {
        String secret = secretOf(client);
        if (secret == null) {
            throw new Reject(401, "invalid_client");
        }
        try {
            return JsonParser.parseString(new String(crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(body), secret),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new Reject(400, "bad_body");
        }
    }

    private static byte[] crypt(int mode, byte[] data, String secret) throws Exception {
        byte[] key = secret.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key, 0, 16));
        return cipher.doFinal(data);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException ignored) {
                }
            }
        }
        return form;
    }

    private static String field(JsonObject req, String name) throws Reject {
        if (!req.has(name) || req.get(name).isJsonNull()) {
            throw new Reject(400, "missing_" + name);
        }
        return req.get(name).getAsString();
    }

    /**
     * The stored list under the request's key: categories of a user type, habits of a preset.
     */
    private JsonElement listOf(String table, JsonObject req, String key) throws Reject {
        JsonElement list = data.getAsJsonObject(table).get(field(req, key));
        if (list == null) {
            throw new Reject(404, "not_found");
        }
        return list;
    }

    private JsonObject accessToken(Map<String, String> form) throws Reject {
        String secret = secretOf(form.get("client_id"));
        try {
            if (secret == null || !Base64.getEncoder().encodeToString(crypt(Cipher.ENCRYPT_MODE,
                    secret.getBytes(StandardCharsets.UTF_8), secret)).equals(form.get("client_secret"))) {
                throw new Reject(401, "invalid_client");
            }
        } catch (Reject reject) {
            throw reject;
        } catch (Exception e) {
            throw new Reject(401, "invalid_client");
        }
        if (form.get("token") == null || form.get("token").isEmpty()) {
            throw new Reject(400, "missing_token");
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, form.get("token"));
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("openid", form.get("token"));
        answer.addProperty("name", form.get("name"));
        return answer;
    }

    private JsonObject createTarget(JsonObject req) throws Reject {
        JsonObject row = new JsonObject();
        row.addProperty("old_target_id", Integer.parseInt(field(req, "old_target_id")));
        row.addProperty("new_target_id", Integer.parseInt(field(req, "new_target_id")));
        table("targets").add(row);
        JsonObject answer = new JsonObject();
        answer.addProperty("updated_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
        return answer;
    }

    private JsonArray table(String name) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        return data.getAsJsonArray(name);
    }

    /**
     * How many stored checks or reports of the target have fewer days than this one.
     */
    private int fewer(String table, int targetId, String daysField, int days) {
        int count = 0;
        for (JsonElement row : table(table)) {
            JsonObject stored = row.getAsJsonObject();
            if (stored.get("target_id").getAsInt() == targetId && stored.get(daysField).getAsInt() < days) {
                count++;
            }
        }
        return count;
    }

    private JsonObject check(JsonObject req) throws Reject {
        int targetId = Integer.parseInt(field(req, "target_id"));
        int days = Integer.parseInt(field(req, "target_check_days"));
        field(req, "habit_id");
        JsonObject answer = new JsonObject();
        answer.addProperty("timestamp", System.currentTimeMillis());
        answer.addProperty("exceed", fewer("checks", targetId, "target_check_days", days));
        JsonObject row = new JsonObject();
        row.addProperty("target_id", targetId);
        row.addProperty("target_check_days", days);
        table("checks").add(row);
        return answer;
    }

    private JsonArray details(JsonObject req) throws Reject {
        if (!req.has("habit_ids") || !req.get("habit_ids").isJsonArray()) {
            throw new Reject(400, "missing_habit_ids");
        }
        JsonArray answer = new JsonArray();
        for (JsonElement id : req.getAsJsonArray("habit_ids")) {
            for (JsonElement detail : data.getAsJsonArray("details")) {
                if (detail.getAsJsonObject().get("habit_id").getAsInt() == id.getAsInt()) {
                    JsonObject copy = detail.getAsJsonObject().deepCopy();
                    copy.addProperty("media_url", getHost() + copy.get("media_url").getAsString());
                    answer.add(copy);
                }
            }
        }
        return answer;
    }

    private JsonObject soup(JsonObject req) throws Reject {
        JsonArray soups = listOf("soups", req, "user_type").getAsJsonArray();
        int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        JsonObject answer = new JsonObject();
        answer.addProperty("img_url", getHost() + soups.get(day % soups.size()).getAsString());
        return answer;
    }

    private JsonObject report(JsonObject req) throws Reject {
        int targetId = Integer.parseInt(field(req, "target_id"));
        int days = Integer.parseInt(field(req, "check_days"));
        int stored = 0;
        for (JsonElement row : table("reports")) {
            stored += row.getAsJsonObject().get("target_id").getAsInt() == targetId ? 1 : 0;
        }
        int beaten = fewer("reports", targetId, "check_days", days);
        JsonObject row = new JsonObject();
        row.addProperty("target_id", targetId);
        row.addProperty("check_days", days);
        table("reports").add(row);
        JsonObject answer = new JsonObject();
        answer.addProperty("percent", stored == 0 ? 100 : beaten * 100 / stored);
        return answer;
    }

    private JsonObject record(JsonObject req, String auth) throws Reject {
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        if (token == null || !tokens.containsKey(token)) {
            throw new Reject(401, "unauthorized");
        }
        JsonObject row = new JsonObject();
        row.addProperty("id", records.size() + 1);
        row.addProperty("openid", tokens.get(token));
        row.addProperty("target_id", Integer.parseInt(field(req, "target_id")));
        row.addProperty("day", Integer.parseInt(field(req, "day")));
        row.addProperty("info", field(req, "info"));
        records.add(row);
        return row;
    }

    private JsonObject updates(JsonObject req) throws Reject {
        JsonObject latest = data.getAsJsonObject("latest");
        int versionCode = Integer.parseInt(field(req, "version_code"));
        JsonObject answer = new JsonObject();
        answer.addProperty("version", latest.get("version").getAsString());
        answer.addProperty("update", versionCode < latest.get("version_code").getAsInt());
        answer.addProperty("force_update", latest.get("force_update").getAsString());
        answer.addProperty("changelogs", latest.get("changelogs").getAsString());
        return answer;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
