// Host of the stand-ins (not part of the mod): the ping server the mod's ping settings point at
// (PingConfig.pingServerUrl), HTTP and WebSocket on one port of the loopback address, on Jetty.
//   POST /auth/session {playerUuid, playerName}       -> {success, token, expiresAt (epoch seconds)}
//   POST /ping (Bearer token) {x, y, z, timestamp, serverId, dimensionId, health, maxHealth}
//        -> {success, pingId}; the ping (of the token's player) is kept under its server id and sent as
//        {"type":"ping_update","data":PING} to every socket of that server id
//   GET  /ping/latest?since=SECONDS&serverId=ID (Bearer token) -> {success, pings}
//   POST /ping/request (Bearer token) {serverId, requestedPlayerName} -> {success}; sends
//        {"type":"ping_request","requestedPlayerName":NAME} to every socket of that server id (a socket
//        asks the same by sending that message)
//   WS   /ws/pings?serverId=ID&token=TOKEN
// With --apiKey every HTTP request must carry the key as X-API-Key. A ping lasts --lifetime seconds (60).
package standin;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.io.Content;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.Callback;
import org.eclipse.jetty.util.Fields;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.server.ServerUpgradeRequest;
import org.eclipse.jetty.websocket.server.ServerUpgradeResponse;
import org.eclipse.jetty.websocket.server.WebSocketUpgradeHandler;

public final class PingServer {
    private static final Gson GSON = new Gson();
    private static final long SESSION_SECONDS = 3600;

    private final Server server = new Server();
    private final String apiKey;
    private final long lifetimeSeconds;
    /** token -> {playerUuid, playerName, expiresAt} */
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>();
    private final List<JsonObject> pings = new CopyOnWriteArrayList<>();
    private final Map<String, Set<Session>> sockets = new ConcurrentHashMap<>();
    private final AtomicLong nextPingId = new AtomicLong(1);

    public PingServer(int port, String apiKey, long lifetimeSeconds) throws Exception {
        this.apiKey = apiKey == null ? "" : apiKey;
        this.lifetimeSeconds = lifetimeSeconds;
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        server.addConnector(connector);
        WebSocketUpgradeHandler upgrade = WebSocketUpgradeHandler.from(server,
                container -> container.addMapping("/ws/pings", this::openSocket));
        upgrade.setHandler(new Handler.Abstract() {
            @Override
            public boolean handle(Request request, Response response, Callback callback) throws Exception {
                answer(request, response, callback);
                return true;
            }
        });
        server.setHandler(upgrade);
        server.start();
    }

    /** java standin.PingServer [--port 8090] [--apiKey KEY] [--lifetime SECONDS] */
    public static void main(String[] args) throws Exception {
        int port = 8090;
        String key = "";
        long lifetime = 60;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port" -> port = Integer.parseInt(args[i + 1]);
                case "--apiKey" -> key = args[i + 1];
                case "--lifetime" -> lifetime = Long.parseLong(args[i + 1]);
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        PingServer server = new PingServer(port, key, lifetime);
        log("listening on http://127.0.0.1:" + server.port() + " (WebSocket ws://127.0.0.1:" + server.port() + "/ws/pings)");
    }

    public int port() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public void stop() throws Exception {
        server.stop();
    }

    private static void log(String line) {
        Out.println("[ping-server] " + line);
    }

    private void answer(Request request, Response response, Callback callback) throws Exception {
        String route = request.getMethod() + " " + request.getHttpURI().getPath();
        JsonObject reply = new JsonObject();
        int status = 200;
        JsonObject player = session(bearer(request));
        if (!apiKey.isEmpty() && !apiKey.equals(request.getHeaders().get("X-API-Key"))) {
            status = 401;
            reply.addProperty("error", "Invalid API key");
        } else if (route.equals("POST /auth/session")) {
            JsonObject body = body(request);
            String token = UUID.randomUUID().toString();
            long expiresAt = System.currentTimeMillis() / 1000 + SESSION_SECONDS;
            JsonObject who = new JsonObject();
            who.add("playerUuid", body.get("playerUuid"));
            who.add("playerName", body.get("playerName"));
            who.addProperty("expiresAt", expiresAt);
            sessions.put(token, who);
            reply.addProperty("token", token);
            reply.addProperty("expiresAt", expiresAt);
            log("session for " + string(who, "playerName"));
        } else if (!List.of("POST /ping", "GET /ping/latest", "POST /ping/request").contains(route)) {
            status = 404;
            reply.addProperty("error", "Not found");
        } else if (player == null) {
            status = 401;
            reply.addProperty("error", "Not authenticated");
        } else if (route.equals("POST /ping")) {
            reply.addProperty("pingId", store(player, body(request)));
        } else if (route.equals("GET /ping/latest")) {
            Fields query = Request.extractQueryParameters(request);
            long since = Long.parseLong(Objects.requireNonNullElse(query.getValue("since"), "0"));
            String serverId = query.getValue("serverId");
            long now = System.currentTimeMillis() / 1000;
            JsonArray list = new JsonArray();
            for (JsonObject ping : pings) {
                if (ping.get("timestamp").getAsLong() >= since && ping.get("expiresAt").getAsLong() > now
                        && (serverId == null || serverId.equals(string(ping, "serverId")))) {
                    list.add(ping);
                }
            }
            reply.add("pings", list);
        } else {
            JsonObject body = body(request);
            askForPing(Objects.requireNonNullElse(string(body, "serverId"), ""), string(body, "requestedPlayerName"));
        }
        reply.addProperty("success", status == 200);
        response.setStatus(status);
        response.getHeaders().put(HttpHeader.CONTENT_TYPE, "application/json; charset=utf-8");
        Content.Sink.write(response, true, GSON.toJson(reply), callback);
    }

    /** Keeps a ping of the token's player and sends it to every socket of its server id; returns its id. */
    private String store(JsonObject player, JsonObject body) {
        long now = System.currentTimeMillis() / 1000;
        pings.removeIf(p -> p.get("expiresAt").getAsLong() <= now);
        JsonObject ping = new JsonObject();
        String pingId = "ping-" + nextPingId.getAndIncrement();
        ping.addProperty("pingId", pingId);
        ping.add("playerName", player.get("playerName"));
        ping.add("playerUuid", player.get("playerUuid"));
        for (String key : List.of("x", "y", "z", "serverId", "dimensionId", "health", "maxHealth")) {
            if (body.has(key)) ping.add(key, body.get(key));
        }
        long timestamp = body.has("timestamp") && body.get("timestamp").getAsLong() > 0 ? body.get("timestamp").getAsLong() : now;
        ping.addProperty("timestamp", timestamp);
        ping.addProperty("expiresAt", timestamp + lifetimeSeconds);
        pings.add(ping);
        String serverId = Objects.requireNonNullElse(string(ping, "serverId"), "");
        JsonObject message = new JsonObject();
        message.addProperty("type", "ping_update");
        message.add("data", ping);
        int sent = send(serverId, message);
        log(pingId + " from " + string(player, "playerName") + " at " + ping.get("x") + " " + ping.get("y") + " " + ping.get("z")
                + " on " + serverId + ", sent to " + sent + " socket(s)");
        return pingId;
    }

    private void askForPing(String serverId, String playerName) {
        JsonObject message = new JsonObject();
        message.addProperty("type", "ping_request");
        message.addProperty("requestedPlayerName", playerName);
        log("ping request for " + playerName + " on " + serverId + ", sent to " + send(serverId, message) + " socket(s)");
    }

    private int send(String serverId, JsonObject message) {
        String text = GSON.toJson(message);
        Set<Session> open = sockets.getOrDefault(serverId, Set.of());
        for (Session socket : open) {
            socket.sendText(text, org.eclipse.jetty.websocket.api.Callback.NOOP);
        }
        return open.size();
    }

    private Object openSocket(ServerUpgradeRequest request, ServerUpgradeResponse response, Callback callback) {
        Fields query = Request.extractQueryParameters(request);
        if (session(query.getValue("token")) == null) {
            Response.writeError(request, response, callback, 401);
            return null;
        }
        String serverId = Objects.requireNonNullElse(query.getValue("serverId"), "");
        return new Socket(serverId);
    }

    /** One client's socket (public: Jetty reaches its methods through method handles). */
    public final class Socket implements Session.Listener.AutoDemanding {
        private final String serverId;
        private Session session;

        Socket(String serverId) {
            this.serverId = serverId;
        }

        @Override
        public void onWebSocketOpen(Session session) {
            this.session = session;
            sockets.computeIfAbsent(serverId, k -> ConcurrentHashMap.newKeySet()).add(session);
            log("socket open on " + serverId);
        }

        @Override
        public void onWebSocketText(String text) {
            JsonObject message = JsonParser.parseString(text).getAsJsonObject();
            if ("ping_request".equals(string(message, "type"))) {
                askForPing(serverId, string(message, "requestedPlayerName"));
            }
        }

        @Override
        public void onWebSocketClose(int statusCode, String reason) {
            sockets.getOrDefault(serverId, Set.of()).remove(session);
            log("socket closed on " + serverId);
        }
    }

    /** The session of a token, or null when there is none or it has expired. */
    private JsonObject session(String token) {
        JsonObject who = token == null ? null : sessions.get(token);
        return who != null && who.get("expiresAt").getAsLong() > System.currentTimeMillis() / 1000 ? who : null;
    }

    private static String bearer(Request request) {
        String header = request.getHeaders().get(HttpHeader.AUTHORIZATION);
        return header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : null;
    }

    private static JsonObject body(Request request) throws Exception {
        String text = Content.Source.asString(request);
        return text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
