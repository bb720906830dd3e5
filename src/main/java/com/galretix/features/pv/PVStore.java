package com.galretix.features.pv;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import com.galretix.PlanetState;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_6903;
import net.minecraft.class_7923;
import net.minecraft.class_8824;
import net.minecraft.class_9290;
import net.minecraft.class_9296;
import net.minecraft.class_9334;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-side persistence layer for paginated-view (PV) pages.
 *
 * Responsibilities:
 *   - Key snapshots by (player, current planet, page) so that captured
 *     inventories from one Minecraft account on one planet can never leak into
 *     another account or another planet.
 *   - Serialize/deserialize snapshots to disk using a Gson-friendly
 *     {@link SlotData} representation (item id, count, display name, lore).
 *   - Reconstruct item stacks from snapshots on demand.
 *   - Debounce disk saves so rapid successive snapshots coalesce into one write.
 */
@Environment(EnvType.CLIENT)
public class PVStore {

    private static final Logger LOGGER = LoggerFactory.getLogger("galretix");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String UNKNOWN_PLAYER = "Unknown";

    /** Outer key: player name; mid key: planet name; inner key: page number. */
    private static Map<String, Map<String, Map<Integer, List<SlotData>>>> byPlayer =
            new LinkedHashMap<>();

    /** Debounce state: disk writes are coalesced so successive snapshots can't stall the game. */
    private static boolean pendingSave    = false;
    /**
     * Wall-clock deadline. Each scheduleSave moves it to now + 750 ms.
     */
    private static long    saveDueAtMs    = 0;
    private static final long SAVE_DEBOUNCE_MS = 750L;

    /**
     * Identity-keyed cache of reconstructed item stacks.
     *
     * Rendering a full pv page would otherwise rebuild every slot's stack on
     * every frame (lore deserialization included). Caching keyed by the
     * {@code List<SlotData>} identity lets us reuse the stacks as long as the
     * underlying slot list hasn't been replaced (savePage / clearAll /
     * clearCurrentPlanet / clearCurrentPlayer / loadFromDisk all invalidate).
     */
    private static final Map<List<SlotData>, List<class_1799>> STACK_CACHE =
            new IdentityHashMap<>();

    // -------------------------------------------------------------------------
    // Serializable snapshot
    // -------------------------------------------------------------------------

    @Environment(EnvType.CLIENT)
    public static class SlotData {
        public String       itemId;
        public int          count;
        public String       name;
        public List<String> lore;
        /**
         * JSON-encoded profile component for player-head slots, or {@code null}
         * for non-head items / heads whose profile couldn't be captured. Keeps
         * the skin texture across sessions.
         */
        public String       headProfile;
        /**
         * JSON-encoded potion contents component for potion-like items, or
         * {@code null} for anything else.
         */
        public String       potionContents;
        /**
         * {@code true} if the original stack carried an enchantment glint
         * override; the rebuilt stack gets the override forced on.
         */
        public boolean      glint;

        public SlotData() {}

        public SlotData(String itemId, int count, String name, List<String> lore) {
            this.itemId = itemId;
            this.count  = count;
            this.name   = name;
            this.lore   = lore;
        }

        public boolean isEmpty() {
            // A null id, minecraft:air, or a zero or negative count all count as empty. buildStack
            // returns the shared empty stack for these.
            return itemId == null || itemId.equals("minecraft:air") || count <= 0;
        }
    }

    // -------------------------------------------------------------------------
    // Scope helpers
    // -------------------------------------------------------------------------

    private static String currentPlayerKey() {
        // Any failure while reading names falls back to "Unknown", so data still lands in a
        // bucket.
        try {
            class_310 mc = class_310.method_1551();
            if (mc == null) return UNKNOWN_PLAYER;
            // Prefer the live local player's name, falling back to the session user.
            if (mc.field_1724 != null) {
                String fromPlayer = mc.field_1724.method_5477().getString();
                if (fromPlayer != null && !fromPlayer.isBlank()) return fromPlayer;
            }
            if (mc.method_1548() == null) return UNKNOWN_PLAYER;
            String fromUser = mc.method_1548().method_1676();
            return (fromUser == null || fromUser.isBlank()) ? UNKNOWN_PLAYER : fromUser;
        } catch (Exception ignored) {
            return UNKNOWN_PLAYER;
        }
    }

    /** Current planet the user is on, as reported by {@link PlanetState}. */
    private static String currentPlanetKey() {
        // The planet key is the enum constant name, the same form isKnownPlanet accepts when
        // loading.
        return PlanetState.currentOrDefault().name();
    }

    /**
     * Creates empty player and planet entries as a side effect, so even a read leaves buckets that
     * the next save writes out.
     */
    private static Map<Integer, List<SlotData>> pagesForCurrent() {
        return byPlayer
                .computeIfAbsent(currentPlayerKey(), k -> new LinkedHashMap<>())
                .computeIfAbsent(currentPlanetKey(),  k -> new LinkedHashMap<>());
    }

    // -------------------------------------------------------------------------
    // Pages — scoped by (player, planet)
    // -------------------------------------------------------------------------

    public static void savePage(int pageNumber, List<SlotData> slots) {
        // Keys are read once, so the put and the log line name the same bucket.
        String playerKey = currentPlayerKey();
        String planetKey = currentPlanetKey();
        List<SlotData> old = byPlayer
                .computeIfAbsent(playerKey, k -> new LinkedHashMap<>())
                .computeIfAbsent(planetKey, k -> new LinkedHashMap<>())
                .put(pageNumber, slots);
        // The cache is keyed by list identity, so the replaced list's stacks are dropped. A new
        // list always rebuilds even with equal contents, and in-place edits to a stored list are
        // never seen by the cache.
        if (old != null) STACK_CACHE.remove(old);
        scheduleSave();
        LOGGER.info("PVStore: saved page {} ({} slots) for {}/{}",
                pageNumber, slots.size(), playerKey, planetKey);
    }

    /**
     * Read-only lookup. Unlike getAllPages it creates no buckets and returns null when anything is
     * missing.
     */
    public static List<SlotData> getPage(int pageNumber) {
        Map<String, Map<Integer, List<SlotData>>> playerMap = byPlayer.get(currentPlayerKey());
        if (playerMap == null) return null;
        Map<Integer, List<SlotData>> planetPages = playerMap.get(currentPlanetKey());
        return planetPages == null ? null : planetPages.get(pageNumber);
    }

    /**
     * Returns the live map, not a copy. Changes made through it skip cache invalidation and save
     * scheduling.
     */
    public static Map<Integer, List<SlotData>> getAllPages() {
        return pagesForCurrent();
    }

    public static void clearAll() {
        byPlayer.clear();
        STACK_CACHE.clear();
        // The pending save is dropped because the empty state is written immediately below.
        pendingSave = false;
        saveToDisk();
        LOGGER.info("PVStore: cleared all pages for all players");
    }

    /** Clears only the current (player, planet) bucket. */
    public static void clearCurrentPlanet() {
        Map<String, Map<Integer, List<SlotData>>> playerMap = byPlayer.get(currentPlayerKey());
        if (playerMap != null) playerMap.remove(currentPlanetKey());
        // The whole cache is cleared, not just this bucket. Other buckets' stacks are rebuilt on
        // next use.
        STACK_CACHE.clear();
        scheduleSave();
        LOGGER.info("PVStore: cleared pages for {}/{}", currentPlayerKey(), currentPlanetKey());
    }

    /** Clears everything belonging to the current player, across all planets. */
    public static void clearCurrentPlayer() {
        byPlayer.remove(currentPlayerKey());
        STACK_CACHE.clear();
        scheduleSave();
        LOGGER.info("PVStore: cleared pages for player {}", currentPlayerKey());
    }

    /** Pages saved for the current player on the current planet. */
    public static int getPageCount() {
        Map<String, Map<Integer, List<SlotData>>> playerMap = byPlayer.get(currentPlayerKey());
        if (playerMap == null) return 0;
        Map<Integer, List<SlotData>> planetPages = playerMap.get(currentPlanetKey());
        return planetPages == null ? 0 : planetPages.size();
    }

    public static int getMaxPageNumber() {
        Map<String, Map<Integer, List<SlotData>>> playerMap = byPlayer.get(currentPlayerKey());
        if (playerMap == null) return 0;
        Map<Integer, List<SlotData>> planetPages = playerMap.get(currentPlanetKey());
        if (planetPages == null) return 0;
        // Starts at 0, so an empty bucket and one holding only page 0 both return 0, and negative
        // page numbers never count.
        int max = 0;
        for (int key : planetPages.keySet()) if (key > max) max = key;
        return max;
    }

    // -------------------------------------------------------------------------
    // Reconstruct item stacks for PV rendering / pagination
    // -------------------------------------------------------------------------

    /**
     * Returns reconstructed stacks for a page's slot data, using a per-page-list
     * identity cache. The returned stacks are shared between calls.
     *
     * Returns an empty list (never null) for a {@code null} or empty input.
     */
    public static List<class_1799> stacksFor(List<SlotData> slots) {
        if (slots == null) return Collections.emptyList();
        // Identity lookup: a different list with equal contents misses.
        List<class_1799> cached = STACK_CACHE.get(slots);
        if (cached != null) return cached;

        List<class_1799> built = new ArrayList<>(slots.size());
        for (SlotData sd : slots) built.add(buildStack(sd));
        // Stacks are cached as built. Potion data skipped because no world was loaded stays
        // missing until this list is invalidated.
        STACK_CACHE.put(slots, built);
        return built;
    }

    public static class_1799 buildStack(SlotData sd) {
        if (sd == null || sd.isEmpty()) return class_1799.field_8037;
        try {
            class_1792 item = class_7923.field_41178.method_63535(class_2960.method_60654(sd.itemId));
            // An id that resolves to air gives the empty stack, the same result as isEmpty.
            if (item == class_1802.field_8162) return class_1799.field_8037;
            class_1799 stack = new class_1799(item, sd.count);

            // The first lore entry becomes the display name and the rest become lore lines. For
            // example, ["A","B","C"] names the stack A with lore [B, C]. The name field is used
            // only when lore is empty.
            List<class_2561> loreLines = deserializeLore(sd.lore);
            if (!loreLines.isEmpty()) {
                stack.method_57379(class_9334.field_49631, loreLines.get(0));
                if (loreLines.size() > 1) {
                    stack.method_57379(class_9334.field_49632,
                        new class_9290(loreLines.subList(1, loreLines.size())));
                }
            } else if (sd.name != null && !sd.name.isEmpty()) {
                stack.method_57379(class_9334.field_49631, class_2561.method_43470(sd.name));
            }

            // These run after naming. Each swallows its own failure and leaves the stack as built
            // so far.
            applyHeadProfile(stack, sd);
            applyPotion(stack, sd);
            applyGlint(stack, sd);
            return stack;
        } catch (Exception e) {
            // Any exception yields the empty stack, so one bad slot never aborts a whole page.
            return class_1799.field_8037;
        }
    }

    private static List<class_2561> deserializeLore(List<String> loreJson) {
        List<class_2561> out = new ArrayList<>();
        // Null lore gives an empty list. Otherwise the output has exactly one entry per input
        // string.
        if (loreJson == null) return out;
        for (String json : loreJson) {
            class_2561 text = null;
            try {
                JsonElement element = JsonParser.parseString(json);
                text = class_8824.field_46597
                        .parse(JsonOps.INSTANCE, element)
                        .result()
                        .orElse(null);
            } catch (Exception ignored) {}
            // An entry that does not parse as JSON text is kept as literal text, so plain strings
            // survive.
            out.add(text != null ? text : class_2561.method_43470(json));
        }
        return out;
    }

    // -------------------------------------------------------------------------
    // Tick helper — fires the debounced save
    // -------------------------------------------------------------------------

    public static void tick() {
        // Saves at 0, 500 and 1000 ms push the write to about 1750 ms. The flag is cleared before
        // writing, so a failed write is not retried.
        if (pendingSave && System.currentTimeMillis() >= saveDueAtMs) {
            pendingSave = false;
            saveToDisk();
        }
    }

    /** Flushes any debounced save synchronously. */
    public static void flushPendingSaves() {
        // Writes only if a save is pending. Otherwise there is no disk access.
        if (pendingSave) {
            pendingSave = false;
            saveToDisk();
        }
    }

    private static void scheduleSave() {
        pendingSave  = true;
        saveDueAtMs  = System.currentTimeMillis() + SAVE_DEBOUNCE_MS;
    }

    // -------------------------------------------------------------------------
    // Disk I/O
    // -------------------------------------------------------------------------

    private static File getFile() {
        Path dir = FabricLoader.getInstance().getConfigDir();
        File current = dir.resolve("Mexican_pv.json").toFile();
        // One-time rename from the older file name, done only when the new file is absent. If the
        // rename fails, the returned file still doesn't exist, so loading starts empty and the old
        // file stays in place.
        if (!current.exists()) {
            File legacy = dir.resolve("mrtimer96_pv.json").toFile();
            if (legacy.exists()) {
                try { legacy.renameTo(current); } catch (Exception ignored) {}
            }
        }
        return current;
    }

    public static void saveToDisk() {
        try {
            File file = getFile();
            file.getParentFile().mkdirs();
            try (FileWriter writer = new FileWriter(file)) {
                // Rewrites the whole file with every player's data. Gson writes the Integer page
                // keys as strings, which is why parseRoot checks for all-digit keys.
                GSON.toJson(byPlayer, writer);
            }
        } catch (Exception e) {
            // Failures are only logged and no save is rescheduled.
            LOGGER.error("PVStore save failed: {}", e.getMessage());
        }
    }

    public static void loadFromDisk() {
        // Cleared first because the load replaces every stored list.
        STACK_CACHE.clear();
        try {
            File file = getFile();
            if (!file.exists()) {
                byPlayer = new LinkedHashMap<>();
                return;
            }
            try (FileReader reader = new FileReader(file)) {
                JsonElement root = JsonParser.parseReader(reader);
                byPlayer = parseRoot(root);
            }
            int playerCount = byPlayer.size();
            int planetCount = byPlayer.values().stream().mapToInt(Map::size).sum();
            int pageTotal   = byPlayer.values().stream()
                    .flatMap(m -> m.values().stream())
                    .mapToInt(Map::size).sum();
            LOGGER.info("PVStore: loaded {} pages across {} planets / {} players from disk",
                    pageTotal, planetCount, playerCount);
        } catch (Exception e) {
            // Any read or parse failure leaves an empty store. The unreadable file is moved aside
            // to Mexican_pv.json.bak first, so the next save does not write over the pages it holds.
            LOGGER.error("PVStore load failed: {}", e.getMessage());
            try { File file = getFile(); file.renameTo(new File(file.getPath() + ".bak")); } catch (Exception ignored) {}
            byPlayer = new LinkedHashMap<>();
        }
    }

    /**
     * Supports three on-disk layouts:
     *   - Legacy v1: {@code { "0": [SlotData…], "1": […] }} — pages only, digits at the root.
     *   - Planet-scoped (pre-player): {@code { "CELESTIAL": { "0": […] }, … }} — planets at the root.
     *   - v2       : {@code { "Player": { "CELESTIAL": { "0": […] }, … } }} — player at the root.
     *
     * Legacy pages are migrated into {@code (currentPlayer, CELESTIAL)} since no planet info was recorded. The
     * planet-scoped format is migrated into {@code (currentPlayer, planet)} — the disk didn't record player,
     * so the best available owner is the current player.
     */
    private static Map<String, Map<String, Map<Integer, List<SlotData>>>> parseRoot(JsonElement root) {
        Map<String, Map<String, Map<Integer, List<SlotData>>>> out = new LinkedHashMap<>();
        if (root == null || !root.isJsonObject()) return out;
        JsonObject obj = root.getAsJsonObject();
        // Required before the allMatch checks, which return true for an empty key set.
        if (obj.isEmpty()) return out;

        // Detection looks only at root keys. A v2 file whose player names are all digits, or all
        // planet names, takes one of the migration branches.
        boolean looksLegacyPages = obj.keySet().stream().allMatch(PVStore::isAllDigits);
        boolean looksPlanetScoped   = !looksLegacyPages
                && obj.keySet().stream().allMatch(PVStore::isKnownPlanet);

        Type pageMapType =
                new TypeToken<LinkedHashMap<Integer, List<SlotData>>>() {}.getType();
        Type planetMapType =
                new TypeToken<LinkedHashMap<String, LinkedHashMap<Integer, List<SlotData>>>>() {}.getType();

        // The owner is whoever is current at load time, or "Unknown" when no player or session
        // name is available.
        String migrationOwner = currentPlayerKey();

        if (looksLegacyPages) {
            @SuppressWarnings("unchecked")
            Map<Integer, List<SlotData>> legacy = GSON.fromJson(obj, pageMapType);
            if (legacy != null && !legacy.isEmpty()) {
                Map<String, Map<Integer, List<SlotData>>> planets = new LinkedHashMap<>();
                planets.put(PlanetState.Planet.CELESTIAL.name(), legacy);
                out.put(migrationOwner, planets);
                LOGGER.info("PVStore: migrated {} legacy pages into {}/CELESTIAL",
                        legacy.size(), migrationOwner);
            }
            return out;
        }

        if (looksPlanetScoped) {
            @SuppressWarnings("unchecked")
            Map<String, Map<Integer, List<SlotData>>> rawPlanets = GSON.fromJson(obj, planetMapType);
            Map<String, Map<Integer, List<SlotData>>> normalized = new LinkedHashMap<>();
            if (rawPlanets != null) {
                for (Map.Entry<String, Map<Integer, List<SlotData>>> e : rawPlanets.entrySet()) {
                    // Keys are upper-cased, so "celestial" and "CELESTIAL" fold together and the
                    // later one wins. Unknown planets are dropped, and a null page map becomes an
                    // empty one.
                    String key = e.getKey().toUpperCase(Locale.ROOT);
                    if (!isKnownPlanet(key)) continue;
                    normalized.put(key, e.getValue() == null ? new LinkedHashMap<>() : e.getValue());
                }
            }
            if (!normalized.isEmpty()) {
                out.put(migrationOwner, normalized);
                int total = normalized.values().stream().mapToInt(Map::size).sum();
                LOGGER.info("PVStore: migrated {} planet-scoped pages into player bucket {}",
                        total, migrationOwner);
            }
            return out;
        }

        // v2 format: { "player": { "planet": { "0": [SlotData…], … }, … }, … }
        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
            String player = e.getKey();
            // Blank player keys are skipped. A player with no known planets still gets an empty
            // entry.
            if (player == null || player.isBlank()) continue;
            @SuppressWarnings("unchecked")
            Map<String, Map<Integer, List<SlotData>>> rawPlanets =
                    GSON.fromJson(e.getValue(), planetMapType);
            Map<String, Map<Integer, List<SlotData>>> normalized = new LinkedHashMap<>();
            if (rawPlanets != null) {
                for (Map.Entry<String, Map<Integer, List<SlotData>>> pe : rawPlanets.entrySet()) {
                    String key = pe.getKey().toUpperCase(Locale.ROOT);
                    if (!isKnownPlanet(key)) continue;
                    normalized.put(key, pe.getValue() == null ? new LinkedHashMap<>() : pe.getValue());
                }
            }
            out.put(player, normalized);
        }
        return out;
    }

    private static boolean isAllDigits(String s) {
        if (s == null || s.isEmpty()) return false;
        // Character.isDigit also accepts non-ASCII digits.
        for (int i = 0; i < s.length(); i++) if (!Character.isDigit(s.charAt(i))) return false;
        return true;
    }

    private static boolean isKnownPlanet(String key) {
        if (key == null) return false;
        String upper = key.toUpperCase(Locale.ROOT);
        // Case-insensitive match against the enum constant names.
        for (PlanetState.Planet p : PlanetState.Planet.values()) if (p.name().equals(upper)) return true;
        return false;
    }

    // -------------------------------------------------------------------------
    // Player-head profile capture / restore
    // -------------------------------------------------------------------------

    /**
     * Returns a compact JSON string for a head stack's profile component, or
     * {@code null} when there is no usable profile.
     */
    public static String encodeHeadProfile(class_1799 stack) {
        try {
            class_9296 profile = stack.method_58694(class_9334.field_49617);
            // Returns null when the stack has no profile, the codec fails, or anything throws.
            if (profile == null) return null;
            return class_9296.field_49359
                    .encodeStart(JsonOps.INSTANCE, profile)
                    .result()
                    .map(JsonElement::toString)
                    .orElse(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** Restores a head profile on the rebuilt stack if one was captured. */
    public static void applyHeadProfile(class_1799 stack, SlotData sd) {
        // Missing or blank data leaves the stack unchanged. An unparsable profile is dropped
        // silently.
        if (sd == null || sd.headProfile == null || sd.headProfile.isBlank()) return;
        try {
            JsonElement el = JsonParser.parseString(sd.headProfile);
            class_9296.field_49359
                    .parse(JsonOps.INSTANCE, el)
                    .result()
                    .ifPresent(p -> stack.method_57379(class_9334.field_49617, p));
        } catch (Exception ignored) {}
    }

    // -------------------------------------------------------------------------
    // Potion-contents capture / restore
    // -------------------------------------------------------------------------

    /**
     * Returns a JSON string for a potion-like stack's potion contents component,
     * or {@code null} when there is no usable data or no registry is loaded.
     */
    public static String encodePotion(class_1799 stack) {
        try {
            class_1844 contents =
                    stack.method_58694(class_9334.field_49651);
            if (contents == null) return null;
            DynamicOps<JsonElement> ops = registryOps();
            // Without a world there are no registries, so potion data is not captured at all.
            if (ops == null) return null;
            return class_1844.field_49275
                    .encodeStart(ops, contents)
                    .result()
                    .map(JsonElement::toString)
                    .orElse(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** Restores the potion contents component on the rebuilt stack if one was captured. */
    public static void applyPotion(class_1799 stack, SlotData sd) {
        if (sd == null || sd.potionContents == null || sd.potionContents.isBlank()) return;
        try {
            DynamicOps<JsonElement> ops = registryOps();
            // The same rule applies on restore: with no world, no potion contents are applied and
            // the stack keeps only its base item.
            if (ops == null) return;
            JsonElement el = JsonParser.parseString(sd.potionContents);
            class_1844.field_49275
                    .parse(ops, el)
                    .result()
                    .ifPresent(c -> stack.method_57379(class_9334.field_49651, c));
        } catch (Exception ignored) {}
    }

    /**
     * Restores the glint override captured from the source stack. Only the
     * presence of the override is stored, so it is always forced on.
     */
    public static void applyGlint(class_1799 stack, SlotData sd) {
        if (sd != null && sd.glint) {
            // Only true is ever written. A stored false leaves the stack's default glint.
            stack.method_57379(class_9334.field_49641, Boolean.TRUE);
        }
    }

    /**
     * Builds registry-aware JSON ops from the live world so codecs that reference
     * registries (like potion contents) can resolve them. Returns {@code null}
     * when no world is currently loaded — encode/decode silently skips in that case.
     */
    private static DynamicOps<JsonElement> registryOps() {
        try {
            class_310 mc = class_310.method_1551();
            if (mc == null || mc.field_1687 == null) return null;
            return class_6903.method_46632(JsonOps.INSTANCE, mc.field_1687.method_30349());
        } catch (Exception e) {
            return null;
        }
    }
}
