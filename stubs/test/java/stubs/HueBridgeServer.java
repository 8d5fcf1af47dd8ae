// Stand-in for a Philips Hue bridge's local HTTP API, for tests and the example host; not the real bridge.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * In-memory Hue bridge on 127.0.0.1: lights "1" and "2", group "1" (both lights; group 0 = all
 * lights), scene "s1", config with whitelist. Replies are compact JSON; errors are HTTP 200 with an
 * error array, as on the bridge. Default user: {@code autohueuser}.
 */
public class HueBridgeServer {

    private static final String STAMP = "2017-01-01T00:00:00";

    private final HttpServer server;
    private final JsonObject lights = new JsonObject();
    private final JsonObject groups = new JsonObject();
    private final JsonObject scenes = new JsonObject();
    /** user name → device type */
    private final Map<String, String> users = new LinkedHashMap<String, String>();
    private boolean linkButton;

    /** Starts a bridge on the given port (0 = any free port). */
    public HueBridgeServer(int port) throws IOException {
        users.put("autohueuser", "autohue#android");
        lights.add("1", newLight("Lamp 1", "00:17:88:01:00:00:00:01-0b"));
        lights.add("2", newLight("Lamp 2", "00:17:88:01:00:00:00:02-0b"));
        groups.add("1", parse("{\"name\":\"Living room\",\"lights\":[\"1\",\"2\"],\"type\":\"Room\","
                + "\"class\":\"Living room\",\"state\":{\"all_on\":true,\"any_on\":true},"
                + "\"action\":{\"on\":true,\"bri\":254,\"alert\":\"none\",\"effect\":\"none\",\"colormode\":\"ct\"}}"));
        scenes.add("s1", parse("{\"name\":\"Relax\",\"owner\":\"autohueuser\",\"lights\":[\"1\"],"
                + "\"locked\":false,\"version\":2,\"recycle\":false}"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    String body = readBody(exchange.getRequestBody());
                    String reply;
                    try {
                        reply = handleRequest(exchange.getRequestMethod(),
                                exchange.getRequestURI().getPath(), body);
                    } catch (RuntimeException e) {
                        reply = error(901, "", "internal error: " + e);
                    }
                    byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "application/json");
                    exchange.sendResponseHeaders(200, bytes.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(bytes);
                    out.close();
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /** Starts a bridge on the given port (0 = any free port). */
    public static HueBridgeServer start(int port) throws IOException {
        return new HueBridgeServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Presses (true) or releases (false) the link button; POST /api only makes users while pressed. */
    public synchronized void setLinkButton(boolean pressed) {
        linkButton = pressed;
    }

    /** Whitelists a user name (e.g. a test bundle's secret). */
    public synchronized void addUser(String user) {
        if (!users.containsKey(user)) {
            users.put(user, "autohue#android");
        }
    }

    /** Whitelisted user names, in creation order (copy). */
    public synchronized List<String> users() {
        return new ArrayList<String>(users.keySet());
    }

    /** The live state object of a light ("1" or "2"), or null; changes show in later replies. */
    public synchronized JsonObject lightState(String id) {
        return lights.has(id) ? lights.getAsJsonObject(id).getAsJsonObject("state") : null;
    }

    /** Removes a light ("1" or "2"), e.g. to stand for a bridge with no lights. */
    public synchronized void removeLight(String id) {
        lights.remove(id);
    }

    private synchronized String handleRequest(String method, String path, String body) {
        // This same server answers the discovery path, and the address it gives carries the port.
        // On a real system the discovery list comes from an online service rather than the bridge,
        // and it gives a plain IP address.
        if (path.equals("/api/nupnp")) {
            return "[{\"id\":\"001788fffe000001\",\"internalipaddress\":\"127.0.0.1:" + getPort() + "\"}]";
        }
        if (path.equals("/api") || path.equals("/api/")) {
            return "POST".equals(method) ? createUser(body) : error(4, "/", "method, " + method
                    + ", not available for resource, /");
        }
        if (!path.startsWith("/api/")) {
            return error(3, path, "resource, " + path + ", not available");
        }
        String rest = path.substring(5);
        int slash = rest.indexOf('/');
        String user = slash < 0 ? rest : rest.substring(0, slash);
        rest = slash < 0 ? "" : rest.substring(slash + 1);
        if (rest.endsWith("/")) {
            rest = rest.substring(0, rest.length() - 1);
        }
        String[] parts = rest.isEmpty() ? new String[0] : rest.split("/");
        if (!users.containsKey(user)) {
            if ("GET".equals(method) && rest.equals("config")) {
                return shortConfig().toString();
            }
            return error(1, "/" + rest, "unauthorized user");
        }
        // Only PUT on a light's state or a group's action is handled. The real bridge also accepts
        // changes to names, attributes, groups and scenes, and accepts POST and DELETE on them.
        if ("PUT".equals(method) && parts.length == 3
                && (parts[0].equals("lights") && parts[2].equals("state")
                    || parts[0].equals("groups") && parts[2].equals("action"))) {
            return put(parts[0], parts[1], parts[2], body);
        }
        if (!"GET".equals(method)) {
            return error(4, "/" + rest, "method, " + method + ", not available for resource, /" + rest);
        }
        JsonElement found = null;
        if (parts.length == 0) {
            JsonObject all = new JsonObject();
            all.add("config", config());
            all.add("lights", lights);
            all.add("groups", groupsWithState());
            all.add("rules", new JsonObject());
            all.add("scenes", scenes);
            // Rules and sensors are always empty here, while a real bridge always reports at least
            // its built-in daylight sensor.
            all.add("sensors", new JsonObject());
            found = all;
        } else if (parts.length == 1) {
            if (parts[0].equals("config")) found = config();
            else if (parts[0].equals("lights")) found = lights;
            else if (parts[0].equals("groups")) found = groupsWithState();
            else if (parts[0].equals("scenes")) found = scenes;
        } else if (parts.length == 2) {
            if (parts[0].equals("lights")) found = lights.get(parts[1]);
            else if (parts[0].equals("groups")) found = group(parts[1]);
            else if (parts[0].equals("scenes")) found = scenes.get(parts[1]);
        }
        return found != null ? found.toString()
                : error(3, "/" + rest, "resource, /" + rest + ", not available");
    }

    private String createUser(String body) {
        if (!linkButton) {
            return error(101, "", "link button not pressed");
        }
        String deviceType = "autohue#android";
        // A missing or unreadable body falls back to a default device type and still creates a
        // user; the real bridge refuses such a request with an error.
        try {
            JsonObject parsed = parse(body);
            if (parsed.has("devicetype")) {
                deviceType = parsed.get("devicetype").getAsString();
            }
        } catch (RuntimeException ignored) {
            // keep the default device type
        }
        String user = UUID.randomUUID().toString().replace("-", "");
        users.put(user, deviceType);
        return "[{\"success\":{\"username\":\"" + user + "\"}}]";
    }

    /** PUT lights/<id>/state or groups/<id>/action: stores the body's keys, one success per key. */
    private String put(String kind, String id, String leaf, String body) {
        JsonObject group = kind.equals("groups") ? group(id) : null;
        if (kind.equals("lights") ? !lights.has(id) : group == null) {
            return error(3, "/" + kind + "/" + id, "resource, /" + kind + "/" + id + ", not available");
        }
        JsonObject command;
        try {
            command = parse(body);
        } catch (RuntimeException e) {
            return error(2, "/" + kind + "/" + id + "/" + leaf, "body contains invalid json");
        }
        List<JsonObject> targets = new ArrayList<JsonObject>();
        if (group == null) {
            targets.add(lightState(id));
        } else {
            for (JsonElement lightId : group.getAsJsonArray("lights")) {
                targets.add(lightState(lightId.getAsString()));
            }
            if (groups.has(id)) {
                targets.add(groups.getAsJsonObject(id).getAsJsonObject("action"));
            }
        }
        JsonArray reply = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : command.entrySet()) {
            String key = entry.getKey();
            // transitiontime and scene are acknowledged but not applied. A scene's stored light
            // states are never set here, as the real bridge would do when recalling it.
            if (!key.equals("transitiontime") && !key.equals("scene")) {
                for (JsonObject target : targets) {
                    // Any value is stored as sent, with no type or range check. The real bridge
                    // answers a bad value, such as bri 300, with an error for that key and leaves
                    // the light unchanged.
                    target.add(key, entry.getValue());
                    if (key.equals("hue") || key.equals("sat")) target.addProperty("colormode", "hs");
                    if (key.equals("xy") || key.equals("ct")) target.addProperty("colormode", key);
                }
            }
            JsonObject success = new JsonObject();
            success.add("/" + kind + "/" + id + "/" + leaf + "/" + key, entry.getValue());
            JsonObject item = new JsonObject();
            item.add("success", success);
            reply.add(item);
        }
        return reply.toString();
    }

    /** Group by id with all_on/any_on worked out from its lights; "0" = all lights; null if none. */
    private JsonObject group(String id) {
        JsonObject group;
        if (id.equals("0")) {
            JsonArray all = new JsonArray();
            for (String lightId : lights.keySet()) {
                all.add(lightId);
            }
            group = parse("{\"name\":\"Group 0\",\"lights\":[],\"type\":\"LightGroup\",\"action\":{\"on\":true,"
                    + "\"bri\":254,\"alert\":\"none\",\"effect\":\"none\",\"colormode\":\"ct\"}}");
            group.add("lights", all);
        } else if (groups.has(id)) {
            group = groups.getAsJsonObject(id);
        } else {
            return null;
        }
        boolean allOn = true;
        boolean anyOn = false;
        for (JsonElement lightId : group.getAsJsonArray("lights")) {
            JsonElement on = lightState(lightId.getAsString()).get("on");
            boolean isOn = on != null && on.isJsonPrimitive() && on.getAsJsonPrimitive().isBoolean()
                    && on.getAsBoolean();
            allOn &= isOn;
            anyOn |= isOn;
        }
        JsonObject state = new JsonObject();
        state.addProperty("all_on", allOn);
        state.addProperty("any_on", anyOn);
        group.add("state", state);
        return group;
    }

    private JsonObject groupsWithState() {
        for (String id : groups.keySet()) {
            group(id);
        }
        return groups;
    }

    private static JsonObject shortConfig() {
        return parse("{\"name\":\"Hue Bridge\",\"bridgeid\":\"001788FFFE000001\",\"modelid\":\"BSB002\","
                + "\"apiversion\":\"1.19.0\",\"swversion\":\"1.19.0\",\"mac\":\"00:17:88:00:00:01\","
                + "\"datastoreversion\":\"59\",\"factorynew\":false}");
    }

    private JsonObject config() {
        JsonObject config = shortConfig();
        config.addProperty("ipaddress", "127.0.0.1");
        config.addProperty("linkbutton", linkButton);
        JsonObject whitelist = new JsonObject();
        for (Map.Entry<String, String> user : users.entrySet()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("name", user.getValue());
            // Every user gets the same fixed dates here, whereas the real bridge records when each
            // user was created and last used.
            entry.addProperty("last use date", STAMP);
            entry.addProperty("create date", STAMP);
            whitelist.add(user.getKey(), entry);
        }
        config.add("whitelist", whitelist);
        return config;
    }

    private static JsonObject newLight(String name, String uniqueId) {
        return parse("{\"state\":{\"on\":true,\"bri\":254,\"hue\":8000,\"sat\":140,\"effect\":\"none\","
                + "\"xy\":[0.45,0.41],\"ct\":366,\"alert\":\"none\",\"colormode\":\"ct\",\"reachable\":true},"
                + "\"type\":\"Extended color light\",\"name\":\"" + name + "\",\"modelid\":\"LCT001\","
                + "\"manufacturername\":\"Philips\",\"uniqueid\":\"" + uniqueId + "\",\"swversion\":\"5.23.1.13452\"}");
    }

    private static String error(int type, String address, String description) {
        JsonObject error = new JsonObject();
        error.addProperty("type", type);
        error.addProperty("address", address);
        error.addProperty("description", description);
        JsonObject item = new JsonObject();
        item.add("error", error);
        JsonArray reply = new JsonArray();
        reply.add(item);
        return reply.toString();
    }

    private static JsonObject parse(String json) {
        return new JsonParser().parse(json).getAsJsonObject();
    }

    static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
