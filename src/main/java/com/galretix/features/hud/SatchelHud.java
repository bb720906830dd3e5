/*
 * Scans the player's inventory for satchel items and turns their name and lore text into fill
 * figures. This happens on every fifth tick, and only while the held item's registry id contains
 * "pickaxe". getSnapshot runs each slot through parseSatchel and parseFill, then caches the result
 * per world tick in static fields, so tick and the static estimatedValue share one scan per tick.
 * applySnapshot merges satchels that share a label into the aggregated list, which render,
 * getWidth and getHeight all read. When no pickaxe is held that list is cleared, which hides the
 * HUD.
 */
package com.galretix.features.hud;

import com.galretix.ModConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5251;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Satchel HUD: lists the player's satchels with a colored name, fill count and percentage,
 * and an item icon. Only shown while a pickaxe is held.
 * Satchel fill is parsed from the displayed name/lore ("Name (x / y)").
 * The percentage is colored red &gt;=90%, orange &gt;=75%, yellow &gt;=50%, green &lt;50%.
 */
@Environment(EnvType.CLIENT)
public class SatchelHud extends BaseHud {

    /**
     * Fill data for one satchel stack. valueOre is null for tier satchels and holds the collected
     * ore name for ore satchels; refined tells raw ore apart from refined items.
     */
    @Environment(EnvType.CLIENT)
    public record SatchelInfo(String label, String iconItem, int color, long current, long max, String valueOre, boolean refined) {
        /**
         * Integer percentage capped at 100, e.g. 450 of 500 gives 90. A zero or negative max
         * yields 0 instead of dividing by zero.
         */
        public int fillPercent() { return max <= 0 ? 0 : (int) Math.min(100, (current * 100) / max); }
    }

    // ==== Regex patterns ====
    private static final Pattern FILL_PATTERN = Pattern.compile("\\(([\\d,]+)\\s*/\\s*([\\d,]+)\\)");
    /**
     * Matches text like "1,200 / 5,000 Iron". The count must be followed by whitespace and a word,
     * so a bracketed "(x / y)" cannot match because its closing bracket sits in the way.
     */
    private static final Pattern ORES_FILL_PATTERN = Pattern.compile("([\\d,]+)\\s*/\\s*([\\d,]+)\\s+[A-Za-z]+", Pattern.CASE_INSENSITIVE);
    /**
     * A bare "x / y" pair, used only on lore lines that mention capacity.
     */
    private static final Pattern CAPACITY_NUM = Pattern.compile("([\\d,]+)\\s*/\\s*([\\d,]+)");
    private static final Pattern COLLECTS_PATTERN = Pattern.compile("automatically collects (.+?) while mining", Pattern.CASE_INSENSITIVE);
    private static final Pattern EXTRACT_HINT_PATTERN = Pattern.compile("/extract", Pattern.CASE_INSENSITIVE);
    /**
     * Lazy capture up to the first comma, e.g. "to extract gems, ..." captures "gems".
     */
    private static final Pattern EXTRACT_THING_PATTERN = Pattern.compile("to extract (.+?),", Pattern.CASE_INSENSITIVE);

    /**
     * Summed totals of all satchels that share one label; these are the rows that get drawn.
     */
    @Environment(EnvType.CLIENT)
    private record SatchelAgg(String label, String iconItem, int color, long totalCount, long totalCapacity) {
        /**
         * Same capped percentage as SatchelInfo, computed over the summed counts.
         */
        public int fillPercent() { return totalCapacity <= 0 ? 0 : (int) Math.min(100, (totalCount * 100L) / totalCapacity); }
    }

    /**
     * Rebuilt by applySnapshot and cleared when no pickaxe is held; render and the sizing methods
     * read it between rebuilds.
     */
    private final List<SatchelAgg> aggregated = new ArrayList<>();
    /**
     * Counts tick calls so that a rescan happens on every fifth one.
     */
    private int scanTicker = 0;

    /**
     * Maps an item id to its stack. Shared by all instances and never evicted.
     */
    private static final Map<String, class_1799> ICON_CACHE = new HashMap<>();

    @Environment(EnvType.CLIENT)
    private record SatchelSnapshot(List<SatchelInfo> found, double estimatedValue) {}
    /**
     * Result of the most recent scan, shared across instances. It is replaced whole rather than
     * changed, and its list is built with List.copyOf.
     */
    private static SatchelSnapshot cachedSnapshot = new SatchelSnapshot(List.of(), 0.0);
    /**
     * Tick on which the snapshot was taken. Long.MIN_VALUE makes sure the first call scans.
     */
    private static long cachedSnapshotTick = Long.MIN_VALUE;

    public SatchelHud() {
        super("satchel", /*defaultEnabled*/ true, 10, 120, 1.0f);
    }

    // ==============================
    // TICK
    // ==============================
    @Override
    public void tick(class_310 client) {
        // With no player there is nothing to scan, and the scan counter does not advance.
        if (client.field_1724 == null) return;

        // Rescan every 5 ticks.
        scanTicker++;
        if (scanTicker < 5) return;
        // The counter resets only when a cycle gets past the check above, so scans run on calls 5,
        // 10, 15 and so on.
        scanTicker = 0;

        // Show ONLY when a pickaxe is held. Otherwise clear so nothing lingers.
        class_1799 held = client.field_1724.method_6047();
        // An empty hand or any non-pickaxe item clears the rows at once, rather than leaving the
        // last scan on screen.
        if (held.method_7960() || !class_7923.field_41178.method_10221(held.method_7909()).toString().toLowerCase().contains("pickaxe")) {
            aggregated.clear();
            return;
        }

        applySnapshot(getSnapshot(client));
    }

    private static SatchelSnapshot getSnapshot(class_310 client) {
        // Uses the world's tick counter as the cache key. Without a world it falls back to
        // wall-clock time in 50 ms steps.
        long tick = client.field_1687 == null ? System.currentTimeMillis() / 50L : client.field_1687.method_75260();
        // A second caller within the same tick, such as tick followed by estimatedValue, reuses
        // the scan instead of walking the inventory again.
        if (cachedSnapshotTick == tick) return cachedSnapshot;

        List<SatchelInfo> found = new ArrayList<>();
        // Needs a player; both callers check field_1724 before getting here.
        class_1661 inv = client.field_1724.method_31548();
        double estimated = 0.0;
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_7960()) continue;
            SatchelInfo info = parseSatchel(stack);
            if (info != null) {
                found.add(info);
                if (info.valueOre() != null) {
                    // Adds count times a per-item rate, looked up by the upper-cased ore name. For
                    // example, 100 refined "Iron" gives 100 × 0.85 = 85.0. Names not in the table,
                    // such as "Deepslate Iron", add 0.
                    estimated += info.current() * valuePerItem(info.valueOre().toUpperCase(Locale.ROOT), info.refined());
                }
            }
        }
        cachedSnapshot = new SatchelSnapshot(List.copyOf(found), estimated);
        cachedSnapshotTick = tick;
        return cachedSnapshot;
    }

    /** Estimated value of the ore satchel contents in the player's inventory.
     * Returns -1 when there is no player to scan. */
    public static double estimatedValue(class_310 client) {
        if (client == null || client.field_1724 == null) return -1.0;
        SatchelSnapshot snapshot = getSnapshot(client);
        // With no satchels found this returns 0.0, which callers can tell apart from the -1
        // returned for a missing player.
        return snapshot.found().isEmpty() ? 0.0 : snapshot.estimatedValue();
    }

    private void applySnapshot(SatchelSnapshot snapshot) {
        // Insertion-ordered maps keep the rows in the inventory order of each label's first
        // satchel.
        Map<String, long[]> agg = new LinkedHashMap<>();
        Map<String, String> iconMap = new LinkedHashMap<>();
        Map<String, Integer> colorMap = new LinkedHashMap<>();
        for (SatchelInfo s : snapshot.found()) {
            // Sums counts and capacities per label. For example, two "Iron Ore Satchel" stacks at
            // 100/500 and 300/500 become one row at 400/1000, which is 40%. The first stack's icon
            // and color are the ones kept.
            agg.computeIfAbsent(s.label, k -> new long[]{0, 0});
            agg.get(s.label)[0] += s.current;
            agg.get(s.label)[1] += s.max;
            iconMap.putIfAbsent(s.label, s.iconItem);
            colorMap.putIfAbsent(s.label, s.color);
        }
        aggregated.clear();
        for (var entry : agg.entrySet()) {
            aggregated.add(new SatchelAgg(entry.getKey(), iconMap.get(entry.getKey()), colorMap.get(entry.getKey()), entry.getValue()[0], entry.getValue()[1]));
        }
    }

    // ==============================
    // PARSING
    // ==============================
    private static SatchelInfo parseSatchel(class_1799 stack) {
        // Lore may be absent, which gives an empty line list and an empty joined text.
        class_9290 lore = stack.method_58694(class_9334.field_49632);
        List<class_2561> loreLines = lore == null ? List.of() : lore.comp_2400();
        // Lines are joined with spaces so that a phrase like "automatically collects ... while
        // mining" is found even when it wraps across lore lines.
        String loreText = joinLore(loreLines);
        String displayName = stack.method_7964().getString();

        // ---- Ore Satchel detection (lore-based: "automatically collects X while mining") ----
        Matcher cm = COLLECTS_PATTERN.matcher(loreText);
        // Ore detection runs first, so an item whose lore matches both this and the /extract hint
        // is treated as an ore satchel.
        if (cm.find()) {
            String collected = cm.group(1).trim();
            // Refined means the collected thing does not end in " ore". "Iron Ore" gives raw ore
            // "Iron", labelled "Iron Ore Satchel"; "Iron" gives refined "Iron", labelled "Iron
            // Satchel".
            boolean refined = !collected.toLowerCase(Locale.ROOT).endsWith(" ore");
            String ore = collected.replaceAll("(?i)\\s*ore$", "").trim();
            long[] fill = parseFill(displayName, loreLines);
            String label = ore + (refined ? " Satchel" : " Ore Satchel");
            // Unlike tier satchels, an ore satchel is kept even when no fill is found, and then
            // shows 0/0 at 0%.
            return new SatchelInfo(label, getIconForOre(ore, refined), getOreColor(ore), fill[0], fill[1], ore, refined);
        }

        // ---- Tier satchel detection (has /extract or is named "Satchel") ----
        boolean isTierSatchel = EXTRACT_HINT_PATTERN.matcher(loreText).find()
                || displayName.toLowerCase(Locale.ROOT).contains("satchel");
        if (isTierSatchel) {
            // The config flag hides tier satchels only; ore satchels have already returned above.
            if (ModConfig.satchelHudHideSpecial) return null; // hide all tier satchels
            long[] fill = parseFill(displayName, loreLines);
            // A tier satchel with no positive parsed capacity is dropped, so an item that merely
            // has "satchel" in its name but no fill does not show.
            if (fill[1] <= 0) return null;
            String label = satchelLabel(displayName, loreText);
            String icon = class_7923.field_41178.method_10221(stack.method_7909()).toString(); // own item icon
            // The color is taken from the first colored segment of the item name, defaulting to
            // opaque white.
            return new SatchelInfo(label, icon, nameColor(stack, 0xFFFFFFFF), fill[0], fill[1], null, false);
        }

        return null;
    }

    /**
     * Tries sources from most to least specific and returns the first hit as {current, max}. The
     * order is "x / y Word" in the name, then in any lore line, then a bare "x / y" on a lore line
     * that mentions capacity, then "(x / y)" in the name, then "(x / y)" in lore. Returns {0, 0}
     * when nothing matches.
     */
    private static long[] parseFill(String displayName, List<class_2561> loreLines) {
        Matcher om = ORES_FILL_PATTERN.matcher(displayName);
        if (om.find()) return new long[]{ parseNum(om.group(1)), parseNum(om.group(2)) };

        for (class_2561 line : loreLines) {
            Matcher lom = ORES_FILL_PATTERN.matcher(line.getString());
            if (lom.find()) return new long[]{ parseNum(lom.group(1)), parseNum(lom.group(2)) };
        }

        for (class_2561 line : loreLines) {
            String s = line.getString();
            if (!s.toLowerCase(Locale.ROOT).contains("capacity")) continue;
            Matcher cm = CAPACITY_NUM.matcher(s);
            if (cm.find()) return new long[]{ parseNum(cm.group(1)), parseNum(cm.group(2)) };
        }

        Matcher m = FILL_PATTERN.matcher(displayName);
        if (m.find()) return new long[]{ parseNum(m.group(1)), parseNum(m.group(2)) };

        // A "(x / y)" right after a cosmic energy line belongs to the energy, not the fill.
        boolean afterEnergy = false;
        for (class_2561 line : loreLines) {
            String s = line.getString();
            // The flag stays set across non-matching lines. It is cleared only by the next
            // bracketed pair, which is skipped, so a later pair is then taken as the fill.
            if (s.toLowerCase(Locale.ROOT).contains("cosmic energy")) { afterEnergy = true; continue; }
            Matcher lm = FILL_PATTERN.matcher(s);
            if (lm.find()) {
                if (afterEnergy) { afterEnergy = false; continue; }
                return new long[]{ parseNum(lm.group(1)), parseNum(lm.group(2)) };
            }
        }
        return new long[]{0, 0};
    }

    private static long parseNum(String s) {
        // Strips thousands commas, e.g. "12,345" becomes 12345. Anything Long.parseLong rejects,
        // including values beyond the long range, becomes 0.
        try { return Long.parseLong(s.replace(",", "")); } catch (Exception e) { return 0; }
    }

    private static String joinLore(List<class_2561> loreLines) {
        StringBuilder sb = new StringBuilder();
        // Each line gets a trailing space, so a non-empty result ends with one.
        for (class_2561 line : loreLines) sb.append(line.getString()).append(' ');
        return sb.toString();
    }

    private static int nameColor(class_1799 stack, int fallback) {
        // The visitor stops at the first non-empty result, so only the first style in the name
        // that carries a color counts.
        Optional<Integer> c = stack.method_7964().method_27658((style, str) -> {
            class_5251 col = style.method_10973();
            return col == null ? Optional.empty() : Optional.of(col.method_27716());
        }, class_2583.field_24360);
        // The visitor yields an RGB value with no alpha; OR-ing in 0xFF000000 makes it opaque for
        // drawing.
        return c.map(v -> 0xFF000000 | v).orElse(fallback);
    }

    private static String satchelLabel(String displayName, String loreText) {
        // Removes the "(x / y)" fill so the label shows only the name, e.g. "Gem Satchel (3 / 10)"
        // becomes "Gem Satchel".
        String stripped = FILL_PATTERN.matcher(displayName).replaceAll("").trim();
        if (stripped.toLowerCase(Locale.ROOT).contains("satchel")) return trimLabel(stripped);
        Matcher tm = EXTRACT_THING_PATTERN.matcher(loreText);
        // Falls back to the lore's "to extract X," wording, e.g. "gems" becomes "Gems Satchel".
        if (tm.find()) return trimLabel(capitalize(tm.group(1).trim()) + " Satchel");
        return "Satchel";
    }

    private static String trimLabel(String s) {
        // Names over 24 characters are cut to 22 plus "..", so the result is 24 characters long.
        return s.length() > 24 ? s.substring(0, 22) + ".." : s;
    }

    private static String capitalize(String s) {
        if (s.isEmpty()) return s;
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    // ==============================
    // ICONS / COLORS
    // ==============================
    private static String getIconForOre(String oreType, boolean refined) {
        // The "block of " and "deepslate " prefixes map to block or deepslate ore items regardless
        // of refined. An unknown ore name in any branch shows a chest.
        String key = oreType.toLowerCase(Locale.ROOT).trim();
        if (key.startsWith("block of ")) {
            return switch (key.substring("block of ".length())) {
                case "coal" -> "minecraft:coal_block";
                case "iron" -> "minecraft:iron_block";
                case "lapis" -> "minecraft:lapis_block";
                case "redstone" -> "minecraft:redstone_block";
                case "gold" -> "minecraft:gold_block";
                case "diamond" -> "minecraft:diamond_block";
                case "emerald" -> "minecraft:emerald_block";
                default -> "minecraft:chest";
            };
        }
        if (key.startsWith("deepslate ")) {
            return switch (key.substring("deepslate ".length())) {
                case "coal" -> "minecraft:deepslate_coal_ore";
                case "iron" -> "minecraft:deepslate_iron_ore";
                case "lapis" -> "minecraft:deepslate_lapis_ore";
                case "redstone" -> "minecraft:deepslate_redstone_ore";
                case "gold" -> "minecraft:deepslate_gold_ore";
                case "diamond" -> "minecraft:deepslate_diamond_ore";
                case "emerald" -> "minecraft:deepslate_emerald_ore";
                default -> "minecraft:chest";
            };
        }
        return switch (key) {
            case "coal" -> refined ? "minecraft:coal" : "minecraft:coal_ore";
            case "iron" -> refined ? "minecraft:iron_ingot" : "minecraft:iron_ore";
            case "lapis" -> refined ? "minecraft:lapis_lazuli" : "minecraft:lapis_ore";
            case "redstone" -> refined ? "minecraft:redstone" : "minecraft:redstone_ore";
            case "gold" -> refined ? "minecraft:gold_ingot" : "minecraft:gold_ore";
            case "diamond" -> refined ? "minecraft:diamond" : "minecraft:diamond_ore";
            case "emerald" -> refined ? "minecraft:emerald" : "minecraft:emerald_ore";
            default -> "minecraft:chest";
        };
    }

    private static int getOreColor(String oreType) {
        String key = oreType.toLowerCase(Locale.ROOT).trim();
        // Prefixes are stripped so that "Deepslate Gold" and "Block of Gold" share gold's color.
        if (key.startsWith("block of ")) key = key.substring("block of ".length());
        else if (key.startsWith("deepslate ")) key = key.substring("deepslate ".length());
        return switch (key) {
            case "coal" -> 0xFF555555;
            case "iron" -> 0xFFAAAAAA;
            case "lapis" -> 0xFF5555FF;
            case "redstone" -> 0xFFFF5555;
            case "gold" -> 0xFFFFAA00;
            case "diamond" -> 0xFF55FFFF;
            case "emerald" -> 0xFF55FF55;
            default -> 0xFFFFFFFF;
        };
    }

    private static int percentColor(int pct) {
        if (pct >= 90) return 0xFFFF5555;
        if (pct >= 75) return 0xFFFFAA00;
        if (pct >= 50) return 0xFFFFFF55;
        return 0xFF55FF55;
    }

    // ==============================
    // RENDER
    // ==============================
    @Override
    public void render(class_332 g, class_310 mc) {
        if (mc.field_1724 == null) return;
        if (aggregated.isEmpty()) {
            if (isEditorOpen()) drawEditorPlaceholder(g, mc, "Satchel HUD (empty)");
            return;
        }

        // These spacings must match getHeight, which recomputes the same per-satchel total of 14 +
        // 1 + 9 + 2 = 26 pixels.
        int fontH = 9;
        int rowH = Math.max(fontH, 14);
        int lineGap = 2;
        int headerGap = 4;
        int countGap = 1;

        class_2561 header = class_2561.method_43470("Satchels: " + aggregated.size()).method_27695(class_124.field_1076, class_124.field_1067, class_124.field_1073);
        g.method_51439(mc.field_1772, header, x, y, 0xFFFF55FF, true);

        // Rows start below the header line, at 9 + 4 = 13 pixels.
        int drawY = fontH + headerGap;
        for (SatchelAgg satchel : aggregated) {
            int pct = satchel.fillPercent();

            class_1799 icon = getIconStack(satchel.iconItem);
            // Text is indented 17 pixels past an icon; a missing or unknown icon leaves no gap.
            int textX = icon.method_7960() ? 0 : 17;
            if (!icon.method_7960()) {
                // (rowH - 14) / 2 is 0 with these metrics, so the icon sits at the top of the row.
                g.method_51427(icon, x, y + drawY + (rowH - 14) / 2);
            }

            String name = satchel.label + ": ";
            // The name is centred in the 14-pixel row: (14 - 9) / 2 = 2 pixels down.
            g.method_51433(mc.field_1772, name, x + textX, y + drawY + (rowH - fontH) / 2, satchel.color, true);
            drawY += rowH + countGap;

            String countStr = formatNumber(satchel.totalCount) + "/" + formatNumber(satchel.totalCapacity);
            String pctStr = " (" + pct + "%)";
            g.method_51433(mc.field_1772, countStr, x + textX, y + drawY, 0xFFFFFFFF, true);
            // The percentage is drawn right after the count, positioned by the count's measured
            // width, so that it can take its own color.
            g.method_51433(mc.field_1772, pctStr, x + textX + mc.field_1772.method_1727(countStr), y + drawY, percentColor(pct), true);
            drawY += fontH + lineGap;
        }
    }

    private static String formatNumber(long v) {
        // Values below 1000 print as they are; larger ones get the default locale's grouping
        // separators, e.g. 12345 prints as "12,345" under an English locale.
        if (v < 1000) return String.valueOf(v);
        return String.format("%,d", v);
    }

    private static class_1799 getIconStack(String itemId) {
        // A null id or a failed lookup yields the empty stack, which render treats as no icon.
        if (itemId == null) return class_1799.field_8037;
        class_1799 cached = ICON_CACHE.get(itemId);
        if (cached != null) return cached;
        try {
            var item = class_7923.field_41178.method_63535(class_2960.method_60654(itemId));
            // An id that resolves to class_1802.field_8162 is cached as the empty stack, so it
            // draws no icon.
            class_1799 stack = (item == class_1802.field_8162) ? class_1799.field_8037 : new class_1799(item);
            ICON_CACHE.put(itemId, stack);
            return stack;
        } catch (Exception e) {
            return class_1799.field_8037;
        }
    }

    // Value per item of each ore type, refined or raw.
    private static double valuePerItem(String oreType, boolean refined) {
        if (oreType == null) return 0;
        // Keys are upper-case base ore names; getSnapshot upper-cases the name before calling.
        return switch (oreType) {
            case "COAL" -> refined ? 0.32 : 0.06;
            case "IRON" -> refined ? 0.85 : 0.17;
            case "LAPIS" -> refined ? 2.13 : 0.41;
            case "REDSTONE" -> refined ? 6.45 : 1.22;
            case "GOLD" -> refined ? 19.64 : 3.71;
            case "DIAMOND" -> refined ? 38.69 : 7.31;
            case "EMERALD" -> refined ? 115.93 : 21.88;
            default -> 0;
        };
    }

    // ==============================
    // SIZING
    // ==============================
    @Override
    public int getWidth(class_310 mc) {
        // Uses a fixed width when no font is available.
        if (mc.field_1772 == null) return 150;
        if (aggregated.isEmpty() && isEditorOpen()) return mc.field_1772.method_1727("Satchel HUD (empty)");
        int maxW = mc.field_1772.method_1727("Satchels: " + aggregated.size());
        for (SatchelAgg s : aggregated) {
            // The 17-pixel icon indent is reserved for every row, even rows with no icon, so this
            // width can exceed what render actually draws.
            int w = 17 + mc.field_1772.method_1727(s.label + ": ");
            String count = formatNumber(s.totalCount) + "/" + formatNumber(s.totalCapacity) + " (" + s.fillPercent() + "%)";
            w = Math.max(w, 17 + mc.field_1772.method_1727(count));
            maxW = Math.max(maxW, w);
        }
        // Adds 8 pixels of padding.
        return maxW + 8;
    }

    @Override
    public int getHeight(class_310 mc) {
        // Reserves 11 pixels for the editor placeholder line, otherwise nothing.
        if (aggregated.isEmpty()) return isEditorOpen() ? 11 : 0;
        int fontH = 9;
        int rowH = Math.max(fontH, 14);
        // Header of 9 + 4, then 26 per satchel, plus 8 padding; e.g. two satchels give 13 + 52 + 8
        // = 73.
        return fontH + 4 + aggregated.size() * (rowH + 1 + fontH + 2) + 8;
    }

    @Override public String getDisplayName() { return "Satchel HUD"; }
}
