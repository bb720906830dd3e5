/*
 * Listens to non-overlay game chat, strips § formatting codes, and passes each message to the
 * resource-pack observer, a rate-limited queue alert and a parser. The parser tracks round number,
 * mode, end time and the transmutation flag, and turns treasure reveal and found messages into
 * "prisonbreak:x,y,z" markers in PingRenderer. Separately, tick() walks a cube of positions around
 * a fixed origin in slices, looking for an isolated treasure block that it must see on two passes
 * before it places an early marker. The marker sets, finderCounts and fastCandidates are shared by
 * both paths. Any active marker halts scanning, and a new round clears everything.
 */
package com.galretix.features.mrping;

import com.galretix.ConfigScreen;
import com.galretix.ModConfig;
import com.galretix.ModProfiler;
import com.galretix.features.prisonbreakpack.PrisonBreakResourcePackManager;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3417;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks PrisonBreak chat for round info and treasure reveals, places treasure
 * waypoints through the shared ping system, and scans nearby blocks for an
 * early treasure note block.
 *
 * Sets used:
 *   activeMarkerIds – keyed as "prisonbreak:x,y,z" in PingRenderer
 *   finderCounts    – keyed by "x,y,z"; incremented on each "TREASURE FOUND!" message
 */
@Environment(EnvType.CLIENT)
public class PrisonBreakTracker {

    private static final Logger LOGGER = LoggerFactory.getLogger("mrscript96/PrisonBreak");

    /**
     * Number of found messages at which onTreasureFound removes the marker; also printed as the
     * denominator in chat.
     */
    private static final int  MAX_FINDERS         = 10;
    /**
     * 30 × 60 × 1000 = 1,800,000 ms, passed as the lifetime for both revealed and fast markers.
     */
    private static final long TREASURE_MARKER_MAX_LIFETIME_MS = 30L * 60L * 1000L;

    /**
     * Pause after a pass finishes or finds a hit before the next pass may start.
     */
    private static final long FAST_SCAN_INTERVAL_MS = 1000L;
    /**
     * The full cube is 129 × 161 × 129 = 2,679,201 positions, so one pass at this budget takes
     * about 90 tick calls.
     */
    private static final int FAST_SCAN_BLOCKS_PER_TICK = 30_000;

    private static final int FAST_SCAN_RADIUS_XZ = 64;
    private static final int FAST_SCAN_RADIUS_Y = 80;
    /**
     * advanceFastScanCursor clamps this with Math.max(1, …), so a zero or negative value cannot
     * stall the cursor.
     */
    private static final int FAST_SCAN_STEP = 1;

    /**
     * Absolute Y floor for fast hits; currentFastMinY picks this one or the Godmode one from
     * currentRoundGodmode.
     */
    private static final int FAST_VANILLA_MIN_Y = 80;
    private static final int FAST_GODMODE_MIN_Y = 30;

    /**
     * A new candidate starts at 1 hit, so the second sighting within the TTL reaches 2 and
     * confirms.
     */
    private static final int FAST_CONFIRMATION_HITS = 2;
    /**
     * Half-extents of the 11 × 7 × 11 box that hasNearbyNoteBlock searches.
     */
    private static final int FAST_NEARBY_NOTE_BLOCK_RADIUS_XZ = 5;
    private static final int FAST_NEARBY_NOTE_BLOCK_RADIUS_Y = 3;
    /**
     * Maximum gap between sightings; older candidates are pruned or restarted.
     */
    private static final long FAST_CANDIDATE_TTL_MS = 10_000L;
    /**
     * Cached by loadedBlockEntities. The resolved flag becomes true only when a field was found,
     * so a failed lookup is retried on every call.
     */
    private static Field blockEntityIterableField = null;
    private static boolean blockEntityIterableFieldResolved = false;

    // ── Round-number patterns ─────────────────────────────────────────────────

    private static final Pattern ROUND_PATTERN = Pattern.compile(
            "PRISON\\s+BREAK:\\s*(Vanilla|Godmode)\\s*-\\s*Round\\s+(\\d+)\\s*/\\s*(\\d+)",
            Pattern.CASE_INSENSITIVE
    );
    /**
     * For example, "PRISON BREAK - Round 2/5 - 45 seconds remaining" sets round 2 of 5, ending 45
     * s from now.
     */
    private static final Pattern ROUND_REMAINING_PATTERN = Pattern.compile(
            "PRISON\\s+BREAK\\s*-\\s*Round\\s+(\\d+)\\s*/\\s*(\\d+)\\s*-\\s*(\\d+)\\s+seconds?\\s+remaining",
            Pattern.CASE_INSENSITIVE
    );
    /**
     * This form carries no maximum, so maxRoundNumber keeps its earlier value.
     */
    private static final Pattern ROUND_ENDING_PATTERN = Pattern.compile(
            "PRISON\\s+BREAK\\s*-\\s*Round\\s+(\\d+)\\s+ending\\s+in\\s+(\\d+)\\s+seconds?",
            Pattern.CASE_INSENSITIVE
    );

    /**
     * Volatile so the public getters see the latest values written by the chat handler.
     */
    private static volatile int  currentRoundNumber = 0;
    private static volatile int  maxRoundNumber     = 0;
    /**
     * Zero means unknown. A round announcement resets it to 0 until a countdown message arrives.
     */
    private static volatile long roundEndsAtMs      = 0;

    /**
     * Returns -1 while unknown. Integer division truncates, so 1,500 ms left gives 1. Once the end
     * time has passed, the value keeps falling below zero.
     */
    public static long getRoundEndsInSeconds() {
        if (roundEndsAtMs <= 0) return -1;
        return (roundEndsAtMs - System.currentTimeMillis()) / 1000L;
    }

    /**
     * Always false until a round or remaining message has set a positive maximum.
     */
    public static boolean isLastRound() {
        return maxRoundNumber > 0 && currentRoundNumber >= maxRoundNumber;
    }

    /**
     * The trailing \b rejects "Transmutations", because the following "s" is a word character.
     */
    private static final Pattern TRANSMUTATION_BONUS_PATTERN =
            Pattern.compile("BONUS!\\s*Transmutation\\b", Pattern.CASE_INSENSITIVE);

    /**
     * Set on a matching bonus message and cleared only when the round key changes.
     */
    private static volatile boolean transmutationObtainedThisRound = false;

    public static boolean isTransmutationObtainedThisRound() {
        return transmutationObtainedThisRound;
    }

    /**
     * "Treasure Chest! Revealed: 18636x, 246y, -34899z"
     * Commas in thousands are stripped before parsing.
     */
    private static final Pattern REVEAL_PATTERN = Pattern.compile(
            "Treasure Chest!\\s+Revealed:\\s*(-?[\\d,]+)x[,\\s]+(-?[\\d,]+)y[,\\s]+(-?[\\d,]+)z",
            Pattern.CASE_INSENSITIVE
    );

    /**
     * Two alternatives: a "queue opening in N min" announcement, or a "QUEUE UP … pb" line where
     * pb is a whole word.
     */
    private static final Pattern QUEUE_NOTIFICATION_PATTERN = Pattern.compile(
        "PRISON\\s*BREAK[^\\n]*?queue\\s+opening\\s+in\\s+\\d+\\s*(?:m|min|minute|minutes)\\b|QUEUE\\s+UP[^\\n]*?\\bpb\\b",
        Pattern.CASE_INSENSITIVE
    );

    /**
     * lastQueueNotificationMs starts at 0, so the first matching message always passes the
     * cooldown.
     */
    private static final long QUEUE_NOTIFICATION_COOLDOWN_MS = 30_000L;
    private static long lastQueueNotificationMs = 0L;

    /**
     * "TREASURE FOUND! PlayerName has found the treasure chest! (18636x, 246y, -34899z)"
     * Appears when a player collects the treasure.
     */
    private static final Pattern FOUND_PATTERN = Pattern.compile(
            "TREASURE FOUND!.*?\\((-?[\\d,]+)x[,\\s]+(-?[\\d,]+)y[,\\s]+(-?[\\d,]+)z\\)",
            Pattern.CASE_INSENSITIVE
    );

    // ── State ────────────────────────────────────────────────────────────────

    /** key="x,y,z"  value=number of "TREASURE FOUND!" messages seen so far */
    private static final ConcurrentHashMap<String, Integer> finderCounts   = new ConcurrentHashMap<>();
    /** PingRenderer keys for every waypoint we placed ("prisonbreak:x,y,z") */
    private static final Set<String>                        activeMarkerIds = ConcurrentHashMap.newKeySet();
    /** Keys from activeMarkerIds that were created by early note-block detection. */
    private static final Set<String>                        fastMarkerIds = ConcurrentHashMap.newKeySet();
    /**
     * Keyed by fastCandidateKey as "dim:x,y,z"; holds sightings not yet confirmed.
     */
    private static final ConcurrentHashMap<String, FastCandidate> fastCandidates = new ConcurrentHashMap<>();

    /** "<mode>:<current>/<max>" — a change resets state for the new round. */
    private static String lastRoundKey = "";
    /**
     * Set from the mode group of ROUND_PATTERN; selects the Y floor for fast detection.
     */
    private static boolean currentRoundGodmode = false;
    /**
     * Earliest time a new scan pass may start; 0 lets the first pass begin at once.
     */
    private static long nextFastScanMs = 0L;
    private static boolean fastScanActive = false;
    /**
     * Scan cursor: offsets relative to fastScanOrigin, with Z advancing fastest, then X, then Y,
     * each starting at its negative radius.
     */
    private static class_2338 fastScanOrigin = class_2338.field_10980;
    private static String fastScanDim = "";
    private static int fastScanX = -FAST_SCAN_RADIUS_XZ;
    private static int fastScanY = -FAST_SCAN_RADIUS_Y;
    private static int fastScanZ = -FAST_SCAN_RADIUS_XZ;

    /** Spammy satchel messages: "(!) + 1,000 satchel points" */
    private static final Pattern SATCHEL_POINTS_SPAM =
            Pattern.compile("^\\(!\\)\\s*\\+\\s*[\\d,]+\\s*satchel points\\b", Pattern.CASE_INSENSITIVE);

    /**
     * Returns true if an incoming message should be hidden, gated on
     * "prisonBreakIgnoreSpam".
     *
     * Hidden categories:
     *   - "(!) + N satchel points" popups
     *   - all other "(!) Bonus!" popups, EXCEPT a small whitelist (transmutation /
     *     enchants / pickaxe upgrades / skins) since those are useful info
     */
    public static boolean shouldHideBonus(class_2561 message) {
        // Returns false for null input or when the option is off, so nothing is hidden by default.
        if (!ModConfig.prisonBreakIgnoreSpam || message == null) return false;
        String raw = message.getString();
        // Strips § formatting codes and lowercases with Locale.ROOT, so every check below is
        // case-insensitive.
        String low = raw.replaceAll("§[0-9a-fk-or]", "").trim().toLowerCase(Locale.ROOT);

        // The pattern is anchored with ^, so only messages that begin with "(!)" and a point count
        // are hidden.
        if (SATCHEL_POINTS_SPAM.matcher(low).find()) return true; // hide generic satchel points number

        // Anything not starting with the bonus prefix is left visible.
        if (!low.startsWith("(!) bonus!")) return false;

        // Don't hide keepers: these bonuses are actionable / informational
        boolean keep = low.contains("transmutation")
                    || low.contains("enchant")
                    || low.contains("pickaxe upgrade")
                    || low.contains("pickaxe skin")
                    || low.contains("skin");
        // The plain "skin" test already covers "pickaxe skin", so any bonus mentioning a skin is
        // kept.
        return !keep;
    }

    // ── Initialisation ───────────────────────────────────────────────────────

    public static void register() {
        // The handler always returns true, so this listener never blocks a message. Hiding is
        // decided separately by shouldHideBonus.
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            // Overlay messages are ignored and passed through.
            if (overlay) return true;
            String text = message.getString();
            if (text == null || text.isEmpty()) return true;
            // The same cleaned text goes to the pack observer first, then the queue alert, then
            // round and treasure parsing.
            String clean = text.replaceAll("§[0-9a-fk-or]", "").trim();
            PrisonBreakResourcePackManager.observeChat(clean);
            handleQueueNotification(clean);
            handleMessage(clean);
            return true;
        });
        LOGGER.info("PrisonBreakTracker registered");
    }

    private static void handleQueueNotification(String text) {
        // Needs the mod active and both the feature and notification options on.
        if (!ModConfig.isModActive() || !ModConfig.prisonBreakEnabled || !ModConfig.prisonBreakNotificationEnabled)
            return;
        if (!QUEUE_NOTIFICATION_PATTERN.matcher(text).find()) return;

        long now = System.currentTimeMillis();
        // Matches at 0 s and 20 s produce one alert; a third at 31 s plays again, because the
        // cooldown is 30,000 ms.
        if (now - lastQueueNotificationMs < QUEUE_NOTIFICATION_COOLDOWN_MS) return;
        lastQueueNotificationMs = now;

        class_310 mc = class_310.method_1551();
        // With no mc.field_1724 the cooldown is still consumed, so that message cannot alert
        // later.
        if (mc.field_1724 == null) return;
        // Exceptions from the call are swallowed so chat processing continues.
        try {
            mc.field_1724.method_5783(
                ConfigScreen.getPrisonBreakNotificationSoundEvent(),
                1.0f, 1.0f);
        } catch (Exception ignored) {
        }
    }

    private static boolean isEnabled() {
        return ModConfig.isModActive() && ModConfig.prisonBreakEnabled;
    }

    /**
     * Fast treasure detector that scans the loaded blocks around the player for
     * an isolated note block surrounded by air. A hit has to be seen twice
     * before a waypoint is shown so one-off artifacts do not create accidental pings.
     */
    public static void tick() {
        // Turning the feature off clears candidates and every marker, revealed ones included.
        if (!isEnabled()) {
            fastScanActive = false;
            clearFastCandidates();
            if (!activeMarkerIds.isEmpty()) clearTreasureWaypoints("feature disabled");
            return;
        }

        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;

        String dim = PingUtil.currentDimensionId(mc);
        // Case-insensitive substring test; a null dimension counts as outside.
        boolean inPrisonBreak = dim != null && dim.toLowerCase().contains("prisonbreak");

        long blockScanStartedAt = ModProfiler.begin();
        ModProfiler.end("tick.prisonbreak.blocks", blockScanStartedAt);

        boolean fastCanRun = ModConfig.prisonBreakTreasureEnabled && inPrisonBreak;
        if (!fastCanRun) {
            fastScanActive = false;
            clearFastCandidates();
            // Only fast markers are removed here. Markers from reveal messages survive leaving the
            // dimension or turning the treasure option off.
            clearFastTreasureWaypoints("fast disabled");
            return;
        }

        long now = System.currentTimeMillis();
        // Any marker, revealed or fast, stops scanning, so at most one fast marker is ever placed
        // while one exists.
        if (hasActiveTreasureMarker()) {
            fastScanActive = false;
            clearFastCandidates();
            return;
        }

        // A pass in progress resumes from its cursor; a new pass starts only after nextFastScanMs.
        if (!fastScanActive) {
            if (now < nextFastScanMs) return;
            startFastScan(mc, dim);
        }

        long fastScanStartedAt = ModProfiler.begin();
        // The finally block ends the profiler span even if the scan throws.
        try {
            runFastScanSlice(mc);
        } finally {
            ModProfiler.end("tick.prisonbreak.fast_scan", fastScanStartedAt);
        }
    }

    /**
     * The origin is captured once per pass, so movement during the roughly 90 ticks of a pass does
     * not shift the cube.
     */
    private static void startFastScan(class_310 mc, String dim) {
        fastScanActive = true;
        fastScanOrigin = mc.field_1724.method_24515();
        fastScanDim = dim;
        fastScanX = -FAST_SCAN_RADIUS_XZ;
        fastScanY = -FAST_SCAN_RADIUS_Y;
        fastScanZ = -FAST_SCAN_RADIUS_XZ;
        // Drops candidates older than the TTL so stale sightings cannot confirm in this pass.
        pruneFastCandidates(System.currentTimeMillis());
    }

    private static void runFastScanSlice(class_310 mc) {
        int minY = currentFastMinY();
        int checked = 0;
        // Stops after the budget or when the cursor has finished the cube and cleared
        // fastScanActive.
        while (fastScanActive && checked++ < FAST_SCAN_BLOCKS_PER_TICK) {
            class_2338 pos = fastScanOrigin.method_10069(fastScanX, fastScanY, fastScanZ);
            // The cheap Y test runs first. confirmFastCandidate runs last, so candidates are
            // recorded only for blocks that already passed validation.
            if (pos.method_10264() >= minY
                    && isValidTreasureBlock(mc, pos)
                    && confirmFastCandidate(pos, fastScanDim)) {
                onTreasureFastFound(pos.method_10263(), pos.method_10264(), pos.method_10260(), fastScanDim);
                fastScanActive = false;
                clearFastCandidates();
                // After a hit the next pass waits the interval; tick also stops scanning while the
                // new marker exists.
                nextFastScanMs = System.currentTimeMillis() + FAST_SCAN_INTERVAL_MS;
                return;
            }
            advanceFastScanCursor();
        }
    }

    /**
     * For example, Z at 64 becomes 65, which is past the radius, so Z wraps to -64 and X advances.
     * The same carry happens from X to Y.
     */
    private static void advanceFastScanCursor() {
        fastScanZ += Math.max(1, FAST_SCAN_STEP);
        if (fastScanZ <= FAST_SCAN_RADIUS_XZ) return;
        fastScanZ = -FAST_SCAN_RADIUS_XZ;
        fastScanX += Math.max(1, FAST_SCAN_STEP);
        if (fastScanX <= FAST_SCAN_RADIUS_XZ) return;
        fastScanX = -FAST_SCAN_RADIUS_XZ;
        fastScanY += Math.max(1, FAST_SCAN_STEP);
        // Past the top Y layer the pass ends and the next one is scheduled.
        if (fastScanY <= FAST_SCAN_RADIUS_Y) return;
        fastScanActive = false;
        nextFastScanMs = System.currentTimeMillis() + FAST_SCAN_INTERVAL_MS;
    }

    private static boolean isSingleplayerTesting(class_310 mc) {
        return mc.method_1496();
    }

    private static boolean isTreasureBlock(class_2680 state) {
        return state != null && state.method_27852(class_2246.field_10179);
    }

    /**
     * Unloaded positions fail. All 26 neighbours must be loaded and satisfy method_26215, and no
     * other treasure block may lie within the wider box.
     */
    private static boolean isValidTreasureBlock(class_310 mc, class_2338 pos) {
        if (mc.field_1687 == null || pos == null || !mc.field_1687.method_22340(pos)) return false;
        if (!isTreasureBlock(mc.field_1687.method_8320(pos))) return false;

        // A treasure block has nothing but loaded air in its 3x3x3 surroundings.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx == 0 && dy == 0 && dz == 0) continue;
                    class_2338 around = pos.method_10069(dx, dy, dz);
                    if (!mc.field_1687.method_22340(around) || !mc.field_1687.method_8320(around).method_26215()) {
                        return false;
                    }
                }
            }
        }
        // Clusters of treasure blocks are rejected, so only a lone block qualifies.
        return !hasNearbyNoteBlock(mc, pos);
    }

    /**
     * Checks up to 11 × 7 × 11 − 1 = 846 positions and returns on the first loaded treasure block.
     */
    private static boolean hasNearbyNoteBlock(class_310 mc, class_2338 pos) {
        for (int dx = -FAST_NEARBY_NOTE_BLOCK_RADIUS_XZ; dx <= FAST_NEARBY_NOTE_BLOCK_RADIUS_XZ; dx++) {
            for (int dy = -FAST_NEARBY_NOTE_BLOCK_RADIUS_Y; dy <= FAST_NEARBY_NOTE_BLOCK_RADIUS_Y; dy++) {
                for (int dz = -FAST_NEARBY_NOTE_BLOCK_RADIUS_XZ; dz <= FAST_NEARBY_NOTE_BLOCK_RADIUS_XZ; dz++) {
                    if (dx == 0 && dy == 0 && dz == 0) continue;
                    class_2338 nearby = pos.method_10069(dx, dy, dz);
                    if (mc.field_1687.method_22340(nearby) && isTreasureBlock(mc.field_1687.method_8320(nearby))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Trace: a first sighting at t = 0 stores hits = 1 and returns false; the next pass, about 4.5
     * s later, raises hits to 2 and returns true.
     */
    private static boolean confirmFastCandidate(class_2338 pos, String dim) {
        long now = System.currentTimeMillis();
        pruneFastCandidates(now);
        String key = fastCandidateKey(pos, dim);
        FastCandidate candidate = fastCandidates.get(key);
        // A missing entry or a gap over 10 s restarts the count at 1 instead of confirming.
        if (candidate == null || now - candidate.lastSeenMs > FAST_CANDIDATE_TTL_MS) {
            fastCandidates.put(key, new FastCandidate(now));
            return false;
        }

        candidate.hits++;
        candidate.lastSeenMs = now;
        return candidate.hits >= FAST_CONFIRMATION_HITS;
    }

    /**
     * removeIf on the map's entry set removes entries directly from the concurrent map.
     */
    private static void pruneFastCandidates(long now) {
        fastCandidates.entrySet().removeIf(entry -> now - entry.getValue().lastSeenMs > FAST_CANDIDATE_TTL_MS);
    }

    private static void clearFastCandidates() {
        fastCandidates.clear();
    }

    /**
     * Including the dimension keeps equal coordinates in different dimensions apart.
     */
    private static String fastCandidateKey(class_2338 pos, String dim) {
        return dim + ":" + pos.method_10263() + "," + pos.method_10264() + "," + pos.method_10260();
    }

    private static boolean scanLoadedBlockEntities(class_310 mc, String dim) {
        Iterable<class_2586> blockEntities = loadedBlockEntities(mc.field_1687);
        if (blockEntities == null) return false;
        for (class_2586 blockEntity : blockEntities) {
            if (blockEntity == null || !isTreasureBlock(blockEntity.method_11010())) continue;
            class_2338 pos = blockEntity.method_11016();
            if (pos.method_10264() < currentFastMinY() || !isValidTreasureBlock(mc, pos)) continue;
            onTreasureFastFound(pos.method_10263(), pos.method_10264(), pos.method_10260(), dim);
            return true;
        }
        return true;
    }

    /**
     * Mutable sighting record; hits starts at 1 because creation is itself the first sighting.
     */
    @Environment(EnvType.CLIENT)
    private static class FastCandidate {
        private int hits = 1;
        private long lastSeenMs;

        private FastCandidate(long now) {
            this.lastSeenMs = now;
        }
    }

    // ── Message handler ──────────────────────────────────────────────────────

    /**
     * Handle prison break messages that contain round info, the transmutation
     * bonus, treasure reveals, or player-found chat.
     */
    private static void handleMessage(String text) {
        // Round and treasure state update only inside a dimension whose id contains "prisonbreak".
        if (!isEnabled()) return;
        String dim = PingUtil.currentDimensionId(class_310.method_1551());
        if (dim == null || !dim.toLowerCase().contains("prisonbreak")) {
            return;
        }

        // Checked first and returns, so a line that also matched a later pattern only sets the
        // flag.
        if (TRANSMUTATION_BONUS_PATTERN.matcher(text).find()) {
            transmutationObtainedThisRound = true;
            return;
        }
        Matcher roundMatcher = ROUND_PATTERN.matcher(text);
        if (roundMatcher.find()) {
            String mode = roundMatcher.group(1).toLowerCase();
            currentRoundGodmode = mode.equals("godmode");
            // \d+ guarantees digits, so parsing fails only when a number exceeds the int range;
            // the old values are kept then.
            try {
                currentRoundNumber = Integer.parseInt(roundMatcher.group(2));
                maxRoundNumber     = Integer.parseInt(roundMatcher.group(3));
            } catch (NumberFormatException ignored) {}
            // A round announcement clears any countdown until a remaining or ending message sets
            // one.
            roundEndsAtMs = 0;

            // Built from the raw digit strings, so "02/5" and "2/5" count as different rounds.
            String roundKey = mode + ":" + roundMatcher.group(2) + "/" + roundMatcher.group(3);
            // A repeated announcement of the same round leaves markers and the flag untouched.
            if (!roundKey.equals(lastRoundKey)) {
                lastRoundKey = roundKey;
                transmutationObtainedThisRound = false;
                clearFastCandidates();
                clearTreasureWaypoints("new round " + roundMatcher.group(2)
                        + "/" + roundMatcher.group(3));
            }
            return;
        }

        Matcher remainingMatcher = ROUND_REMAINING_PATTERN.matcher(text);
        if (remainingMatcher.find()) {
            try {
                currentRoundNumber = Integer.parseInt(remainingMatcher.group(1));
                maxRoundNumber     = Integer.parseInt(remainingMatcher.group(2));
                int secs = Integer.parseInt(remainingMatcher.group(3));
                // secs * 1000L is computed in long, so large second counts do not overflow int.
                roundEndsAtMs = System.currentTimeMillis() + secs * 1000L;
            } catch (NumberFormatException ignored) {}
            return;
        }

        Matcher endingMatcher = ROUND_ENDING_PATTERN.matcher(text);
        if (endingMatcher.find()) {
            try {
                currentRoundNumber = Integer.parseInt(endingMatcher.group(1));
                int secs = Integer.parseInt(endingMatcher.group(2));
                roundEndsAtMs = System.currentTimeMillis() + secs * 1000L;
            } catch (NumberFormatException ignored) {}
            return;
        }

        // Treasure revealed
        Matcher revealMatcher = REVEAL_PATTERN.matcher(text);
        // Reveal is tested before found, so a line matching both is handled as a reveal.
        if (revealMatcher.find()) {
            // Commas are removed before parsing, so "18,636" becomes 18636.
            int x = parseCoord(revealMatcher.group(1));
            int y = parseCoord(revealMatcher.group(2));
            int z = parseCoord(revealMatcher.group(3));
            onTreasureRevealed(x, y, z);
            return;
        }

        // Player found a treasure
        Matcher foundMatcher = FOUND_PATTERN.matcher(text);
        if (foundMatcher.find()) {
            int x = parseCoord(foundMatcher.group(1));
            int y = parseCoord(foundMatcher.group(2));
            int z = parseCoord(foundMatcher.group(3));
            onTreasureFound(x, y, z);
        }
    }

    // ── Treasure "revealed" handler ──────────────────────────────────────────

    private static void onTreasureRevealed(int x, int y, int z) {
        String key = x + "," + y + "," + z;
        // Dropping the id from fastMarkerIds makes a fast marker at the same spot count as
        // revealed, so clearFastTreasureWaypoints will not remove it.
        fastMarkerIds.remove("prisonbreak:" + key);
        clearFastCandidates();
        // Reset finder count if this coordinate was somehow already tracked
        finderCounts.put(key, 0);

        // Add local waypoint using the shared ping system
        String dimId = PingUtil.currentDimensionId(class_310.method_1551());
        // Used when the dimension id is unavailable, so the marker still gets a dimension.
        if (dimId == null) dimId = "minecraft:prisonbreak";
        PingRenderer.addLocalMarker("prisonbreak:" + key, "§6Treasure", x, y, z, dimId, TREASURE_MARKER_MAX_LIFETIME_MS, true);
        activeMarkerIds.add("prisonbreak:" + key);

        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) {
            // The nearest mine and its 2D distance, truncated to whole metres, are added to the
            // chat line when one is returned.
            MineLocations.NearestResult nearest = MineLocations.getNearestMine(x, z);
            String nearInfo = nearest != null
                ? " §7near §e" + nearest.mine.name + " §7(" + (int) nearest.distance2D + "m)"
                : "";
            mc.field_1724.method_7353(
                class_2561.method_43470("§6[PrisonBreak]§r §eTreasure at §a"
                    + x + " " + y + " " + z + nearInfo
                    + " §r§7— waypoint added! (0/" + MAX_FINDERS + " found)"),
                false
            );
            try {
                mc.field_1724.method_5783(
                    class_3417.field_14622.comp_349(),
                    1.0f, 1.4f
                );
            } catch (Exception ignored) {}
        }
        LOGGER.info("PrisonBreak: Treasure revealed at {},{},{}", x, y, z);
    }

    /**
     * Ignored below the Y floor or while any marker exists, which also blocks duplicates.
     */
    private static void onTreasureFastFound(int x, int y, int z, String dimId) {
        if (y < currentFastMinY() || hasActiveTreasureMarker()) return;

        String key = x + "," + y + "," + z;
        String coordText = x + " " + y + " " + z;
        if (activeMarkerIds.contains("prisonbreak:" + key)) return;

        // putIfAbsent keeps any count already recorded for these coordinates.
        finderCounts.putIfAbsent(key, 0);
        PingRenderer.addLocalMarker("prisonbreak:" + key, "§5Treasure Fast", x, y, z, dimId, TREASURE_MARKER_MAX_LIFETIME_MS, true);
        activeMarkerIds.add("prisonbreak:" + key);
        fastMarkerIds.add("prisonbreak:" + key);

        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) {
            // The option suppresses only the chat line; the calls below still run.
            if (!ModConfig.prisonBreakTreasureHideChat) {
                mc.field_1724.method_7353(
                        class_2561.method_43470("§6[PrisonBreak]§r §dFast treasure note block at §a"
                                + coordText + " §r§7- early waypoint added!"),
                        false
                );
            }
            mc.field_1705.method_34001(10, 70, 20);
            mc.field_1705.method_34004(class_2561.method_43470("Treasure Fast Found"));
            mc.field_1705.method_34002(class_2561.method_43470(coordText));
            try {
                mc.field_1724.method_5783(
                        class_3417.field_14622.comp_349(),
                        1.0f, 1.8f
                );
            } catch (Exception ignored) {}
        }
        LOGGER.info("PrisonBreak: Fast treasure note block spotted at {},{},{}", x, y, z);
    }

    /**
     * Every id added in this class has the prefix, so this is true exactly when activeMarkerIds is
     * non-empty.
     */
    private static boolean hasActiveTreasureMarker() {
        for (String markerId : activeMarkerIds) {
            if (markerId != null && markerId.startsWith("prisonbreak:")) return true;
        }
        return false;
    }

    // ── Treasure "found" handler ─────────────────────────────────────────────

    private static void onTreasureFound(int x, int y, int z) {
        // Keys use plain "x,y,z" without the marker prefix.
        String key = x + "," + y + "," + z;
        // Initialise count if we somehow missed the "revealed" message
        finderCounts.putIfAbsent(key, 0);
        // merge returns the new total; after a reveal set 0, the first found message gives 1
        // ("1/10").
        int count = finderCounts.merge(key, 1, Integer::sum);

        class_310 mc = class_310.method_1551();

        // On the tenth message the key is removed, so an eleventh message for the same spot starts
        // again at 1.
        if (count >= MAX_FINDERS) {
            // All finders — remove the waypoint
            PingRenderer.removeLocalMarker("prisonbreak:" + key);
            activeMarkerIds.remove("prisonbreak:" + key);
            fastMarkerIds.remove("prisonbreak:" + key);
            finderCounts.remove(key);

            if (mc.field_1724 != null) {
                mc.field_1724.method_7353(
                    class_2561.method_43470("§6[PrisonBreak]§r §cTreasure at §e"
                        + x + " " + y + " " + z
                        + " §cfully claimed (10/" + MAX_FINDERS + ") — waypoint removed."),
                    false
                );
            }
            LOGGER.info("PrisonBreak: Treasure at {},{},{} fully claimed — waypoint removed", x, y, z);
        } else {
            // Partial claim
            if (mc.field_1724 != null) {
                mc.field_1724.method_7353(
                    class_2561.method_43470("§6[PrisonBreak]§r §7Treasure at §e"
                        + x + " " + y + " " + z
                        + " §7— §e" + count + "/" + MAX_FINDERS + " §7found."),
                    false
                );
            }
            LOGGER.info("PrisonBreak: Treasure at {},{},{} — {}/{} finders", x, y, z, count, MAX_FINDERS);
        }
    }

    /**
     * Removes every marker from PingRenderer, then empties all tracking state, candidates and
     * counts included.
     */
    private static void clearTreasureWaypoints(String reason) {
        for (String markerId : activeMarkerIds) {
            PingRenderer.removeLocalMarker(markerId);
        }
        // Cleared after the loop, so every id is passed to removeLocalMarker first.
        activeMarkerIds.clear();
        fastMarkerIds.clear();
        clearFastCandidates();
        finderCounts.clear();
        LOGGER.info("PrisonBreak: cleared treasure waypoints for {}", reason);
    }

    /**
     * Vanilla rounds use a floor of 80, Godmode rounds 30.
     */
    private static int currentFastMinY() {
        return currentRoundGodmode ? FAST_GODMODE_MIN_Y : FAST_VANILLA_MIN_Y;
    }

    /**
     * Removes only fast markers, along with their ids in activeMarkerIds and their finder counts.
     */
    private static void clearFastTreasureWaypoints(String reason) {
        if (fastMarkerIds.isEmpty()) return;
        for (String markerId : fastMarkerIds) {
            PingRenderer.removeLocalMarker(markerId);
            activeMarkerIds.remove(markerId);
            // Strips the "prisonbreak:" prefix to recover the finderCounts key.
            String key = markerId != null && markerId.startsWith("prisonbreak:")
                    ? markerId.substring("prisonbreak:".length()) : null;
            if (key != null) finderCounts.remove(key);
        }
        fastMarkerIds.clear();
        LOGGER.info("PrisonBreak: cleared fast treasure waypoints for {}", reason);
    }

    /** Finds the level's block entity collection by reflection and caches the field. */
    private static Iterable<class_2586> loadedBlockEntities(Object level) {
        // Returns null on a null level, a failed lookup or any exception.
        if (level == null) return null;
        try {
            if (!blockEntityIterableFieldResolved) {
                // Takes the first declared Iterable field whose first element is a class_2586.
                // Empty collections are skipped, so the lookup fails while none hold an entry.
                for (Field field : level.getClass().getDeclaredFields()) {
                    if (!Iterable.class.isAssignableFrom(field.getType())) continue;
                    field.setAccessible(true);
                    Object value = field.get(level);
                    if (!(value instanceof Iterable<?> iterable)) continue;
                    Iterator<?> iterator = iterable.iterator();
                    if (iterator.hasNext() && iterator.next() instanceof class_2586) {
                        blockEntityIterableField = field;
                        break;
                    }
                }
                // Marked resolved only on success, so a failed search is repeated on later calls.
                blockEntityIterableFieldResolved = blockEntityIterableField != null;
            }

            if (blockEntityIterableField == null) return null;
            Object value = blockEntityIterableField.get(level);
            // The cast is unchecked; element types are verified only during the initial lookup.
            return value instanceof Iterable<?> ? (Iterable<class_2586>) value : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    // ── Utility ──────────────────────────────────────────────────────────────

    /** Strip commas from a coordinate string and parse as int (returns 0 on failure). */
    private static int parseCoord(String raw) {
        // For example "-34,899" gives -34899. An empty or oversized value gives 0.
        try {
            return Integer.parseInt(raw.replace(",", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
