/*
 * Holds one WebSocket to the ping backend in static fields and turns incoming JSON messages into
 * listener calls. connect checks the configured URL and the token, closes any earlier socket,
 * stores the two listeners and builds the socket asynchronously. Its future yields true once the
 * handshake completes and false on failure. Incoming text is reassembled from fragments, parsed,
 * and routed by its "type" field: "ping_update" goes to the ping listener, "ping_request" to the
 * request listener, and other types are ignored. disconnect, onError and onClose reset the shared
 * state that isConnected reports.
 */
package com.galretix.features.mrping;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class PingWebSocket {
    private static final Logger LOGGER = LoggerFactory.getLogger("mrscript96/PingWS");
    private static final Gson GSON = new Gson();
    /**
     * One daemon thread serves the client so it does not keep the JVM alive; a connection attempt
     * gives up after 3 seconds, and the upgrade handshake runs over HTTP/1.1.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .executor(Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "galretix-ping-ws");
                t.setDaemon(true);
                return t;
            }))
            .connectTimeout(Duration.ofSeconds(3))
            .version(HttpClient.Version.HTTP_1_1)
            .build();

    private static WebSocket websocket = null;
    private static Consumer<PingModels.Ping> pingListener = null;
    private static Consumer<String> pingRequestListener = null;
    /**
     * Set by the socket callbacks and read through isConnected, hence volatile.
     */
    private static volatile boolean connected = false;

    public static CompletableFuture<Boolean> connect(String serverId, String token,
            Consumer<PingModels.Ping> onPingReceived, Consumer<String> onPingRequest) {
        String base = PingConfig.pingServerUrl.trim();
        // Returns false without touching an existing connection when no URL is configured or the
        // token is missing.
        if (base.isEmpty() || token == null || token.isEmpty()) {
            return CompletableFuture.completedFuture(false);
        }

        if (websocket != null || connected) {
            // disconnect also nulls both listeners, so it must run before they are assigned below.
            disconnect();
        }

        String wsUrl = base
                .replace("http://", "ws://")
                .replace("https://", "wss://");
        String tokenParam = "token=" + URLEncoder.encode(token, StandardCharsets.UTF_8);
        String url;
        // URLEncoder form-encodes, so a server id "a b" is sent as serverId=a+b; with a null id
        // only the token is sent.
        if (serverId != null) {
            url = wsUrl + "/ws/pings?serverId=" + URLEncoder.encode(serverId, StandardCharsets.UTF_8)
                    + "&" + tokenParam;
        } else {
            url = wsUrl + "/ws/pings?" + tokenParam;
        }

        pingListener = onPingReceived;
        pingRequestListener = onPingRequest;

        try {
            return HTTP.newWebSocketBuilder()
                    .buildAsync(URI.create(url), new WebSocket.Listener() {
                        /** The fragments of a text message that has not ended yet. */
                        private final StringBuilder parts = new StringBuilder();

                        @Override
                        public void onOpen(WebSocket webSocket) {
                            websocket = webSocket;
                            connected = true;
                            LOGGER.info("WebSocket connected");
                            // The listener receives nothing until it requests a message; each
                            // handled message requests one more.
                            webSocket.request(1);
                        }

                        @Override
                        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                            // The CharSequence may be reused once onText returns, so its
                            // characters are copied into parts rather than kept.
                            parts.append(data);
                            // A fragment that is not the last only asks for the next one.
                            if (!last) {
                                webSocket.request(1);
                                return null;
                            }
                            try {
                                String text = parts.toString();
                                // The buffer is emptied before parsing so that a message that
                                // fails to parse does not leak into the next one.
                                parts.setLength(0);
                                // Text that is not a JSON object, or a type value that is not a
                                // string, throws and lands in the catch, which logs and carries
                                // on.
                                JsonObject json = GSON.fromJson(text, JsonObject.class);
                                String type = json.has("type") ? json.get("type").getAsString() : null;
                                if ("ping_update".equals(type)) {
                                    // The full text is parsed a second time, into the typed model.
                                    PingModels.WebSocketMessage msg = GSON.fromJson(text, PingModels.WebSocketMessage.class);
                                    if (msg.data != null && pingListener != null) {
                                        pingListener.accept(msg.data);
                                    }
                                } else if ("ping_request".equals(type)) {
                                    PingModels.PingRequestMessage req = GSON.fromJson(text, PingModels.PingRequestMessage.class);
                                    if (req.requestedPlayerName != null && pingRequestListener != null) {
                                        pingRequestListener.accept(req.requestedPlayerName);
                                    }
                                }
                            } catch (Exception e) {
                                LOGGER.warn("Error processing WS message: {}", e.getMessage());
                            }
                            // Requested after the catch so that a bad message never stalls the
                            // stream.
                            webSocket.request(1);
                            return null;
                        }

                        @Override
                        public void onError(WebSocket webSocket, Throwable error) {
                            LOGGER.warn("WebSocket error: {}", error.getMessage());
                            // Only clears the flag; websocket still refers to the failed socket
                            // until disconnect or the next connect replaces it.
                            connected = false;
                        }

                        @Override
                        public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
                            LOGGER.info("WebSocket closed: {} {}", statusCode, reason);
                            // A socket replaced by a newer connection leaves the new one's state alone.
                            if (websocket == webSocket) {
                                connected = false;
                                websocket = null;
                            }
                            return null;
                        }
                    })
                    .thenApply(ws -> {
                        // onOpen has already stored this same socket; this step mainly resolves
                        // the future to true.
                        websocket = ws;
                        return true;
                    })
                    .exceptionally(ex -> {
                        // Handshake failures, including the 3-second connect timeout, resolve to
                        // false instead of completing exceptionally.
                        LOGGER.warn("WebSocket connect failed: {}", ex.getMessage());
                        connected = false;
                        return false;
                    });
        } catch (Exception e) {
            // Reached when building the request throws at once, e.g. URI.create on a malformed
            // URL; asynchronous failures go through exceptionally.
            return CompletableFuture.completedFuture(false);
        }
    }
    
    public static void disconnect() {
        if (websocket != null) {
            try {
                // A close that fails to send is ignored; local state is reset either way.
                websocket.sendClose(WebSocket.NORMAL_CLOSURE, "Client disconnecting");
            } catch (Exception ignored) {}
            websocket = null;
        }
        connected = false;
        // With the listeners cleared, any message a closing socket still delivers is dropped by
        // the null checks in onText.
        pingListener = null;
        pingRequestListener = null;
    }

    public static boolean isConnected() {
        // True from onOpen until an error, a close of the current socket, or disconnect.
        return connected;
    }
}
