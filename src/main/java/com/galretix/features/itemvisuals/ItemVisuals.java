/*
 * Works out client-side visual treatments for stacks, namely swapped model keys, tier-colored
 * glint and a bandit box flare flag, from their names, lore, styled text colors, rebuilt tooltips
 * and the EnchantCatalog rarity table. The entry points visualStack, renderData, glintColor,
 * shouldForceGlint and shouldRenderBanditBoxGlint all go through analyzeStack, which builds one
 * VisualInfo per stack from the features enabled in ModConfig. Results are memoized in an identity
 * map that onClientTick clears and in a fingerprint-keyed map capped at CACHE_CAP; book tier
 * colors have their own TIER_CACHE. The combined feature flag and config hash are recomputed only
 * after onClientTick resets tickFlagsValid, so that method must run every tick.
 */
package com.galretix.features.itemvisuals;

import com.galretix.ModConfig;
import com.galretix.ModProfiler;
import com.galretix.features.buildplanner.EnchantCatalog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5251;
import net.minecraft.class_7923;
import net.minecraft.class_9280;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Stateless utility holder: every member is static and the constructor is private, so all state
 * lives in the static caches and tick flags below.
 */
@Environment(EnvType.CLIENT)
public final class ItemVisuals {
    /** Per-sub-state enchant-tier glint color (0 = vanilla). */
    public static final RenderStateDataKey<Integer> GLINT_COLOR =
            RenderStateDataKey.create(() -> "galretix:item_glint_color");
    /** Whether this inventory sub-state should also show the bandit box flare layer. */
    public static final RenderStateDataKey<Boolean> BANDIT_BOX_GLINT =
            RenderStateDataKey.create(() -> "galretix:bandit_box_glint");
    /**
     * Written as the only string in the class_9280 component of a restyled slot bot ticket copy.
     */
    private static final String SLOT_BOT_MODEL = "galretix_slot_bot";
    private static final String BOOSTER_ENERGY_MODEL = "galretix_booster_energy";
    /**
     * Matches a tier word before the phrase, e.g. "elite bandit box key" captures "elite"; only
     * five tier words are accepted, and the optional "key" lets one pattern serve both boxes and
     * keys.
     */
    private static final Pattern BANDIT_BOX_TIER_BEFORE = Pattern.compile("\\b(simple|uncommon|elite|ultimate|legendary)\\+?\\s+bandit box(?:\\s+key)?\\b");
    /**
     * Matches a tier word after the phrase and a colon or space, e.g. "bandit box legendary"
     * captures "legendary".
     */
    private static final Pattern BANDIT_BOX_TIER_AFTER = Pattern.compile("\\bbandit box(?:\\s+key)?\\b\\s*[: ]\\s*(simple|uncommon|elite|ultimate|legendary)\\+?\\b");
    /** Anti-reentrancy guard for tooltipLines() — re-invocation from inside a tooltip builder
     *  while this thread is already mid-tooltip just returns empty lines instead of recursing. */
    private static final ThreadLocal<Boolean> READING_TOOLTIP = ThreadLocal.withInitial(() -> Boolean.FALSE);
    /**
     * Shared size limit for TIER_CACHE and VISUAL_INFO_CACHE; reaching it empties the whole map
     * instead of evicting single entries.
     */
    private static final int CACHE_CAP = 1024;
    /**
     * Keyed by item id and component hash only, with no config hash, because book tier color does
     * not depend on the feature toggles.
     */
    private static final Map<Long, CacheEntry> TIER_CACHE = new ConcurrentHashMap<>();
    /**
     * Keyed by visualInfoCacheKey, so entries from an older config state are simply never looked
     * up again rather than removed.
     */
    private static final Map<Long, VisualInfo> VISUAL_INFO_CACHE = new ConcurrentHashMap<>();
    /**
     * Sentinel that renderData compares by identity; analyzeStack returns this exact instance for
     * empty stacks and stacks that need no analysis.
     */
    private static final VisualInfo EMPTY_VISUAL_INFO = new VisualInfo(false, 0, 0, 0, false);
    private static final RenderData EMPTY_RENDER_DATA = new RenderData(0, false);
    /** Identity memo scoped to one client tick; the same ItemStack instance is often
     *  asked for several visual facts in a row. */
    private static final IdentityHashMap<class_1799, VisualInfo> TICK_INFO = new IdentityHashMap<>(256);
    /**
     * Once the per-tick identity memo holds this many stacks, the next insert clears it first.
     */
    private static final int TICK_INFO_CAP = 4096;

    /**
     * Must be called once per client tick: it drops identity-keyed results and forces the next
     * flag check to re-read ModConfig.
     */
    public static void onClientTick() {
        TICK_INFO.clear();
        tickFlagsValid = false; // re-read config flags once per tick, not per call
    }

    // Config flags cached until the next client tick.
    private static boolean tickFlagsValid = false;
    /**
     * True when at least one of the five visual features is on; visualStack, renderData and
     * shouldForceGlint bail out early when it is false.
     */
    private static boolean cachedAnyVisualEnabled;
    /** Combined hash of every visual-feature config flag — folded into the
     *  VISUAL_INFO_CACHE key so toggling any of them invalidates the memo
     *  without an explicit clear. */
    private static int cachedConfigHash;

    /**
     * Recomputes both cached values from the current ModConfig flags and marks them valid until
     * onClientTick resets tickFlagsValid.
     */
    private static void refreshTickFlags() {
        cachedAnyVisualEnabled = ModConfig.texPackSlotBotEnabled || ModConfig.texPackBoosterEnabled
                || ModConfig.texPackBanditBoxEnabled
                || ModConfig.texPackBanditBoxKeyEnabled
                || ModConfig.texPackPagesEnabled;
        // Order-dependent 31-based fold over the five flags; Boolean.hashCode gives 1231 for true
        // and 1237 for false, so each flag pattern yields its own value.
        int h = Boolean.hashCode(ModConfig.texPackSlotBotEnabled);
        h = 31 * h + Boolean.hashCode(ModConfig.texPackBanditBoxEnabled);
        h = 31 * h + Boolean.hashCode(ModConfig.texPackBanditBoxKeyEnabled);
        h = 31 * h + Boolean.hashCode(ModConfig.texPackPagesEnabled);
        h = 31 * h + Boolean.hashCode(ModConfig.texPackBoosterEnabled);
        cachedConfigHash = h;
        tickFlagsValid = true;
    }

    /**
     * Holds the result of bookTierColorInternal; 0 means no tier was found.
     */
    @Environment(EnvType.CLIENT)
    private record CacheEntry(int bookColor) {}

    /**
     * Each color field is a canonical ARGB tier color or 0 for none; the booleans mark stacks that
     * get a fixed model with no tier.
     */
    @Environment(EnvType.CLIENT)
    private record VisualInfo(boolean slotBotTicket, int banditBoxTierColor, int banditBoxKeyTierColor, int bookTierColor,
                              boolean energyBooster) {}

    /** Visual-relevant slice of an ItemStack identity: item + count + full components map. */
    @Environment(EnvType.CLIENT)
    private record StackFingerprint(int itemId, int count, int componentsHash) {
        int stackHash() {
            int result = itemId;
            result = 31 * result + count;
            result = 31 * result + componentsHash;
            return result;
        }

        /**
         * Item id fills the high 32 bits and the component hash the low 32; the mask stops a
         * negative hash from sign-extending, e.g. id 5 with hash -1 gives 0x00000005FFFFFFFF.
         * Count is left out, so stacks differing only in count share a key.
         */
        long cacheKey() {
            return ((long) itemId << 32) | (componentsHash & 0xFFFFFFFFL);
        }
    }

    /** Per-render soft-glint decoration flags (no item swap). */
    @Environment(EnvType.CLIENT)
    public record RenderData(int glintColor, boolean banditBoxGlint) {}

    private ItemVisuals() {}

    /**
     * Used by TIER_CACHE; the count in the fingerprint is dropped by StackFingerprint.cacheKey.
     */
    private static long cacheKey(class_1799 stack) {
        return fingerprint(stack).cacheKey();
    }

    /**
     * Mixes the config hash into the key by XOR after a one-bit left shift, so the same stack
     * under different feature toggles lands on a different key.
     */
    private static long visualInfoCacheKey(StackFingerprint fingerprint, int configHash) {
        return fingerprint.cacheKey() ^ ((long) configHash << 1);
    }

    /**
     * Item registry id, count and the hash of the whole component map; any component change, even
     * one unrelated to visuals, gives a new fingerprint.
     */
    private static StackFingerprint fingerprint(class_1799 stack) {
        return new StackFingerprint(
                class_7923.field_41178.method_10206(stack.method_7909()),
                stack.method_7947(),
                stack.method_57353().hashCode());
    }

    /**
     * Returns null for empty stacks; otherwise computes and stores the book tier color on a miss,
     * clearing the whole map first when it already holds CACHE_CAP entries.
     */
    private static CacheEntry cacheLookup(class_1799 stack) {
        if (stack.method_7960()) return null;
        long key = cacheKey(stack);
        CacheEntry e = TIER_CACHE.get(key);
        if (e != null) return e;
        CacheEntry ce = new CacheEntry(bookTierColorInternal(stack));
        if (TIER_CACHE.size() >= CACHE_CAP) TIER_CACHE.clear();
        TIER_CACHE.put(key, ce);
        return ce;
    }

    /** Returns a restyled copy, or the input stack itself when no visual applies. */
    public static class_1799 visualStack(class_1799 stack) {
        // The try opens before the early return so the profiler sample is closed on every exit
        // path.
        long started = ModProfiler.begin();
        try {
        // The cheap checks run first so most stacks return unchanged without building a
        // fingerprint or reading any text.
        if (stack.method_7960() || !anyVisualFeatureEnabled() || !needsVisualAnalysis(stack)) return stack;
        VisualInfo info = analyzeStack(stack);

        // Branches are tried in a fixed order and the first match wins: slot bot ticket, bandit
        // box key, bandit box, book or page tier, then energy booster.
        if (info.slotBotTicket()) {
            class_1799 visual = stack.method_56701(class_1802.field_8407, stack.method_7947());
            visual.method_57379(class_9334.field_49637, new class_9280(
                    List.of(), List.of(), List.of(SLOT_BOT_MODEL), List.of()
            ));
            return visual;
        }

        // The key branch comes before the box branch, so a stack whose lore and name yield both
        // colors gets the key model.
        int banditBoxKeyTierColor = info.banditBoxKeyTierColor();
        if (banditBoxKeyTierColor != 0) {
            class_1799 visual = stack.method_56701(class_1802.field_8366, stack.method_7947());
            visual.method_57379(class_9334.field_49637, new class_9280(
                    List.of(), List.of(), List.of(tierModelKey(banditBoxKeyTierColor, "bandit_box_key")), List.of()
            ));
            // Setting field_49641 to true on the copy keeps glintColor and shouldForceGlint from
            // treating it as an explicit false override.
            visual.method_57379(class_9334.field_49641, true);
            return visual;
        }

        int banditBoxTierColor = info.banditBoxTierColor();
        if (banditBoxTierColor != 0) {
            class_1799 visual = stack.method_56701(class_1802.field_8407, stack.method_7947());
            visual.method_57379(class_9334.field_49637, new class_9280(
                    List.of(), List.of(), List.of(tierModelKey(banditBoxTierColor, "bandit_box")), List.of()
            ));
            visual.method_57379(class_9334.field_49641, true);
            return visual;
        }

        int bookTierColor = info.bookTierColor();
        if (bookTierColor != 0) {
            // When the stack is already field_8407 it is copied with method_7972 and gets the
            // "page" model suffix; any other item goes through method_56701 with field_8529 and
            // gets "book".
            class_1799 visual = stack.method_31574(class_1802.field_8407)
                    ? stack.method_7972()
                    : stack.method_56701(class_1802.field_8529, stack.method_7947());
            visual.method_57379(class_9334.field_49637, new class_9280(
                    List.of(), List.of(), List.of(tierModelKey(bookTierColor, stack.method_31574(class_1802.field_8407) ? "page" : "book")), List.of()
            ));
            visual.method_57379(class_9334.field_49641, true);
            return visual;
        }

        // Reached only when no tier color applies; without the booster flag the original instance
        // is returned and no copy is made.
        if (!info.energyBooster()) return stack;

        class_1799 visual = stack.method_7972();
        visual.method_57379(class_9334.field_49637, new class_9280(
                List.of(), List.of(), List.of(BOOSTER_ENERGY_MODEL), List.of()
        ));
        return visual;
        } finally {
            ModProfiler.end("item_visuals.visual_stack", started);
        }
    }

    /**
     * Bundles the glint color and bandit box flare flag for one render; every early exit returns
     * the shared EMPTY_RENDER_DATA instance.
     */
    public static RenderData renderData(class_1799 stack) {
        long started = ModProfiler.begin();
        try {
            if (stack.method_7960() || !anyVisualFeatureEnabled() || !needsVisualAnalysis(stack)) return EMPTY_RENDER_DATA;
            VisualInfo info = analyzeStack(stack);
            // Identity check catches only the sentinel; a computed VisualInfo with all fields zero
            // still goes through glintColor, which then yields 0.
            if (info == EMPTY_VISUAL_INFO) return EMPTY_RENDER_DATA;
            return new RenderData(glintColor(stack, info),
                    info.banditBoxTierColor() != 0 || info.banditBoxKeyTierColor() != 0);
        } finally {
            ModProfiler.end("item_visuals.render_data", started);
        }
    }

    /**
     * Unlike renderData, skips the feature and needsVisualAnalysis guards and relies on
     * analyzeStack to apply them.
     */
    public static int glintColor(class_1799 stack) {
        return glintColor(stack, analyzeStack(stack));
    }

    private static int glintColor(class_1799 stack, VisualInfo info) {
        if (stack.method_7960()) return 0;
        // field_49641 acts as a tri-state: absent or true lets tier glint through, while an
        // explicit false suppresses it.
        Boolean glintOverride = stack.method_58694(class_9334.field_49641);
        if (glintOverride != null && !glintOverride) return 0;
        // Priority is key color, then box color, then book color; slot bot and booster flags never
        // produce a glint color.
        if (info.banditBoxKeyTierColor() != 0) return info.banditBoxKeyTierColor();
        if (info.banditBoxTierColor() != 0) return info.banditBoxTierColor();
        return info.bookTierColor();
    }

    /**
     * True when either bandit box color is set, so keys get the flare layer as well as boxes.
     */
    public static boolean shouldRenderBanditBoxGlint(class_1799 stack) {
        if (stack.method_7960()) return false;
        VisualInfo info = analyzeStack(stack);
        return info.banditBoxTierColor() != 0 || info.banditBoxKeyTierColor() != 0;
    }

    public static boolean shouldForceGlint(class_1799 stack) {
        long started = ModProfiler.begin();
        try {
        if (stack.method_7960() || !anyVisualFeatureEnabled() || !needsVisualAnalysis(stack)) return false;
        Boolean glintOverride = stack.method_58694(class_9334.field_49641);
        // Same override rule as glintColor: an explicit false on field_49641 turns the forced
        // glint off.
        if (glintOverride != null && !glintOverride) return false;
        VisualInfo info = analyzeStack(stack);
        // Only tiered stacks force glint; slot bot tickets and energy boosters do not.
        return info.bookTierColor() != 0
                || info.banditBoxTierColor() != 0
                || info.banditBoxKeyTierColor() != 0;
        } finally {
            ModProfiler.end("item_visuals.force_glint", started);
        }
    }

    /**
     * Two lookup levels: the per-tick identity memo first, then the fingerprint-and-config cache;
     * only a miss on both triggers the text scans below.
     */
    private static VisualInfo analyzeStack(class_1799 stack) {
        if (stack.method_7960()) return EMPTY_VISUAL_INFO;
        VisualInfo memo = TICK_INFO.get(stack);
        if (memo != null) return memo;
        long profilerStarted = ModProfiler.begin();
        try {
        // The fingerprint hashes the full component map, so this step costs more than the identity
        // lookup above and runs only when it misses.
        StackFingerprint fingerprint = fingerprint(stack);
        int configHash = visualConfigHash();
        long cacheKey = visualInfoCacheKey(fingerprint, configHash);
        VisualInfo cached = VISUAL_INFO_CACHE.get(cacheKey);
        if (cached != null) {
            rememberVisualInfo(stack, cached);
            return cached;
        }

        // Repeated here because glintColor and shouldRenderBanditBoxGlint reach analyzeStack
        // without that guard; the empty result is still cached under the key.
        if (!needsVisualAnalysis(stack)) {
            rememberVisualInfo(stack, EMPTY_VISUAL_INFO);
            cacheVisualInfo(cacheKey, EMPTY_VISUAL_INFO);
            return EMPTY_VISUAL_INFO;
        }

        // Each feature is computed only when its own ModConfig flag is on; a disabled feature
        // records false or 0 and skips its costly tooltip rebuilds.
        boolean slotBotTicket = ModConfig.texPackSlotBotEnabled && isSlotBotTicket(stack);
        int banditBoxTierColor = ModConfig.texPackBanditBoxEnabled ? banditBoxTierColorInternal(stack) : 0;
        int banditBoxKeyTierColor = ModConfig.texPackBanditBoxKeyEnabled ? banditBoxKeyTierColorInternal(stack) : 0;
        int bookTierColor = ModConfig.texPackPagesEnabled && (isBook(stack) || isPage(stack)) ? bookTierColor(stack) : 0;
        boolean energyBooster = ModConfig.texPackBoosterEnabled && isEnergyBooster(stack);
        VisualInfo info = new VisualInfo(slotBotTicket, banditBoxTierColor, banditBoxKeyTierColor, bookTierColor, energyBooster);
        rememberVisualInfo(stack, info);
        cacheVisualInfo(cacheKey, info);
        return info;
        } finally {
            ModProfiler.end("item_visuals.analyze", profilerStarted);
        }
    }

    private static void rememberVisualInfo(class_1799 stack, VisualInfo info) {
        // Clearing at the cap keeps the identity memo bounded even when onClientTick is not
        // called.
        if (TICK_INFO.size() >= TICK_INFO_CAP) TICK_INFO.clear();
        TICK_INFO.put(stack, info);
    }

    private static void cacheVisualInfo(long key, VisualInfo info) {
        if (VISUAL_INFO_CACHE.size() >= CACHE_CAP) VISUAL_INFO_CACHE.clear();
        VISUAL_INFO_CACHE.put(key, info);
    }

    /**
     * Cheap pre-filter: true for four fixed item types, or for any stack carrying at least one of
     * four components; all other stacks skip text analysis.
     */
    private static boolean needsVisualAnalysis(class_1799 stack) {
        class_1792 item = stack.method_7909();
        if (item == class_1802.field_8407
                || item == class_1802.field_8529
                || item == class_1802.field_8598
                || item == class_1802.field_8366) {
            return true;
        }
        return stack.method_57826(class_9334.field_49631)
                || stack.method_57826(class_9334.field_50239)
                || stack.method_57826(class_9334.field_49632)
                || stack.method_57826(class_9334.field_49628);
    }

    /**
     * Lazily refreshes when onClientTick has invalidated the flags, so the first call in each tick
     * pays the ModConfig read.
     */
    private static int visualConfigHash() {
        if (!tickFlagsValid) refreshTickFlags();
        return cachedConfigHash;
    }

    private static boolean anyVisualFeatureEnabled() {
        if (!tickFlagsValid) refreshTickFlags();
        return cachedAnyVisualEnabled;
    }

    /** Public wrapper around the internal bandit box tier-color computation. */
    public static int banditBoxTierColor(class_1799 stack) {
        // Goes straight to the computation with no feature flag check and no cache, so every call
        // rescans lore, names and possibly the tooltip.
        return banditBoxTierColorInternal(stack);
    }

    /** Public wrapper around the internal bandit box key tier-color computation. */
    public static int banditBoxKeyTierColor(class_1799 stack) {
        // Same as banditBoxTierColor: no flag check and no caching.
        return banditBoxKeyTierColorInternal(stack);
    }

    private static int banditBoxTierColorInternal(class_1799 stack) {
        if (stack.method_7960()) return 0;

        // Sources are tried cheapest first: lore lines, display name, the field_49631 and
        // field_50239 names, the combined name text, and the rebuilt tooltip last.
        int color = banditTierColorFromLore(stack, false);
        if (color != 0) return color;

        color = banditTierColorFromComponent(stack.method_7964(), false);
        if (color != 0) return color;

        class_2561 customName = stack.method_58694(class_9334.field_49631);
        if (customName != null) {
            color = banditTierColorFromComponent(customName, false);
            if (color != 0) return color;
        }

        class_2561 itemName = stack.method_58694(class_9334.field_50239);
        if (itemName != null) {
            color = banditTierColorFromComponent(itemName, false);
            if (color != 0) return color;
        }

        // E.g. a primary text of "elite bandit box" matches BANDIT_BOX_TIER_BEFORE and returns
        // 0xFF006CFF.
        String itemText = primaryItemText(stack);
        if (isBanditBoxText(itemText)) {
            color = banditTierColorFromText(itemText);
            if (color != 0) return color;
        }

        // Rebuilding the tooltip is expensive; only do it when the
        // displayed name mentions bandit.
        if (!itemText.contains("bandit")) return 0;

        // Each tooltip line is tried by its own text and, if that fails, by a second
        // normalize-and-match pass over its string.
        for (class_2561 line : tooltipLines(stack)) {
            color = banditTierColorFromComponent(line, false);
            if (color != 0) return color;
            String lineText = normalize(line.getString());
            if (isBanditBoxText(lineText)) {
                color = banditTierColorFromText(lineText);
                if (color != 0) return color;
            }
        }

        return 0;
    }

    /**
     * Checks fewer sources than the box version: primaryItemText already joins all three names, so
     * only lore, that joined text and the tooltip are scanned.
     */
    private static int banditBoxKeyTierColorInternal(class_1799 stack) {
        if (stack.method_7960()) return 0;

        // Try the lore first before paying for a full tooltip rebuild.
        int color = banditTierColorFromLore(stack, true);
        if (color != 0) return color;

        String itemText = primaryItemText(stack);
        if (isBanditBoxKeyText(itemText)) {
            color = banditTierColorFromText(itemText);
            if (color != 0) return color;
        }

        // Same gate as the box path: the tooltip is rebuilt only when the joined name text
        // contains "bandit".
        if (!itemText.contains("bandit")) return 0;

        for (class_2561 line : tooltipLines(stack)) {
            String lineText = normalize(line.getString());
            if (isBanditBoxKeyText(lineText)) {
                color = banditTierColorFromText(lineText);
                if (color != 0) return color;
            }
        }

        return 0;
    }

    /** Loot page tier classification. {@code null} = not a page or unrecognized color. */
    public static PageTier pageTier(class_1799 stack) {
        // Because every book tier source returns one of the six canonical colors or 0, a page
        // yields null here only when no tier was found.
        if (stack.method_7960() || !isPage(stack)) return null;
        return PageTier.fromColor(bookTierColor(stack));
    }

    private static boolean isSlotBotTicket(class_1799 stack) {
        String nameText = primaryItemText(stack);
        // E.g. "scrap slot bot ticket" is rejected while "scrap slot bot ticket sleeve" and "slot
        // bot ticket" are accepted.
        if (!nameText.contains("slot bot ticket")) return false;

        // Scrap tickets are excluded unless they are sleeves.
        return !nameText.contains("scrap") || nameText.contains("sleeve");
    }

    private static boolean isEnergyBooster(class_1799 stack) {
        // Requires the exact item type field_8687 before the name check, so the same words on
        // another item do not match.
        if (!stack.method_31574(class_1802.field_8687)) return false;
        return primaryItemText(stack).contains("energy booster");
    }

    public static int bookTierColor(class_1799 stack) {
        // Cached through TIER_CACHE, so a repeat call for the same item id and components skips
        // the tooltip rebuild done inside bookTierColorInternal.
        CacheEntry e = cacheLookup(stack);
        return e == null ? 0 : e.bookColor;
    }

    @SuppressWarnings("null")
    private static int bookTierColorInternal(class_1799 stack) {
        // Name, both lore lists and the two name components, normalized and joined, feed the plain
        // tier-word search.
        String itemText = searchableText(stack);
        int textTierColor = tierColorFromWords(itemText);
        int catalogTierColor = tierColorFromEnchantCatalog(stack);
        // The tooltip is always rebuilt here, even for stacks that do not look like books, since
        // its text decides looksLikeBook.
        List<class_2561> tooltip = tooltipLines(stack);
        String tooltipText = tooltipText(tooltip);
        // Book-likeness comes from the item type, the page check, or stat phrases such as "success
        // rate" in the names, lore or tooltip.
        boolean looksLikeBook = isBook(stack) || isPage(stack) || looksLikeCosmicBook(itemText) || looksLikeCosmicBook(tooltipText);
        if (looksLikeBook) {
            // First priority for book-like stacks: a tier word in the names alone, e.g. "godly
            // book" returns 0xFFFF5555 before any catalog lookup.
            int nameWordTier = tierColorFromWords(primaryItemText(stack));
            if (nameWordTier != 0) return nameWordTier;
        }

        // Catalog lookups come next, in order: lore lines, tooltip lines, then the three names,
        // each counted only for book-like stacks.
        int loreCatalogTierColor = tierColorFromLoreComponents(stack);
        if (loreCatalogTierColor != 0 && looksLikeBook) return loreCatalogTierColor;

        if (looksLikeBook) {
            for (class_2561 line : tooltip) {
                int lineCatalogTierColor = tierColorFromEnchantName(line.getString());
                if (lineCatalogTierColor != 0) return lineCatalogTierColor;
            }
        }

        if (catalogTierColor != 0 && looksLikeBook) return catalogTierColor;

        // A styled name color ends the search; non-book stacks then return 0, so a colored name
        // alone never gives them a tier.
        int namedTierColor = tierColorFromText(stack.method_7964());
        if (namedTierColor != 0) {
            return looksLikeBook ? preferNamedOrTextTier(namedTierColor, textTierColor) : 0;
        }

        class_2561 customName = stack.method_58694(class_9334.field_49631);
        if (customName != null) {
            namedTierColor = tierColorFromText(customName);
            if (namedTierColor != 0) {
                return looksLikeBook ? preferNamedOrTextTier(namedTierColor, textTierColor) : 0;
            }
        }

        class_2561 itemName = stack.method_58694(class_9334.field_50239);
        if (itemName != null) {
            namedTierColor = tierColorFromText(itemName);
            if (namedTierColor != 0) {
                return looksLikeBook ? preferNamedOrTextTier(namedTierColor, textTierColor) : 0;
            }
        }

        // Reached when no name carries a tier color, so a tier word anywhere in the searchable
        // text applies even to stacks that do not look like books.
        if (textTierColor != 0) return textTierColor;
        if (!looksLikeBook) return 0;

        // Last resort for book-like stacks: first styled color in any tooltip line, then a plain
        // word search over the whole joined tooltip.
        for (class_2561 line : tooltip) {
            int lineColor = tierColorFromText(line);
            if (lineColor != 0) return lineColor;
        }

        return tierColorFromWords(tooltipText);
    }

    /**
     * Tries the display name, then field_49631, then field_50239, returning the first rarity found
     * in EnchantCatalog.
     */
    private static int tierColorFromEnchantCatalog(class_1799 stack) {
        int color = tierColorFromEnchantName(stack.method_7964().getString());
        if (color != 0) return color;

        class_2561 customName = stack.method_58694(class_9334.field_49631);
        if (customName != null) {
            color = tierColorFromEnchantName(customName.getString());
            if (color != 0) return color;
        }

        class_2561 itemName = stack.method_58694(class_9334.field_50239);
        if (itemName != null) {
            color = tierColorFromEnchantName(itemName.getString());
            if (color != 0) return color;
        }

        return 0;
    }

    private static int tierColorFromLoreComponents(class_1799 stack) {
        class_9290 lore = stack.method_58694(class_9334.field_49632);
        if (lore == null) return 0;

        // comp_2400 is scanned before comp_2401 and the first catalog hit wins.
        int color = tierColorFromLoreList(lore.comp_2400());
        if (color != 0) return color;
        return tierColorFromLoreList(lore.comp_2401());
    }

    private static int tierColorFromLoreList(List<class_2561> lines) {
        if (lines == null) return 0;
        for (class_2561 line : lines) {
            int color = tierColorFromEnchantName(line.getString());
            if (color != 0) return color;
        }
        return 0;
    }

    /**
     * Strips everything from the first roman-numeral word or number to the end, e.g. "Sharp III"
     * normalizes to "sharp iii" and becomes "sharp"; an empty result skips the catalog lookup.
     */
    private static int tierColorFromEnchantName(String rawName) {
        String candidate = normalize(rawName)
                .replaceAll("\\b[ivxlcdm]+\\b.*$", "")
                .replaceAll("\\b\\d+\\b.*$", "")
                .trim();
        if (candidate.isEmpty()) return 0;

        // A name that is not in the catalog, or a rarity with no case in the switch, yields 0.
        return EnchantCatalog.byNameAny(candidate)
                .map(def -> tierColorFromRarity(def.rarity()))
                .orElse(0);
    }

    /**
     * Rarity strings are capitalized here, unlike the lowercase tier words handled by
     * tierColorFromTierWord.
     */
    private static int tierColorFromRarity(String rarity) {
        return switch (rarity) {
            case "Simple" -> 0xFFFFFFFF;
            case "Uncommon" -> 0xFF00E044;
            case "Elite" -> 0xFF006CFF;
            case "Ultimate" -> 0xFFFFFF55;
            case "Legendary" -> 0xFFFF8800;
            case "Godly" -> 0xFFFF5555;
            default -> 0;
        };
    }

    /**
     * E.g. a white-styled name gives 0xFFFFFFFF, and if the searchable text says "legendary" the
     * result is 0xFFFF8800 instead.
     */
    private static int preferNamedOrTextTier(int namedTierColor, int textTierColor) {
        // Prefer the separately parsed tier when the displayed item name is only white.
        return namedTierColor == 0xFFFFFFFF && textTierColor != 0 ? textTierColor : namedTierColor;
    }

    @SuppressWarnings("null")
    private static int tierColorFromText(class_2561 text) {
        // The lambda maps each visited style to its tier color or empty, using field_24360 as the
        // base style; with no match the result falls back to 0.
        return text.<Integer>method_27658((style, value) -> {
            int color = tierColorFromStyle(style);
            return color == 0 ? Optional.empty() : Optional.of(color);
        }, class_2583.field_24360).orElse(0);
    }

    /**
     * A style with no color gives 0; otherwise its RGB is mapped to the nearest tier family.
     */
    private static int tierColorFromStyle(class_2583 style) {
        class_5251 color = style.method_10973();
        return color == null ? 0 : tierColorFromRgb(color.method_27716());
    }

    private static int tierColorFromRgb(int rgb) {
        // E.g. 0xFFAA00 splits into red 255, green 170, blue 0; it fails the white, green, blue
        // and red tests and matches the orange family, giving 0xFF8800 with full alpha.
        int red = (rgb >> 16) & 0xFF;
        int green = (rgb >> 8) & 0xFF;
        int blue = rgb & 0xFF;

        // ── Enchantment Tier Colors ──
        // Simple: White (#FFFFFF)
        // Uncommon: Green (#00E044)
        // Elite: Blue (#006CFF)
        // Ultimate: Yellow (#FFFF55)
        // Legendary: Orange (#FF8800)
        // Godly: Red/Rose (#FF5555)
        //
        // Broader color families are accepted, not just the exact values.

        // WHITE family (Simple) - high brightness, low saturation
        if (red >= 235 && green >= 235 && blue >= 235)
            return 0xFFFFFFFF;

        if (green >= 170 && red <= 120 && blue <= 120)
            return 0xFF00E044;

        // The order of the families below matters: 0xFFAA00 also meets the yellow test, so
        // checking orange first is what makes it Legendary.
        if (blue >= 150 && red <= 120)
            return 0xFF006CFF;

        // --- RED family (Godly) ---
        // Match bright reds with minimal green/blue contamination.
        if (red >= 220 && green <= 100 && blue <= 100)
            return 0xFFFF5555;

        // --- ORANGE family (Legendary) ---
        // Match oranges with high red, medium green, low blue.
        if (red >= 200 && green >= 90 && green < 190 && blue <= 90)
            return 0xFFFF8800;

        // YELLOW family (Ultimate)
        if (red >= 220 && green >= 170 && blue <= 120)
            return 0xFFFFFF55;

        // Colors in no family, such as mid grays, return 0 so callers fall through to their next
        // source.
        return 0;
    }

    /**
     * Five fixed item types count as books; any other item needs looksLikeCosmicBook text to be
     * treated as one.
     */
    private static boolean isBook(class_1799 stack) {
        return stack.method_31574(class_1802.field_8529)
                || stack.method_31574(class_1802.field_8598)
                || stack.method_31574(class_1802.field_8674)
                || stack.method_31574(class_1802.field_8360)
                || stack.method_31574(class_1802.field_8361);
    }

    /** Loot pages: paper items whose name or lore mentions "page". */
    private static boolean isPage(class_1799 stack) {
        // The lore scan comes from searchableText, so a "page" anywhere in name or lore counts.
        return stack.method_31574(class_1802.field_8407) && searchableText(stack).contains("page");
    }

    /** Whether the text contains the stat lines typical of an enchant book tooltip. */
    private static boolean looksLikeCosmicBook(String itemText) {
        return itemText.contains("success rate")
                || itemText.contains("destroy rate")
                || itemText.contains("max level")
                || itemText.contains("works on");
    }

    /**
     * Tiers are checked from highest to lowest, so text naming both "elite" and "simple" returns
     * elite's 0xFF006CFF.
     */
    @SuppressWarnings("null")
    private static int tierColorFromWords(String itemText) {
        // Map tier name to color:
        // Godly (#FF5555 red), Legendary (#FF8800 orange), Ultimate (#FFFF55 yellow),
        // Elite (#006CFF blue), Uncommon (#00E044 green), Simple (#FFFFFF white)
        if (itemText.contains("godly"))
            return 0xFFFF5555;

        if (itemText.contains("legendary"))
            return 0xFFFF8800;

        if (itemText.contains("ultimate"))
            return 0xFFFFFF55;

        if (itemText.contains("elite"))
            return 0xFF006CFF;

        if (itemText.contains("uncommon"))
            return 0xFF00E044;

        if (itemText.contains("simple"))
            return 0xFFFFFFFF;

        return 0;
    }

    private static int banditTierColorFromText(String itemText) {
        Matcher matcher = BANDIT_BOX_TIER_BEFORE.matcher(itemText);
        // The before-tier form is tried first; the after-tier form is used only if it finds
        // nothing.
        if (matcher.find()) return tierColorFromTierWord(matcher.group(1));

        matcher = BANDIT_BOX_TIER_AFTER.matcher(itemText);
        if (matcher.find()) return tierColorFromTierWord(matcher.group(1));

        return 0;
    }

    private static int banditTierColorFromComponent(class_2561 component, boolean key) {
        if (component == null) return 0;
        String text = normalize(component.getString());
        // The key flag selects which phrase test applies, so box lookups ignore key lines and key
        // lookups ignore box lines.
        if (key ? !isBanditBoxKeyText(text) : !isBanditBoxText(text)) return 0;
        return banditTierColorFromText(text);
    }

    /**
     * Lines mentioning a key are excluded, e.g. "elite bandit box key" is key text only.
     */
    private static boolean isBanditBoxText(String text) {
        return text.contains("bandit box") && !isBanditBoxKeyText(text);
    }

    /**
     * Also accepts the shorter "bandit key" wording.
     */
    private static boolean isBanditBoxKeyText(String text) {
        return text.contains("bandit box key") || text.contains("bandit key");
    }

    /**
     * Same two-list lore order as tierColorFromLoreComponents, but matching bandit phrases instead
     * of catalog names.
     */
    private static int banditTierColorFromLore(class_1799 stack, boolean key) {
        class_9290 lore = stack.method_58694(class_9334.field_49632);
        if (lore == null) return 0;

        int color = banditTierColorFromLoreLines(lore.comp_2400(), key);
        if (color != 0) return color;
        return banditTierColorFromLoreLines(lore.comp_2401(), key);
    }

    private static int banditTierColorFromLoreLines(List<class_2561> lines, boolean key) {
        if (lines == null) return 0;
        for (class_2561 line : lines) {
            int color = banditTierColorFromComponent(line, key);
            if (color != 0) return color;
        }
        return 0;
    }

    /**
     * Takes the lowercase words captured by the bandit patterns and returns the same canonical
     * colors as tierColorFromRarity.
     */
    private static int tierColorFromTierWord(String tier) {
        return switch (tier) {
            case "simple" -> 0xFFFFFFFF;
            case "uncommon" -> 0xFF00E044;
            case "elite" -> 0xFF006CFF;
            case "ultimate" -> 0xFFFFFF55;
            case "legendary" -> 0xFFFF8800;
            case "godly" -> 0xFFFF5555;
            default -> 0;
        };
    }

    /**
     * Any colour outside the six tiers falls back to "simple". 0xFFFF8800 with "bandit_box" gives
     * "galretix_bandit_box_legendary".
     */
    private static String tierModelKey(int color, String itemType) {
        // Matching is on exact canonical values, which every tier source in this class produces.
        String tier = switch (color) {
            case 0xFFFFFFFF -> "simple";
            case 0xFF00E044 -> "uncommon";
            case 0xFF006CFF -> "elite";
            case 0xFFFFFF55 -> "ultimate";
            case 0xFFFF8800 -> "legendary";
            case 0xFFFF5555 -> "godly";
            default -> "simple";
        };
        return "galretix_" + itemType + "_" + tier;
    }

    @SuppressWarnings("null")
    private static List<class_2561> tooltipLines(class_1799 stack) {
        // A nested call on the same thread gets an empty list, so a tooltip builder that asks for
        // visuals cannot recurse back into a rebuild.
        if (READING_TOOLTIP.get()) return Collections.emptyList();
        class_310 client = class_310.method_1551();
        READING_TOOLTIP.set(Boolean.TRUE);
        try {
            // Uses the method_59528 context built from field_1687 when that is non-null, and the
            // fixed field_51353 context otherwise.
            class_1792.class_9635 context = client.field_1687 == null
                    ? class_1792.class_9635.field_51353
                    : class_1792.class_9635.method_59528(client.field_1687);
            return stack.method_7950(context, client.field_1724, class_1836.field_41070);
        } catch (RuntimeException exception) {
            // Any runtime failure while building the tooltip is treated as an empty tooltip, so
            // callers fall back to their other sources.
            return Collections.emptyList();
        } finally {
            // Reset in finally so a thrown exception cannot leave the guard set and block every
            // later tooltip read on this thread.
            READING_TOOLTIP.set(Boolean.FALSE);
        }
    }

    /**
     * Each line is normalized before joining with single spaces, so word searches can match across
     * line breaks.
     */
    private static String tooltipText(List<class_2561> lines) {
        List<String> normalized = new ArrayList<>();
        for (class_2561 line : lines) normalized.add(normalize(line.getString()));
        return String.join(" ", normalized);
    }

    @SuppressWarnings("null")
    private static String searchableText(class_1799 stack) {
        // Unlike primaryItemText, this also folds in both lore lists, which is what isPage and the
        // tier-word search rely on.
        StringBuilder builder = new StringBuilder(normalize(stack.method_7964().getString()));

        class_9290 lore = stack.method_58694(class_9334.field_49632);
        if (lore != null) {
            for (class_2561 line : lore.comp_2400()) builder.append(' ').append(normalize(line.getString()));
            for (class_2561 line : lore.comp_2401()) builder.append(' ').append(normalize(line.getString()));
        }
        class_2561 customName = stack.method_58694(class_9334.field_49631);
        if (customName != null) builder.append(' ').append(normalize(customName.getString()));
        class_2561 itemName = stack.method_58694(class_9334.field_50239);
        if (itemName != null) builder.append(' ').append(normalize(itemName.getString()));
        return builder.toString();
    }

    /**
     * Display name plus the two name components, without lore; used where only naming text should
     * count.
     */
    private static String primaryItemText(class_1799 stack) {
        StringBuilder builder = new StringBuilder(normalize(stack.method_7964().getString()));
        class_2561 customName = stack.method_58694(class_9334.field_49631);
        if (customName != null) builder.append(' ').append(normalize(customName.getString()));
        class_2561 itemName = stack.method_58694(class_9334.field_50239);
        if (itemName != null) builder.append(' ').append(normalize(itemName.getString()));
        return builder.toString();
    }

    /**
     * E.g. "Elite Bandit-Box Key!" becomes "elite bandit box key": lowercase, dashes and
     * underscores to spaces, other symbols to spaces, runs of spaces collapsed, then trimmed.
     */
    private static String normalize(String value) {
        return value.toLowerCase(Locale.ROOT)
                .replace("-", " ")
                .replace("_", " ")
                .replaceAll("[^a-z0-9 ]", " ")
                .replaceAll("\\s+", " ")
                .trim();
    }

    /**
     * Public view of the six tiers for pages; argb is the match key and textColor is a separate
     * display color.
     */
    @Environment(EnvType.CLIENT)
    public enum PageTier {
        SIMPLE("Simple", 0xFFFFFFFF, 0xFFFFFFFF),
        /**
         * Here textColor differs from argb, so text drawn for this tier does not reuse the glint
         * color.
         */
        UNCOMMON("Uncommon", 0xFF00E044, 0xFF55FF55),
        ELITE("Elite", 0xFF006CFF, 0xFF5599FF),
        ULTIMATE("Ultimate", 0xFFFFFF55, 0xFFFFFF55),
        LEGENDARY("Legendary", 0xFFFF8800, 0xFFFFAA00),
        GODLY("Godly", 0xFFFF5555, 0xFFFF5555);

        private final String label;
        private final int argb;
        private final int textColor;

        PageTier(String label, int argb, int textColor) {
            this.label = label;
            this.argb = argb;
            this.textColor = textColor;
        }

        public String label() { return label; }
        public int textColor() { return textColor; }

        /**
         * Linear scan for an exact argb match; 0 or any other value returns null.
         */
        private static PageTier fromColor(int color) {
            for (PageTier tier : values()) {
                if (tier.argb == color) return tier;
            }
            return null;
        }
    }
}
