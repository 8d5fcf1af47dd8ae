// Stand-in for the LIFX cloud HTTP API (v1 and the v1beta1 pulse route), for tests and the example host; not the real service.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * In-memory LIFX cloud on 127.0.0.1 with lights d073d5000001 ("Lamp", group g1 "Room") and
 * d073d5000002 ("Lamp 2", group g2 "Kitchen"), both in location l1 "Home". Every call needs
 * {@code Authorization: Bearer <token>}.
 */
public class LifxCloudServer {

    /** A recorded effect call: decoded request path and raw body. */
    public static final class Call {
        public final String path;
        public final String body;

        Call(String path, String body) {
            this.path = path;
            this.body = body;
        }

        @Override
        public String toString() {
            return path + " " + body;
        }
    }

    private final HttpServer server;
    private final String token;
    private final JsonObject lights = new JsonObject();
    private final List<Call> effects = new ArrayList<Call>();
    private boolean empty;

    /** Starts the cloud on the given port (0 = any free port), accepting only {@code token}. */
    public LifxCloudServer(int port, String token) throws IOException {
        this.token = token;
        addLight("1", "Lamp", "g1", "Room");
        addLight("2", "Lamp 2", "g2", "Kitchen");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    String body = HueBridgeServer.readBody(exchange.getRequestBody());
                    Object[] reply;
                    try {
                        reply = handleRequest(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                                exchange.getRequestHeaders().getFirst("Authorization"), body);
                    } catch (RuntimeException e) {
                        reply = reply(500, "Internal error: " + e);
                    }
                    byte[] bytes = reply[1].toString().getBytes(StandardCharsets.UTF_8);
                    // Replies carry only a Content-Type header; the real LIFX cloud also sends
                    // rate-limit headers such as X-RateLimit-Remaining, and this stub never limits
                    // the rate of calls.
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                    exchange.sendResponseHeaders((Integer) reply[0], bytes.length);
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

    /** Starts the cloud on the given port (0 = any free port), accepting only {@code token}. */
    public static LifxCloudServer start(int port, String token) throws IOException {
        return new LifxCloudServer(port, token);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The live LIFXLIGHT object for an id such as "d073d5000001", or null; changes show in replies. */
    public synchronized JsonObject light(String id) {
        return lights.has(id) ? lights.getAsJsonObject(id) : null;
    }

    /** While set, the account has no lights: listing "all" gives [], any other selector 404. */
    public synchronized void setEmpty(boolean empty) {
        this.empty = empty;
    }

    /** Breathe and pulse calls received so far, oldest first (copy). */
    public synchronized List<Call> effects() {
        return new ArrayList<Call>(effects);
    }

    /** Returns {status, JSON reply}. */
    private synchronized Object[] handleRequest(String method, String path, String auth, String body) {
        String given = auth == null ? "" : auth.trim();
        if (!given.regionMatches(true, 0, "Bearer ", 0, 7) || !given.substring(7).trim().equals(token)) {
            return reply(401, "Unauthorized");
        }
        String[] parts = path.split("/");   // "", "v1", "lights", sel, ...
        if (parts.length < 4 || !parts[2].equals("lights")
                || !parts[1].equals("v1") && !parts[1].equals("v1beta1")) {
            return reply(404, "Not found: " + path);
        }
        String action = path.substring(("/" + parts[1] + "/lights/" + parts[3]).length());
        boolean v1 = parts[1].equals("v1");
        String route = method + " " + (v1 ? "" : "beta ") + action;
        if (!route.matches("GET /?|PUT /state|POST /toggle|POST /effects/(breathe|pulse)|POST beta /effects/pulse")) {
            return reply(404, "Not found: " + method + " " + path);
        }
        List<JsonObject> matched = empty ? new ArrayList<JsonObject>() : select(parts[3]);
        if (matched.isEmpty() && !(method.equals("GET") && parts[3].equals("all"))) {
            return reply(404, "Could not find " + parts[3] + ".");
        }
        if (method.equals("GET")) {
            JsonArray list = new JsonArray();
            for (JsonObject light : matched) {
                list.add(light);
            }
            return new Object[] {200, list};
        }
        if (action.equals("/state")) {
            JsonObject command;
            try {
                JsonElement parsed = body.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(body);
                command = parsed.getAsJsonObject();
            } catch (RuntimeException e) {
                return reply(400, "Body is not a JSON object");
            }
            for (JsonObject light : matched) {
                // Only power, brightness and color are read from the body here; other fields such
                // as duration are ignored, so changes land at once, whereas the real service fades
                // over the given duration.
                String problem = apply(light, command);
                if (problem != null) {
                    return reply(422, problem);
                }
            }
        } else if (action.equals("/toggle")) {
            for (JsonObject light : matched) {
                // A toggle here flips power at once and ignores any body, unlike the real service,
                // which also accepts a duration for the change.
                light.addProperty("power", "on".equals(light.get("power").getAsString()) ? "off" : "on");
            }
        } else {
            // Breathe and pulse calls are only recorded and leave every light's power, color and
            // brightness unchanged, whereas the real service runs the effect on the bulbs.
            effects.add(new Call(path, body));
        }
        JsonArray results = new JsonArray();
        for (JsonObject light : matched) {
            JsonObject result = new JsonObject();
            result.add("id", light.get("id"));
            result.add("label", light.get("label"));
            result.addProperty("status", light.get("connected").getAsBoolean() ? "ok" : "offline");
            results.add(result);
        }
        JsonObject reply = new JsonObject();
        reply.add("results", results);
        return new Object[] {207, reply};
    }

    /** Lights matching "all", a bare id, or a comma list of id:x / group_id:g / location_id:l. */
    private List<JsonObject> select(String selector) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (Map.Entry<String, JsonElement> entry : lights.entrySet()) {
            JsonObject light = entry.getValue().getAsJsonObject();
            for (String part : selector.split(",")) {
                String p = part.trim();
                if (p.equals("all") || p.equals(entry.getKey()) || p.equals("id:" + entry.getKey())
                        || p.equals("group_id:" + light.getAsJsonObject("group").get("id").getAsString())
                        || p.equals("location_id:" + light.getAsJsonObject("location").get("id").getAsString())) {
                    found.add(light);
                    break;
                }
            }
        }
        return found;
    }

    /** Applies power, color and brightness (numbers may be strings); returns an error text or null. */
    private static String apply(JsonObject light, JsonObject command) {
        JsonObject color = light.getAsJsonObject("color");
        try {
            if (command.has("power")) {
                String power = command.get("power").getAsString().toLowerCase();
                if (!power.equals("on") && !power.equals("off")) {
                    return "power must be on or off";
                }
                light.addProperty("power", power);
            }
            if (command.has("brightness")) {
                light.addProperty("brightness", clamp(command.get("brightness").getAsDouble()));
            }
            if (command.has("color")) {
                for (String token : command.get("color").getAsString().trim().split("\\s+")) {
                    String t = token.toLowerCase();
                    if (t.matches("#[0-9a-f]{6}")) {
                        int rgb = Integer.parseInt(t.substring(1), 16);
                        int r = rgb >> 16 & 255, g = rgb >> 8 & 255, b = rgb & 255;
                        int max = Math.max(r, Math.max(g, b)), delta = max - Math.min(r, Math.min(g, b));
                        double hue = delta == 0 ? 0 : max == r ? (g - b) / (double) delta
                                : max == g ? 2 + (b - r) / (double) delta : 4 + (r - g) / (double) delta;
                        color.addProperty("hue", Math.round((hue * 60 + 360) % 360 * 100) / 100.0);
                        color.addProperty("saturation", max == 0 ? 0.0 : Math.round(1000.0 * delta / max) / 1000.0);
                    } else if (t.startsWith("kelvin:")) {
                        color.addProperty("kelvin", (int) Double.parseDouble(t.substring(7)));
                        color.addProperty("saturation", 0.0);
                    } else if (t.startsWith("hue:")) {
                        color.addProperty("hue", Double.parseDouble(t.substring(4)));
                    } else if (t.startsWith("saturation:")) {
                        color.addProperty("saturation", clamp(Double.parseDouble(t.substring(11))));
                    } else if (t.startsWith("brightness:")) {
                        light.addProperty("brightness", clamp(Double.parseDouble(t.substring(11))));
                    } else {
                        // Only #rrggbb, kelvin:, hue:, saturation: and brightness: tokens are
                        // understood here, so a named color such as "red" or an rgb: or hsb: form
                        // gives a 422 in this stub, while the real service accepts them.
                        return "Unable to parse color: " + command.get("color").getAsString();
                    }
                }
            }
        } catch (RuntimeException e) {
            return "Invalid value: " + e.getMessage();
        }
        return null;
    }

    private static double clamp(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }

    private static Object[] reply(int status, String error) {
        JsonObject reply = new JsonObject();
        reply.addProperty("error", error);
        return new Object[] {status, reply};
    }

    private void addLight(String n, String label, String groupId, String groupName) {
        JsonObject light = new JsonParser().parse("{\"id\":\"d073d500000" + n + "\","
                + "\"uuid\":\"026e0000-0000-0000-0000-00000000000" + n + "\",\"label\":\"" + label + "\","
                + "\"connected\":true,\"power\":\"on\",\"color\":{\"hue\":120.0,\"saturation\":1.0,\"kelvin\":3500},"
                + "\"brightness\":0.5,\"group\":{\"id\":\"" + groupId + "\",\"name\":\"" + groupName + "\"},"
                + "\"location\":{\"id\":\"l1\",\"name\":\"Home\"},\"last_seen\":\"2017-01-01T00:00:00Z\","
                + "\"seconds_since_seen\":0.0}").getAsJsonObject();
        lights.add(light.get("id").getAsString(), light);
    }
}
