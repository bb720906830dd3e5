/*
 * Watches incoming game chat for meteor announcements and turns each one into a chat summary, a
 * world marker and a HUD entry. A header line saying a meteor is falling or has landed arms the
 * static pending fields with the shower flag, summoner and ETA. A later line containing
 * coordinates consumes them and emits the result. A summoner name seen shortly before a header is
 * carried into it through a short-lived cache. tick() must run regularly so that a header which
 * never receives coordinates is dropped after five seconds.
 */
package com.galretix.features.mrping;

import com.galretix.ModConfig;
import com.galretix.features.hud.EventsHud;

import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;

import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class MeteorTracker {
    private static final org.slf4j.Logger LOGGER = LoggerFactory.getLogger("mrscript96/Meteor");

    // "meteor will crash in", "meteorite shower will crash in", "meteor is falling"
    private static final Pattern FALLING_PATTERN = Pattern.compile(
            "meteor(?:ite)?(?:\\s+shower)?\\s+will\\s+crash\\s+in|meteor.*is\\s+falling",
            Pattern.CASE_INSENSITIVE);

    // "meteor has crashed", "meteorite shower has crashed", "meteor has crashed at", "meteor has fallen at"
    private static final Pattern LANDING_PATTERN = Pattern.compile(
            "meteor(?:ite)?(?:\\s+shower)?\\s+has\\s+crashed|meteor.*(?:has crashed at|has fallen at|has landed at)",
            Pattern.CASE_INSENSITIVE);

    /**
     * Only the full phrase marks a shower, so a plain "meteor will crash in" header is labelled
     * Meteor.
     */
    private static final Pattern SHOWER_INDICATOR_PATTERN = Pattern.compile(
            "meteorite\\s+shower", Pattern.CASE_INSENSITIVE);

    /**
     * Captures the amount and unit from text such as "in 2 minutes"; parseEtaMs looks only at the
     * first letter of the unit.
     */
    private static final Pattern DURATION_PATTERN = Pattern.compile(
            "in\\s+(\\d+)\\s*(second|sec|minute|min|m|s)s?\\b",
            Pattern.CASE_INSENSITIVE);

    /**
     * Names are 3 to 16 letters, digits or underscores and cannot start with a digit; a match goes
     * into the summoner cache, not into the pending state.
     */
    private static final Pattern SUMMONER_PATTERN = Pattern.compile(
            "\\b([A-Za-z_][A-Za-z0-9_]{2,15})\\s+(?:has\\s+)?summoned\\s+(?:a\\s+|an\\s+)?meteor(?:ite)?\\b",
            Pattern.CASE_INSENSITIVE);

    private static final Pattern SUMMONED_BY_PATTERN = Pattern.compile(
            "\\bsummoned\\s+by\\s+([A-Za-z_][A-Za-z0-9_]{2,15})\\b",
            Pattern.CASE_INSENSITIVE);

    /**
     * register hides lines matching this only after they have been processed, since the tracker
     * posts its own summary with the same coordinates.
     */
    private static final Pattern REDUNDANT_COORD_LINE_PATTERN = Pattern.compile(
            "^\\s*(?:impact\\s+site\\s*:|mine\\s+it\\s+at|mine\\s+the\\s+comets?\\s+at|summoned\\s+by\\s+|go\\s+to\\s+-?\\d)",
            Pattern.CASE_INSENSITIVE);

    /**
     * Tried in order, and the first pattern that both matches and parses wins: "X: 100, Y: 64, Z:
     * -200" hits the first, "100x 64y -200z" the second, and a bare "100, 64, -200" only the
     * third.
     */
    private static final Pattern[] COORD_PATTERNS = {
            Pattern.compile("x\\s*[:=]?\\s*(-?\\d+)\\s*,?\\s*y\\s*[:=]?\\s*(-?\\d+)\\s*,?\\s*z\\s*[:=]?\\s*(-?\\d+)",
                    Pattern.CASE_INSENSITIVE),
            Pattern.compile("(-?\\d+)x\\s*,?\\s*(-?\\d+)y\\s*,?\\s*(-?\\d+)z", Pattern.CASE_INSENSITIVE),
            Pattern.compile("(-?\\d+)\\s*,\\s*(-?\\d+)\\s*,\\s*(-?\\d+)"),
    };

    /**
     * Pending state for one announcement, set when a header arrives and reset together once
     * coordinates are consumed or tick() sees the deadline pass.
     */
    private static boolean pendingCoords = false;
    private static long pendingCoordsUntilMs = 0L;
    private static long pendingHeaderMs = 0L;
    private static boolean pendingIsLanding = false;
    private static boolean pendingIsShower = false;
    private static String pendingSummonerName = null;
    private static long pendingCrashEtaMs = 0L;

    private static String cachedSummonerName = null;
    private static long cachedSummonerAtMs = 0L;
    private static final long SUMMONER_CACHE_TTL_MS = 5_000L;

    /**
     * Keyed by the "x,y,z" strings built in handleMeteorMessage; other classes read both maps
     * through the getters, and only clearAll empties them.
     */
    private static final ConcurrentHashMap<String, Long> meteorStartTimesMs = new ConcurrentHashMap<>();

    private static final ConcurrentHashMap<String, Long> meteorCrashTimesMs = new ConcurrentHashMap<>();

    public static Long getMeteorStartMs(String key) {
        return meteorStartTimesMs.get(key);
    }

    public static Long getMeteorCrashMs(String key) {
        return meteorCrashTimesMs.get(key);
    }

    public static void clearAll() {
        meteorStartTimesMs.clear();
        meteorCrashTimesMs.clear();
    }

    public static void register() {
        // Returning false suppresses the message; every other path returns true, so non-meteor
        // chat is left untouched, and overlay messages are skipped without being parsed.
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            if (!ModConfig.isModActive()) return true;
            if (overlay) return true;
            String text = message.getString();
            if (text == null || text.isEmpty()) return true;
            String stripped = text.replaceAll("§[0-9a-fk-or]", "").trim();
            handleMeteorMessage(stripped);
            return !REDUNDANT_COORD_LINE_PATTERN.matcher(stripped).find();
        });

        LOGGER.info("MeteorTracker registered");
    }

    public static void tick() {
        // handleMeteorMessage never checks the deadline itself, so without this call a header with
        // no coordinate line would stay armed until any later chat line with a number triple
        // matched.
        if (pendingCoords && System.currentTimeMillis() > pendingCoordsUntilMs) {
            pendingCoords     = false;
            pendingHeaderMs   = 0L;
            pendingIsLanding  = false;
            pendingIsShower   = false;
            pendingSummonerName = null;
            pendingCrashEtaMs   = 0L;
        }
    }

    private static void handleMeteorMessage(String text) {
        long now = System.currentTimeMillis();

        Matcher summonerMatcher = SUMMONER_PATTERN.matcher(text);
        if (summonerMatcher.find()) {
            cachedSummonerName = summonerMatcher.group(1);
            cachedSummonerAtMs = now;
        }

        // A "summoned by" line fills the summoner only when a header is already pending and has no
        // name, so it never overrides a name taken from the cache.
        Matcher summonedByMatcher = SUMMONED_BY_PATTERN.matcher(text);
        if (summonedByMatcher.find()) {
            String name = summonedByMatcher.group(1);
            if (pendingCoords && (pendingSummonerName == null || pendingSummonerName.isEmpty()))
                pendingSummonerName = name;
        }

        // A header returns before coordinate parsing, so coordinates on the header line itself are
        // not used, and a newer header replaces one that is still pending.
        if (FALLING_PATTERN.matcher(text).find()) {
            pendingCoords = true;
            pendingIsLanding = false;
            pendingIsShower = SHOWER_INDICATOR_PATTERN.matcher(text).find();
            pendingSummonerName = consumeCachedSummoner(now);
            pendingCoordsUntilMs = now + 5000L;
            pendingHeaderMs = now;
            pendingCrashEtaMs = parseEtaMs(text, now);
            return;
        }

        if (LANDING_PATTERN.matcher(text).find()) {
            pendingCoords = true;
            pendingIsLanding = true;
            pendingIsShower = SHOWER_INDICATOR_PATTERN.matcher(text).find();
            pendingSummonerName = consumeCachedSummoner(now);
            pendingCoordsUntilMs = now + 5000L;
            pendingHeaderMs = now;
            pendingCrashEtaMs = 0L;
            return;
        }

        // Parse coordinates for waypoint
        if (!pendingCoords) return;

        // A number too large for int throws NumberFormatException, which moves on to the next
        // pattern instead of aborting.
        int x = 0, y = 0, z = 0;
        boolean matched = false;
        for (Pattern pattern : COORD_PATTERNS) {
            Matcher matcher = pattern.matcher(text);
            if (matcher.find()) {
                try {
                    x = Integer.parseInt(matcher.group(1));
                    y = Integer.parseInt(matcher.group(2));
                    z = Integer.parseInt(matcher.group(3));
                    matched = true;
                    break;
                } catch (NumberFormatException ignored) {}
            }
        }

        if (!matched) return;

        pendingCoords = false;

        // Start timer from when header message was received
        long headerMs = pendingHeaderMs > 0 ? pendingHeaderMs : now;
        pendingHeaderMs = 0L;

        boolean isLanding = pendingIsLanding;
        pendingIsLanding = false;

        boolean isShower = pendingIsShower;
        String summoner = pendingSummonerName;
        pendingIsShower = false;
        pendingSummonerName = null;

        String meteorKey = x + "," + y + "," + z;

        // computeIfAbsent keeps the first sighting, so a repeated announcement for the same
        // coordinates does not restart its timer, while crash times below are overwritten.
        meteorStartTimesMs.computeIfAbsent(meteorKey, k -> headerMs);

        long etaMs = pendingCrashEtaMs;
        pendingCrashEtaMs = 0L;

        MineLocations.NearestResult nearest = MineLocations.getNearestMine(x, z);
        String nearestInfo = nearest != null ? "§r near §e" + nearest.mine.name : "";
        String summonerInfo = (summoner != null && !summoner.isEmpty()) ? " §fby " + summoner : "";
        String label = isShower ? "Meteorite Shower" : "Meteor";

        net.minecraft.class_310 client = net.minecraft.class_310.method_1551();
        String msg;
        if (isLanding) {
            msg = "§6[" + label + "]§r §c§lCRASHED§r at §a" + x + " " + y + " " + z
                    + "§r" + nearestInfo + summonerInfo;
        } else if (etaMs > 0) {
            // etaMs was fixed when the header arrived, so any delay before the coordinates is
            // subtracted: a "2 minutes" header answered 1.5 s later gives (120000 - 1500) / 1000 =
            // 118, shown as "1m 58s".
            long secsUntil = Math.max(0, (etaMs - now) / 1000);
            msg = "§6[" + label + "]§r in §e" + formatTime(secsUntil)
                    + "§r at §a" + x + " " + y + " " + z
                    + "§r" + nearestInfo + summonerInfo;
        } else {
            msg = "§6[" + label + "]§r §eSoon§r at §a" + x + " " + y + " " + z
                    + "§r" + nearestInfo + summonerInfo;
        }

        if (client.field_1724 != null) {
            client.field_1724.method_7353(net.minecraft.class_2561.method_43470(msg), false);
        }

        String markerId = isShower ? "meteorite_shower" : "meteor";
        // Landed markers last 30 s and falling ones 300 s, both in the overworld dimension.
        if (isLanding) {
            meteorCrashTimesMs.put(meteorKey, headerMs);

            PingRenderer.addLocalMarker(markerId, label, x, y, z, "minecraft:overworld", 30_000L);

            EventsHud.markMeteorCrashed(x, y, z, isShower, summoner);
        } else {
            PingRenderer.addLocalMarker(markerId, label, x, y, z, "minecraft:overworld", 300_000L);

            EventsHud.addMeteorWithEta(x, y, z, etaMs, isShower, summoner);
        }

        LOGGER.info("{} {} at {},{},{} near {} (eta={}s, summoner={})",
                label, isLanding ? "CRASHED" : "falling", x, y, z,
                nearest != null ? nearest.mine.name : "unknown",
                etaMs > 0 ? (etaMs - now) / 1000 : -1,
                summoner != null ? summoner : "natural");
    }

    /**
     * Returns the cached name at most once, and only within five seconds: "Bob summoned a meteor"
     * at t followed by a header at t+3000 yields Bob, while a header at t+6000 yields null and
     * clears the cache.
     */
    private static String consumeCachedSummoner(long now) {
        if (cachedSummonerName == null) return null;
        if (now - cachedSummonerAtMs > SUMMONER_CACHE_TTL_MS) {
            cachedSummonerName = null;
            return null;
        }
        String name = cachedSummonerName;
        cachedSummonerName = null;
        return name;
    }

    /**
     * Returns an absolute epoch time rather than a duration, or 0 when no duration matches; "in 30
     * sec" gives now + 30000, and callers treat 0 as unknown and show Soon.
     */
    private static long parseEtaMs(String text, long now) {
        Matcher durationMatcher = DURATION_PATTERN.matcher(text);
        if (!durationMatcher.find()) return 0L;
        try {
            long amount = Long.parseLong(durationMatcher.group(1));
            String unit = durationMatcher.group(2).toLowerCase();
            long multiplierMs = switch (unit.charAt(0)) {
                case 's' -> 1_000L;
                case 'm' -> 60_000L;
                default  -> 0L;
            };
            return multiplierMs > 0 ? now + amount * multiplierMs : 0L;
        } catch (NumberFormatException ignored) {}
        return 0L;
    }

    /**
     * Above an hour it shows hours and minutes and drops the seconds; above a minute it shows
     * minutes and seconds: 3725 gives "1h 2m" and 45 gives "45s".
     */
    private static String formatTime(long seconds) {
        if (seconds < 0) return "N/A";
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) return hours + "h " + minutes + "m";
        if (minutes > 0) return minutes + "m " + secs + "s";
        return secs + "s";
    }
}
