/*
 * Stand-in for the PellaNex API service. It is not the real service: a small HTTP server on the
 * JDK's HttpServer that answers the library's requests from a JSON data file of communities,
 * players and punishments. Usage: ApiServer [port] [data.json] (defaults 8081, stubs/api/data.json).
 */
package stub.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ApiServer {
    private final Path dataFile;
    private final HttpServer http;
    private JsonObject data;

    public ApiServer(int port, Path dataFile) throws IOException {
        this.dataFile = dataFile;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8081;
        Path file = Path.of(args.length > 1 ? args[1] : "stubs/api/data.json");
        new ApiServer(port, file).start();
        System.out.println("PellaNex API stand-in listening on http://localhost:" + port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** The data file is read again for every request, so edits to it show at once. */
    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonElement body;
        try (Reader reader = Files.newBufferedReader(dataFile)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
            body = route(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()),
                    exchange.getRequestHeaders().getFirst("Authorization"));
        } catch (HttpError e) {
            status = e.status;
            JsonObject error = new JsonObject();
            error.addProperty("message", e.getMessage());
            body = error;
        }
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private JsonElement route(String path, Map<String, String> q, String authorization) {
        if (path.equals("/v1/check")) return check(q, false);
        if (path.startsWith("/v1/punishments/")) return punishment(findPunishment(path), null);
        if (!path.startsWith("/v1/community/")) throw new HttpError(404, "Unknown endpoint: " + path);
        JsonObject community = authenticate(authorization);
        int communityId = community.get("id").getAsInt();
        switch (path) {
            case "/v1/community/check":
                return check(q, true);
            case "/v1/community/status": {
                JsonObject status = new JsonObject();
                status.addProperty("communityId", communityId);
                status.addProperty("communityName", community.get("name").getAsString());
                return status;
            }
            case "/v1/community/punishments":
                return list(communityId, q);
            default:
                if (!path.startsWith("/v1/community/punishments/")) throw new HttpError(404, "Unknown endpoint: " + path);
                return punishment(findPunishment(path), communityId);
        }
    }

    private JsonObject authenticate(String authorization) {
        if (authorization == null || !authorization.startsWith("Bearer ")) {
            throw new HttpError(401, "API key is required");
        }
        String key = authorization.substring("Bearer ".length());
        for (JsonElement community : data.getAsJsonArray("communities")) {
            if (community.getAsJsonObject().get("apiKey").getAsString().equals(key)) return community.getAsJsonObject();
        }
        throw new HttpError(401, "Invalid API key");
    }

    private JsonObject check(Map<String, String> q, boolean withWarns) {
        String uuid = q.get("uuid");
        String name = q.get("name");
        if (uuid == null && name == null) throw new HttpError(400, "uuid or name is required");
        JsonObject player = null;
        for (JsonElement element : data.getAsJsonArray("players")) {
            JsonObject p = element.getAsJsonObject();
            if ((uuid == null || p.get("uuid").getAsString().equalsIgnoreCase(uuid))
                    && (name == null || p.get("mcid").getAsString().equalsIgnoreCase(name))) {
                player = p;
            }
        }
        if (player == null) throw new HttpError(404, "Player not found");
        JsonArray gbans = summaries(player, "GBAN");
        JsonObject response = new JsonObject();
        response.addProperty("banned", gbans.size() > 0);
        response.add("player", player);
        response.add("activeGbans", gbans);
        if (withWarns) response.add("activeWarns", summaries(player, "WARN"));
        return response;
    }

    private JsonArray summaries(JsonObject player, String type) {
        JsonArray result = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("punishments")) {
            JsonObject p = element.getAsJsonObject();
            if (p.get("playerUuid").getAsString().equals(player.get("uuid").getAsString())
                    && p.get("type").getAsString().equals(type) && p.get("active").getAsBoolean()) {
                JsonObject summary = new JsonObject();
                for (String key : new String[] {"id", "reason", "communityId", "issuedAt"}) summary.add(key, p.get(key));
                summary.addProperty("communityName", communityName(p.get("communityId").getAsInt()));
                result.add(summary);
            }
        }
        return result;
    }

    private JsonObject list(int communityId, Map<String, String> q) {
        String type = q.get("type");
        String text = q.getOrDefault("q", "").toLowerCase();
        int limit = Integer.parseInt(q.getOrDefault("limit", "20"));
        int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("punishments")) {
            JsonObject p = punishment(element.getAsJsonObject(), null);
            if (p.get("communityId").getAsInt() != communityId) continue;
            if (type != null && !p.get("type").getAsString().equals(type)) continue;
            String haystack = (p.get("mcid").getAsString() + " " + p.get("playerUuid").getAsString() + " "
                    + p.get("reason").getAsString()).toLowerCase();
            if (haystack.contains(text)) matches.add(p);
        }
        JsonArray items = new JsonArray();
        matches.stream().skip(offset).limit(limit).forEach(items::add);
        JsonObject response = new JsonObject();
        response.add("items", items);
        response.addProperty("total", matches.size());
        return response;
    }

    private JsonObject findPunishment(String path) {
        String id = path.substring(path.lastIndexOf('/') + 1);
        for (JsonElement element : data.getAsJsonArray("punishments")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) return element.getAsJsonObject();
        }
        throw new HttpError(404, "Punishment not found: " + id);
    }

    /** The punishment with its player's mcid and platform and its community's name; a community id restricts it. */
    private JsonObject punishment(JsonObject p, Integer communityId) {
        if (communityId != null && p.get("communityId").getAsInt() != communityId) {
            throw new HttpError(404, "Punishment not found: " + p.get("id"));
        }
        JsonObject result = p.deepCopy();
        result.remove("active");
        for (JsonElement player : data.getAsJsonArray("players")) {
            if (player.getAsJsonObject().get("uuid").equals(p.get("playerUuid"))) {
                result.add("mcid", player.getAsJsonObject().get("mcid"));
                result.add("platform", player.getAsJsonObject().get("platform"));
            }
        }
        result.addProperty("communityName", communityName(p.get("communityId").getAsInt()));
        return result;
    }

    private String communityName(int id) {
        for (JsonElement community : data.getAsJsonArray("communities")) {
            if (community.getAsJsonObject().get("id").getAsInt() == id) return community.getAsJsonObject().get("name").getAsString();
        }
        return "";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw == null) return result;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return result;
    }

    private static final class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
