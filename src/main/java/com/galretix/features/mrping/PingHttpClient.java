/*
 * Talks to a remote ping service over HTTP on behalf of the client player: it obtains a
 * short-lived bearer token from POST /auth/session, sends pings with POST /ping and polls for new
 * ones with GET /ping/latest. Static volatile fields hold the token, its expiry in milliseconds
 * and the player UUID and name, and both the caller's thread and the HTTP callbacks read and write
 * them. The caller must set the player context with updateSessionContext before ensureSessionToken
 * can fetch a token; postPing and fetchPings call ensureSessionToken first and only build their
 * request once it reports success. Failures never surface as exceptions: they become false, an
 * error result or an empty list.
 */
package com.galretix.features.mrping;

import com.google.gson.Gson;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP-клиент для MrPing API.
 */
@Environment(EnvType.CLIENT)
public class PingHttpClient {
    private static final Logger LOGGER = LoggerFactory.getLogger("mrscript96/PingHttp");
    private static final Gson GSON = new Gson();
    /**
     * One shared client for all requests, limited to two worker threads; the threads are daemons,
     * so pending HTTP work does not keep the JVM from exiting.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .executor(Executors.newFixedThreadPool(2, r -> {
                Thread t = new Thread(r, "galretix-ping-http");
                t.setDaemon(true);
                return t;
            }))
            .connectTimeout(Duration.ofSeconds(3))
            .version(HttpClient.Version.HTTP_1_1)
            .build();

    /**
     * Volatile because completion callbacks on the HTTP worker threads write these fields while
     * other threads read them.
     */
    private static volatile String sessionToken = null;
    private static volatile long sessionExpiresAtMs = 0;
    private static volatile String sessionPlayerUuid = null;
    private static volatile String sessionPlayerName = null;

    /**
     * Returns the configured server URL with surrounding whitespace removed, or null when it is
     * blank; every caller treats null as "server not configured" and gives up without a request.
     */
    private static String baseUrl() {
        String url = PingConfig.pingServerUrl.trim();
        return url.isEmpty() ? null : url;
    }

    /** Мягкое обновление контекста (UUID/никнейм) — только в состояние. */
    public static void updateSessionContext(String playerUuid, String playerName) {
        // Only records who the player is; an existing token stays in place, and the next fetch
        // uses these values.
        sessionPlayerUuid = playerUuid;
        sessionPlayerName = playerName;
    }

    /** Полный сброс сессии. */
    public static void clearSession() {
        // The player UUID and name are kept, so a later ensureSessionToken can fetch a new token
        // without the context being set again.
        sessionToken = null;
        sessionExpiresAtMs = 0;
    }

    // Токен считается истёкшим за 5 секунд до фактического срока
    private static boolean isSessionValid() {
        // The field is read once into a local so the null check and the emptiness check see the
        // same value. Example: an expiresAt of 1000 s is stored as 1_000_000 ms, so the token
        // counts as valid only while the clock reads below 995_000 ms.
        String token = sessionToken;
        return token != null && !token.isEmpty()
                && System.currentTimeMillis() < sessionExpiresAtMs - 5_000L;
    }

    /** Токен если валиден, иначе null — без блокировки. */
    public static String getSessionToken() {
        return isSessionValid() ? sessionToken : null;
    }

    /** Гарантирует наличие токена. Если нет — делает сессионный запрос. */
    public static CompletableFuture<Boolean> ensureSessionToken() {
        // Each call made while no valid token exists starts its own session request; no shared
        // in-flight future is reused.
        if (isSessionValid()) return CompletableFuture.completedFuture(true);

        String uuid = sessionPlayerUuid;
        // With no player UUID recorded there is nothing to authenticate as, so the result is false
        // without any network traffic.
        if (uuid == null) {
            return CompletableFuture.completedFuture(false);
        }
        return fetchSessionToken(uuid, sessionPlayerName);
    }

    /** Авторизует сессию: POST /auth/session → sessionToken. */
    public static CompletableFuture<Boolean> fetchSessionToken(String playerUuid, String playerName) {
        String base = baseUrl();
        if (base == null) return CompletableFuture.completedFuture(false);

        String url = base + "/auth/session";
        String body = GSON.toJson(new PingModels.SessionRequest(playerUuid, playerName));

        try {
            var rb = HttpRequest.newBuilder()
                    .uri(URI.create(url))
                    .timeout(Duration.ofSeconds(4))
                    .header("Content-Type", "application/json; charset=utf-8")
                    .header("Accept", "application/json");

            // The API key header is optional and is sent only when the configured key is not
            // blank; the same rule applies to the ping and polling requests.
            String apiKey = PingConfig.pingApiKey.trim();
            if (!apiKey.isEmpty()) {
                rb.header("X-API-Key", apiKey);
            }

            var request = rb.POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8)).build();
            return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
                    .thenApply(resp -> {
                        // Only 2xx responses are parsed; any other status logs a warning, clears
                        // the session and yields false.
                        if (resp.statusCode() >= 200 && resp.statusCode() <= 299) {
                            try {
                                PingModels.SessionResponse sr = GSON.fromJson(resp.body(), PingModels.SessionResponse.class);
                                // The token is stored only when the body says success and carries
                                // both token and expiresAt; a partial answer falls through to
                                // clearSession, so no stale token is left behind.
                                if (sr != null && sr.success && sr.token != null && sr.expiresAt != null) {
                                    sessionToken = sr.token;
                                    // expiresAt приходит в секундах
                                    sessionExpiresAtMs = sr.expiresAt * 1000L;
                                    LOGGER.info("Session authenticated successfully");
                                    return true;
                                }
                                LOGGER.warn("Session response missing token or expiresAt: {}", resp.body());
                            } catch (Exception parseEx) {
                                LOGGER.warn("Failed to parse session response: {}", parseEx.getMessage());
                            }
                            // Reached both when required fields are missing and when Gson throws
                            // on a malformed body.
                            clearSession();
                            return false;
                        }
                        LOGGER.warn("Session auth failed: HTTP {} from {}", resp.statusCode(), url);
                        clearSession();
                        return false;
                    })
                    .exceptionally(ex -> {
                        // Ошибка соединения - очищаем контекст сессии
                        LOGGER.warn("Session fetch failed (server may be down): {}", ex.getMessage());
                        // Connection errors and timeouts end up here, with the 3 s connect and 4 s
                        // request limits; the future completes with false instead of completing
                        // exceptionally.
                        clearSession();
                        return false;
                    });
        } catch (Exception e) {
            // Catches errors thrown while building the request, such as URI.create rejecting a
            // malformed configured URL.
            clearSession();
            return CompletableFuture.completedFuture(false);
        }
    }

    private static boolean attachAuth(HttpRequest.Builder rb) {
        // Goes through getSessionToken, so a token that expired or was cleared after
        // ensureSessionToken succeeded is not attached; the caller then reports that it is not
        // authenticated.
        String token = getSessionToken();
        if (token == null) return false;
        rb.header("Authorization", "Bearer " + token);
        return true;
    }

    /** POST /ping. */
    public static CompletableFuture<PingModels.PingPostResult> postPing(PingModels.CreatePingRequest req) {
        // Authentication runs first; the ping request is built only inside thenCompose, after the
        // session outcome is known.
        return ensureSessionToken().thenCompose(hasSession -> {
            if (!hasSession) {
                String base = baseUrl();
                // The hint tells a configured-but-unreachable server apart from a missing URL, so
                // the user knows which setting to check.
                String hint = base != null
                        ? "Could not authenticate with server: " + base + " — check URL and API key in /pickle > Ping"
                        : "Not authenticated — set server URL in /pickle > Ping";
                return CompletableFuture.completedFuture(PingModels.PingPostResult.error(hint));
            }

            String base = baseUrl();
            // The URL is checked again because the configuration can change between the session
            // step and this step.
            if (base == null) {
                return CompletableFuture.completedFuture(PingModels.PingPostResult.error("Server URL not configured"));
            }

            String url = base + "/ping";
            String body = GSON.toJson(req);
            try {
                var rb = HttpRequest.newBuilder()
                        .uri(URI.create(url))
                        .timeout(Duration.ofSeconds(4))
                        .header("Content-Type", "application/json; charset=utf-8")
                        .header("Accept", "application/json");

                String apiKey = PingConfig.pingApiKey.trim();
                if (!apiKey.isEmpty()) {
                    rb.header("X-API-Key", apiKey);
                }

                if (!attachAuth(rb)) {
                    return CompletableFuture.completedFuture(PingModels.PingPostResult.error("Not authenticated"));
                }

                var request = rb.POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8)).build();
                return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
                        .thenApply(resp -> {
                            int status = resp.statusCode();
                            String respBody = resp.body();

                            if (status >= 200 && status <= 299) {
                                String pingId = null;
                                try {
                                    var cr = GSON.fromJson(respBody, PingModels.CreatePingResponse.class);
                                    // A body that parses to null throws here; the catch keeps
                                    // pingId null, and the post still counts as a success.
                                    pingId = cr.pingId;
                                } catch (Exception ignored) {}
                                return PingModels.PingPostResult.success(pingId);
                            }

                            // Rate limiting gets its own result kind, so callers can tell it apart
                            // from other errors.
                            if (status == 429) {
                                return PingModels.PingPostResult.rateLimited();
                            }

                            // Defaults to the bare status, for example "HTTP 500", and is replaced
                            // by the server's error field when the body holds one.
                            String errMsg = "HTTP " + status;
                            try {
                                var cr = GSON.fromJson(respBody, PingModels.CreatePingResponse.class);
                                if (cr.error != null) errMsg = cr.error;
                            } catch (Exception ignored) {}

                            return PingModels.PingPostResult.error(errMsg);
                        })
                        .exceptionally(ex -> PingModels.PingPostResult.error(ex.getMessage()));
            } catch (Exception e) {
                return CompletableFuture.completedFuture(PingModels.PingPostResult.error(e.getMessage()));
            }
        });
    }

    /** GET /ping/latest — опрос новых пингов. */
    public static CompletableFuture<List<PingModels.Ping>> fetchPings(long sinceMs, String serverId) {
        return ensureSessionToken().thenCompose(hasSession -> {
            // Every failure path in polling returns an empty list, so a caller cannot tell "no new
            // pings" from "request failed".
            if (!hasSession) return CompletableFuture.completedFuture(Collections.emptyList());

            String base = baseUrl();
            if (base == null) return CompletableFuture.completedFuture(Collections.emptyList());

            // The server expects seconds, and integer division drops the remainder: sinceMs 12_345
            // becomes "12".
            String since = String.valueOf(sinceMs / 1000L);
            // The serverId parameter is left out entirely when null; otherwise it is URL-encoded,
            // so "a b" is sent as "a+b".
            String sid = serverId != null ? "&serverId=" + enc(serverId) : "";
            String url = base + "/ping/latest?since=" + since + sid;

            try {
                var rb = HttpRequest.newBuilder()
                        .uri(URI.create(url))
                        .timeout(Duration.ofSeconds(4));

                String apiKey = PingConfig.pingApiKey.trim();
                if (!apiKey.isEmpty()) {
                    rb.header("X-API-Key", apiKey);
                }

                if (!attachAuth(rb)) return CompletableFuture.completedFuture(Collections.emptyList());

                var request = rb.GET().build();
                // Unlike the POST calls, no charset is passed here; the body is decoded with the
                // charset named in the response Content-Type, or UTF-8 when none is given.
                return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                        .thenApply(resp -> {
                            if (resp.statusCode() >= 200 && resp.statusCode() <= 299) {
                                try {
                                    var plr = GSON.fromJson(resp.body(), PingModels.PingListResponse.class);
                                    // A body without a pings array, or one that parses to null,
                                    // yields an empty list instead of null.
                                    return (plr != null && plr.pings != null) ? plr.pings : Collections.<PingModels.Ping>emptyList();
                                } catch (Exception e) {
                                    return Collections.<PingModels.Ping>emptyList();
                                }
                            }

                            return Collections.<PingModels.Ping>emptyList();
                        })
                        .exceptionally(ex -> Collections.emptyList());
            } catch (Exception e) {
                return CompletableFuture.completedFuture(Collections.emptyList());
            }
        });
    }

    private static String enc(String s) {
        // Form-style encoding with UTF-8, as used for the query parameter above.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
