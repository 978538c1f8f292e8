// Stand-in for the VPN API server, which can't be had here.
package app.stub.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Local API server on 127.0.0.1: signs devices in, issues VPN credentials for the servers of
 * servers.json and answers the country, traffic and remote config queries. Requests are handled
 * one at a time on the server's own thread, so the state needs no locking.
 */
public class ApiServer {

    /**
     * Record kept per access token.
     */
    static class Session {
        final long start = System.currentTimeMillis();
        long used;
    }

    public final HttpServer server;
    public final JsonObject data;
    /** Access token to its session. */
    public final Map<String, Session> sessions = new HashMap<>();
    /** "username:password" of issued credentials to their expiry in epoch milliseconds. */
    public final Map<String, Long> issued = new HashMap<>();
    public final SecureRandom random = new SecureRandom();
    public final Gson gson = new Gson();

    /**
     * @param port port to listen on, 0 for any free one
     */
    public ApiServer(int port) throws IOException {
        try (Reader reader = new InputStreamReader(ApiServer.class.getResourceAsStream("servers.json"), UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /**
     * Starts the server on the port given as first argument (0 when absent) and blocks.
     */
    public static void main(String[] args) throws Exception {
        ApiServer api = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        api.start();
        System.out.println("API server at " + api.baseUrl());
        Thread.currentThread().join();
    }

    /**
     * Reads query and form parameters together and routes by path.
     */
    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = parse(exchange.getRequestURI().getRawQuery());
        p.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), UTF_8)));
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/storage/project/") && path.contains("/files/bpl/")) {
            file(exchange, path.substring(path.lastIndexOf('/') + 1));
            return;
        }
        Session s = sessions.get(p.get("access_token"));
        int code = 200;
        JsonElement reply;
        switch (path) {
            case "/user/login": reply = login(p); break;
            case "/user/verify": reply = verify(p); break;
            case "/user/provide": reply = s == null ? unauthorized() : provide(p); break;
            case "/user/countries": reply = s == null ? unauthorized() : countries(); break;
            case "/user/remainingTraffic": reply = s == null ? unauthorized() : remainingTraffic(s); break;
            case "/user/remoteConfig": reply = s == null ? unauthorized() : remoteConfig(p); break;
            case "/user/logout": reply = s == null ? unauthorized() : logout(p); break;
            default:
                code = 404;
                reply = error("NOT_FOUND", "No such endpoint: " + path);
        }
        byte[] body = gson.toJson(reply).getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /**
     * Serves a remote rules file of the data file's "files": its domains, one a line.
     */
    void file(HttpExchange exchange, String name) throws IOException {
        JsonArray domains = data.getAsJsonObject("files").getAsJsonArray(name);
        StringBuilder text = new StringBuilder();
        if (domains != null) {
            for (JsonElement domain : domains) {
                text.append(domain.getAsString()).append('\n');
            }
        }
        byte[] body = text.toString().getBytes(UTF_8);
        exchange.sendResponseHeaders(domains == null ? 404 : 200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    JsonObject login(Map<String, String> p) {
        if (isEmpty(p.get("auth_method")) || isEmpty(p.get("device_id"))) {
            return error("BAD_REQUEST", "auth_method and device_id are required");
        }
        String token = randomId();
        sessions.put(token, new Session());
        JsonObject reply = ok();
        reply.addProperty("access_token", token);
        return reply;
    }

    /**
     * Picks one server of the asked country (of any when none is asked) and issues a login pair
     * for it.
     */
    JsonObject provide(Map<String, String> p) {
        String country = p.get("country");
        List<JsonObject> pool = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("servers")) {
            JsonObject server = e.getAsJsonObject();
            if (isEmpty(country) || country.equalsIgnoreCase(server.get("country").getAsString())) {
                pool.add(server);
            }
        }
        if (pool.isEmpty()) {
            return error("INVALID_COUNTRY", "No servers in country " + country);
        }
        JsonObject server = pool.get(random.nextInt(pool.size()));
        String username = randomId();
        String password = randomId();
        long expire = System.currentTimeMillis() + data.get("credentials_ttl_ms").getAsLong();
        issued.put(username + ":" + password, expire);
        JsonArray servers = new JsonArray();
        servers.add(server.deepCopy());
        JsonObject reply = ok();
        reply.add("servers", servers);
        reply.addProperty("protocol", p.get("type"));
        reply.addProperty("username", username);
        reply.addProperty("password", password);
        reply.addProperty("ip", server.get("address").getAsString());
        reply.addProperty("country", server.get("country").getAsString());
        reply.addProperty("expire_time", expire);
        reply.addProperty("hydra_cert", data.get("hydra_cert").getAsString());
        reply.addProperty("user_country", data.get("user_country").getAsString());
        reply.addProperty("user_country_region", data.get("user_country_region").getAsString());
        return reply;
    }

    JsonObject verify(Map<String, String> p) {
        Long expire = issued.get(p.get("username") + ":" + p.get("password"));
        return expire != null && expire > System.currentTimeMillis() ? ok() : error("INVALID", null);
    }

    JsonObject countries() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonElement e : data.getAsJsonArray("servers")) {
            counts.merge(e.getAsJsonObject().get("country").getAsString(), 1, Integer::sum);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            JsonObject country = new JsonObject();
            country.addProperty("country", entry.getKey());
            country.addProperty("servers", entry.getValue());
            list.add(country);
        }
        JsonObject reply = ok();
        reply.add("countries", list);
        return reply;
    }

    JsonObject remainingTraffic(Session s) {
        JsonElement limit = data.get("traffic_limit");
        if (limit == null || limit.isJsonNull() || limit.getAsLong() <= 0) {
            return error("UNLIMITED", null);
        }
        JsonObject reply = ok();
        reply.addProperty("traffic_start", s.start);
        reply.addProperty("traffic_limit", limit.getAsLong());
        reply.addProperty("traffic_used", s.used);
        reply.addProperty("traffic_remaining", Math.max(0, limit.getAsLong() - s.used));
        return reply;
    }

    /**
     * The config of the asked carrier, or the "default" one.
     */
    JsonElement remoteConfig(Map<String, String> p) {
        JsonObject configs = data.getAsJsonObject("remote_config");
        String carrier = p.get("carrier_id");
        return configs.get(carrier != null && configs.has(carrier) ? carrier : "default");
    }

    JsonObject logout(Map<String, String> p) {
        sessions.remove(p.get("access_token"));
        return ok();
    }

    JsonObject unauthorized() {
        return error("NOT_AUTHORIZED", "Missing or unknown access token");
    }

    static JsonObject ok() {
        return error("OK", null);
    }

    static JsonObject error(String result, String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", result);
        if (text != null) {
            reply.addProperty("error", text);
        }
        return reply;
    }

    /**
     * 32 random hex digits.
     */
    String randomId() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static Map<String, String> parse(String s) {
        Map<String, String> map = new HashMap<>();
        if (!isEmpty(s)) {
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8),
                        URLDecoder.decode(i < 0 ? "" : pair.substring(i + 1), UTF_8));
            }
        }
        return map;
    }
}
