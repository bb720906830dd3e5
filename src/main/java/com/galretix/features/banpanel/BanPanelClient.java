/*
 * Polls a ban-list web API on one daemon scheduler thread once init() has run, and turns unseen
 * entries into toasts. Each poll parses the response's entries array with Gson and publishes it as
 * the list getSnapshot() returns. The first non-empty result only records the entries' keys. Later
 * polls check keys against that bounded set, mark new entries as seen, and hand them to
 * BanPanelToast inside an mc.execute task when shouldShow allows their type.
 */
package com.galretix.features.banpanel;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galretix.ModConfig;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BanPanel client background poller. Hits
 * {@code https://www.cosmicprisons.com/api/bans?pageSize=20} (or the address in the
 * {@code galretix.banpanel.url} system property) every
 * {@link #POLL_INTERVAL_SECONDS} seconds and pushes any new entries that the
 * enabled type filters allow through to {@link BanPanelToast#enqueue(BanEntry)}.
 *
 * <p>The first fetch primes the seen-set so we don't replay history.
 */
@Environment(EnvType.CLIENT)
public final class BanPanelClient {

    private static final Logger LOGGER = LoggerFactory.getLogger("mrscript96/BanPanel");

    /**
     * This is read once when the class loads, so the system property must be set before then.
     */
    private static final String API_URL = System.getProperty("galretix.banpanel.url",
            "https://www.cosmicprisons.com/api/bans?pageSize=20");
    private static final Gson GSON = new Gson();

    private static final long POLL_INTERVAL_SECONDS = 30L;
    private static final long INITIAL_DELAY_SECONDS = 5L;

    private static HttpClient httpClient;
    private static ScheduledExecutorService scheduler;
    private static volatile boolean initialized = false;

    /** Bounded set of entry identifiers we've already announced. */
    private static final int SHOWN_KEYS_CAP = 200;
    /**
     * Insertion order lets addShownKey drop the oldest key first. The set also serves as the lock
     * for compound updates.
     */
    private static final Set<String> shownKeys = Collections.synchronizedSet(new LinkedHashSet<>());

    /** Toggled off after the first non-empty fetch so we don't replay history. */
    private static volatile boolean firstFetch = true;

    /** Latest fetched entries. */
    private static volatile List<BanEntry> latestSnapshot = Collections.emptyList();

    private BanPanelClient() {}

    /** Idempotent — later calls do nothing. */
    public static synchronized void init() {
        if (initialized) return;
        httpClient = HttpClient.newBuilder()
                .connectTimeout(Duration.ofSeconds(10))
                .build();
        // A daemon thread does not keep the JVM alive at exit. With a single thread, scheduled and
        // requested polls never overlap.
        scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "galretix-banpanel-poller");
            t.setDaemon(true);
            return t;
        });
        // With a fixed delay, each poll starts 30 seconds after the previous one finishes; the
        // first starts 5 seconds after init.
        scheduler.scheduleWithFixedDelay(
                BanPanelClient::pollIfEnabled,
                INITIAL_DELAY_SECONDS,
                POLL_INTERVAL_SECONDS,
                TimeUnit.SECONDS);
        initialized = true;
        LOGGER.info("BanPanelClient initialized — polling every {}s", POLL_INTERVAL_SECONDS);
    }

    /** Force an immediate fetch. */
    public static void requestRefresh() {
        if (!initialized || scheduler == null) return;
        scheduler.execute(BanPanelClient::pollIfEnabled);
    }

    private static void pollIfEnabled() {
        if (!ModConfig.banPanelEnabled) return;
        // The broad catch below matters, because an exception escaping a scheduleWithFixedDelay
        // task would cancel all later polls.
        try {
            HttpRequest req = HttpRequest.newBuilder(URI.create(API_URL))
                    .timeout(Duration.ofSeconds(15))
                    .header("User-Agent", "GalreTix-Mod/1.0 (+banpanel)")
                    .header("Accept", "application/json")
                    .GET()
                    .build();
            HttpResponse<String> resp = httpClient.send(req, HttpResponse.BodyHandlers.ofString());
            if (resp.statusCode() != 200) {
                LOGGER.debug("Ban API returned {}", resp.statusCode());
                return;
            }
            // getAsJsonObject throws if the body is not a JSON object, and the outer catch logs
            // that at debug level.
            JsonObject root = JsonParser.parseString(resp.body()).getAsJsonObject();
            if (root == null || !root.has("entries")) return;
            JsonArray arr = root.getAsJsonArray("entries");
            List<BanEntry> entries = new ArrayList<>(arr.size());
            for (JsonElement el : arr) {
                // Each element is converted on its own, so one malformed entry is skipped without
                // losing the rest.
                try {
                    BanEntry be = GSON.fromJson(el, BanEntry.class);
                    if (be != null) entries.add(be);
                } catch (Exception ignored) {
                    // skip malformed entries
                }
            }
            handleEntries(entries);
        } catch (Exception e) {
            LOGGER.debug("Ban API poll failed: {}", e.toString());
        }
    }

    private static void handleEntries(List<BanEntry> entries) {
        // The snapshot is replaced even by an empty list, but an empty list neither clears
        // firstFetch nor announces anything.
        latestSnapshot = List.copyOf(entries);
        if (entries.isEmpty()) return;

        if (firstFetch) {
            // Seed with the current entries so only later ones are announced
            for (BanEntry be : entries) {
                String key = entryKey(be);
                if (key != null) addShownKey(key);
            }
            firstFetch = false;
            return;
        }

        List<BanEntry> fresh = new ArrayList<>();
        for (BanEntry be : entries) {
            String key = entryKey(be);
            if (key == null) continue;
            if (shownKeys.contains(key)) continue;
            fresh.add(be);
        }
        if (fresh.isEmpty()) return;
        // Keys are recorded before dispatch and regardless of shouldShow. An entry filtered out
        // now is therefore never shown later, even if its type filter is switched on.
        for (BanEntry be : fresh) {
            String key = entryKey(be);
            if (key != null) addShownKey(key);
        }
        // Enqueue in reverse API order
        Collections.reverse(fresh);
        class_310 mc = class_310.method_1551();
        if (mc == null) return;
        mc.execute(() -> {
            for (BanEntry be : fresh) {
                if (shouldShow(be)) BanPanelToast.enqueue(be);
            }
        });
    }

    /**
     * Prefers id and falls back to username and issuedAt joined by a bar, so username abc with
     * issuedAt X gives "abc|X". Returns null when neither is available, and such entries are never
     * announced after the first fetch.
     */
    static String entryKey(BanEntry be) {
        if (be == null) return null;
        if (be.id != null && !be.id.isEmpty()) return be.id;
        if (be.username != null && be.issuedAt != null) return be.username + "|" + be.issuedAt;
        return null;
    }

    private static void addShownKey(String key) {
        synchronized (shownKeys) {
            shownKeys.add(key);
            // Eviction removes from the front, which holds the oldest key. Once evicted, a key
            // seen again would be announced as new.
            while (shownKeys.size() > SHOWN_KEYS_CAP) {
                Iterator<String> it = shownKeys.iterator();
                it.next();
                it.remove();
            }
        }
    }

    public static boolean shouldShow(BanEntry be) {
        if (be == null || be.type == null) return false;
        String t = be.type.toLowerCase();
        // Order matters: "temporary mute" and "temporary ban" contain "mute" and "ban", so they
        // are tested first. "Temporary Ban" becomes "temporary ban" and reads banPanelShowTempBan.
        // A null type hides the entry, while an unknown type shows it.
        if (t.contains("warning")) return ModConfig.banPanelShowWarning;
        if (t.contains("temporary mute")) return ModConfig.banPanelShowTempMute;
        if (t.contains("mute")) return ModConfig.banPanelShowMute;
        if (t.contains("temporary ban")) return ModConfig.banPanelShowTempBan;
        if (t.contains("ban")) return ModConfig.banPanelShowBan;
        return true;
    }

    /** Returns the latest API snapshot. */
    public static List<BanEntry> getSnapshot() {
        // The list comes from List.copyOf, so callers cannot modify it.
        return latestSnapshot;
    }
}
