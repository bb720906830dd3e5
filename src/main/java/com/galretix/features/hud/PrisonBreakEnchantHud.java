/*
 * Shows a client-side list of the held tool's enchants. Every tenth tick, if the held item passes
 * a pickaxe check in a dimension whose id contains "prisonbreak", tick reads its tooltip and turns
 * enchant-like lines into styled name and level texts. It caches them with the widest name and
 * level widths, which render, getWidth and getHeight only read, so what they show can lag by up to
 * UPDATE_TICKS ticks. parseEnchant styles each entry by looking up its normalize key in
 * PB_ENCHANTS. render puts a Transmutation status line, from PrisonBreakTracker, above the list.
 */
package com.galretix.features.hud;

import com.galretix.ModConfig;
import com.galretix.ModProfiler;
import com.galretix.features.buildplanner.BuildPlannerState;
import com.galretix.features.mrping.PingUtil;
import com.galretix.features.mrping.PrisonBreakTracker;

import java.util.ArrayList;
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
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

@Environment(EnvType.CLIENT)
public class PrisonBreakEnchantHud extends BaseHud {
    // Matches single-line tooltip entries of the form "Enchant I" or "Enchant 5".
    private static final Pattern ENCHANT_LINE = Pattern.compile("^([A-Za-z][A-Za-z' -]{1,34})\\s+([IVXLCDM]{1,8}|\\d{1,2})(?:\\b|\\s|$).*");
    /**
     * tick reparses only when tickCounter is a multiple of this, so with 10 the tooltip is read on
     * every tenth call.
     */
    private static final int UPDATE_TICKS = 10;
    /**
     * Once this many entries are cached the loop stops, so any later distinct enchants are
     * dropped.
     */
    private static final int MAX_LINES = 12;
    /**
     * Pixel gap between the widest name and the level column; render and getWidth both add it, so
     * the drawn layout and the reported width agree.
     */
    private static final int LEVEL_GAP = 6;

    // Known enchants: display name, rarity color, max level and the highest level shown underlined (0 = none).
    private static final Map<String, PbEnchant> PB_ENCHANTS = Map.ofEntries(
            pb("shatter", "Shatter", class_124.field_1065, 6, 0),
            pb("powerball", "Powerball", class_124.field_1065, 3, 4),
            pb("momentum", "Momentum", class_124.field_1065, 5, 6),
            pb("lucky", "Lucky", class_124.field_1065, 3, 4),
            pb("meteor hunter", "Meteor Hunter", class_124.field_1054, 5, 0),
            pb("fracture", "Fracture", class_124.field_1054, 5, 0),
            pb("super breaker", "Super Breaker", class_124.field_1078, 5, 0),
            pb("shard discovery", "Shard Discovery", class_124.field_1078, 5, 0),
            pb("replenish", "Replenish", class_124.field_1078, 5, 0),
            pb("transfuse", "Transfuse", class_124.field_1060, 3, 0),
            pb("energy collector", "Energy Collector", class_124.field_1060, 5, 0),
            pb("alchemy", "Alchemy", class_124.field_1060, 3, 0),
            pb("ore magnet", "Ore Magnet", class_124.field_1068, 5, 0),
            pb("feed", "Feed", class_124.field_1068, 1, 0),
            pb("efficiency", "Efficiency", class_124.field_1068, 5, 8)
    );

    /**
     * Rebuilt only by tick and read by render, getWidth and getHeight; ordered by each enchant's
     * last occurrence in the tooltip.
     */
    private final List<RenderLine> cachedLines = new ArrayList<>();
    /**
     * Pixel widths measured with the client font; reset to 0 on every refresh so an empty cache
     * reports zero.
     */
    private int cachedMaxNameW = 0;
    private int cachedMaxLevelW = 0;
    private int tickCounter = 0;

    public PrisonBreakEnchantHud() {
        super("pbenchants", true, 10, 1000, 1.0f);
    }

    @Override
    public void tick(class_310 mc) {
        // The cache is left untouched between refreshes, so stale lines stay drawn for up to nine
        // calls.
        tickCounter++;
        if (tickCounter % UPDATE_TICKS != 0) return;

        // Clearing before shouldShow means putting the pickaxe away empties the list at the next
        // refresh, and getHeight drops back to one line.
        cachedLines.clear();
        cachedMaxNameW = 0;
        cachedMaxLevelW = 0;

        if (!shouldShow(mc)) return;
        class_1799 stack = mc.field_1724.method_6047();

        // The finally block records the timing even if building the tooltip throws; the exception
        // still propagates and the cache stays empty.
        long started = ModProfiler.begin();
        try {
            List<class_2561> tooltip = stack.method_7950(class_1792.class_9635.method_59528(mc.field_1687), mc.field_1724, class_1836.field_41070);
            // Keyed by normalized name; remove-then-put moves a repeated enchant to its last
            // position and keeps that occurrence, so "Lucky II" then "Lucky III" yields one Lucky
            // III entry placed after the lines between them.
            Map<String, EnchantLine> deduped = new LinkedHashMap<>();
            for (int i = 0; i < tooltip.size(); i++) {
                class_2561 line = tooltip.get(i);
                // Skip enchant-like headers that introduce a description block.
                if (looksLikeSkinDescriptionHeader(tooltip, i)) continue;
                EnchantLine enchant = parseEnchant(line);
                if (enchant == null) continue;

                String key = normalize(enchant.rawName());
                if (deduped.containsKey(key)) deduped.remove(key);
                deduped.put(key, enchant);
            }

            class_327 font = mc.field_1772;
            // Widths are measured once per refresh here, so render does no text measuring.
            for (EnchantLine enchant : deduped.values()) {
                int nameW = font.method_27525(enchant.name());
                int levelW = font.method_27525(enchant.level());
                cachedLines.add(new RenderLine(enchant.name(), enchant.level(), levelW));
                cachedMaxNameW = Math.max(cachedMaxNameW, nameW);
                cachedMaxLevelW = Math.max(cachedMaxLevelW, levelW);

                // Checked after adding, so the cache never holds more than MAX_LINES entries.
                if (cachedLines.size() >= MAX_LINES) break;
            }
        } finally {
            ModProfiler.end("hud.tick.pbenchants.tooltip_parse", started);
        }
    }

    @Override
    public void render(class_332 g, class_310 mc) {
        // Returning before the placeholder means a disabled HUD draws nothing, even while the
        // editor is open.
        if (!ModConfig.prisonBreakEnchantHudEnabled) return;
        if (!shouldShow(mc)) {
            if (isEditorOpen()) drawEditorPlaceholder(g, mc, "PrisonBreak Enchants HUD (no pickaxe)");
            return;
        }

        class_327 font = mc.field_1772;
        // Must match the 10 pixels per line that getHeight uses.
        int lineH = 10;

        boolean gotTransmutation = PrisonBreakTracker.isTransmutationObtainedThisRound();
        class_2561 transmutationLine = class_2561.method_43470((gotTransmutation ? "✔" : "✖") + " Transmutation")
                .method_27696(class_2583.field_24360.method_10982(true).method_36139(gotTransmutation ? 0x55FF55 : 0xFF5555));
        class_2561 enchantsHeader = class_2561.method_43470("Enchants")
                .method_27696(class_2583.field_24360.method_36139(0x55FFFF));

        boolean hasEnchants = !cachedLines.isEmpty();
        int dy = 0;

        g.method_51439(font, transmutationLine, x, y + dy, -1, true);
        dy += lineH;
        if (hasEnchants) {
            g.method_51439(font, enchantsHeader, x, y + dy, -1, true);
            dy += lineH;
            // Levels are right-aligned: with x 0, widest name 50 and widest level 12, levelColX is
            // 56, and a level 4 wide is drawn at 64, so it ends at 68 like the widest.
            int levelColX = x + cachedMaxNameW + LEVEL_GAP;
            for (RenderLine line : cachedLines) {
                g.method_51439(font, line.name(), x, y + dy, -1, true);
                g.method_51439(font, line.level(), levelColX + (cachedMaxLevelW - line.levelW()), y + dy, -1, true);
                dy += lineH;
            }
        }
    }

    @Override
    public int getWidth(class_310 mc) {
        // Fixed fallback width before the font exists.
        if (mc.field_1772 == null) return 120;
        class_327 font = mc.field_1772;
        int rowW = cachedLines.isEmpty() ? 0 : (cachedMaxNameW + LEVEL_GAP + cachedMaxLevelW);
        // The cross variant is measured for both states, so the width does not change when the
        // status flips.
        int w = Math.max(rowW, font.method_1727("✖ Transmutation"));
        w = Math.max(w, font.method_1727("Enchants"));
        return w + 8;
    }

    @Override
    public int getHeight(class_310 mc) {
        // Transmutation alone is one line; otherwise header and entries follow, e.g. 3 enchants
        // give 5 lines and 53 pixels including the 3-pixel padding.
        int lines = cachedLines.isEmpty() ? 1 : (1 + 1 + cachedLines.size());
        return 10 * lines + 3;
    }

    @Override
    public String getDisplayName() {
        return "PrisonBreak enchants";
    }

    private static boolean shouldShow(class_310 mc) {
        if (!ModConfig.prisonBreakEnchantHudEnabled) return false;
        if (mc == null || mc.field_1724 == null || mc.field_1687 == null) return false;
        // While the editor is open the dimension check is skipped, so the HUD can be placed
        // anywhere, but a pickaxe-like held item is still required.
        if (!isEditorOpen()) {
            String dimension = PingUtil.currentDimensionId(mc);
            if (dimension == null || !dimension.toLowerCase(Locale.ROOT).contains("prisonbreak")) return false;
        }
        return isPickaxeLike(mc.field_1724.method_6047());
    }

    private static boolean isPickaxeLike(class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        // Registry ids are lowercased first, so any id containing "pickaxe", such as a diamond
        // pickaxe's, passes at once.
        String id = class_7923.field_41178.method_10221(stack.method_7909()).toString().toLowerCase(Locale.ROOT);
        if (id.contains("pickaxe")) return true;
        // Breeze rods and prismarine shards count only when their names or data mention a pickaxe.
        if (!id.equals("minecraft:breeze_rod") && !id.equals("minecraft:prismarine_shard")) return false;
        // The stack's name and the text of three data components are joined with spaces and
        // searched together.
        String text = clean(stack.method_7964().getString());
        class_2561 custom = stack.method_58694(class_9334.field_49631);
        if (custom != null) text += " " + clean(custom.getString());
        class_2561 itemName = stack.method_58694(class_9334.field_50239);
        if (itemName != null) text += " " + clean(itemName.getString());
        // Any failure reading the custom data is swallowed, leaving that part out of the searched
        // text.
        try {
            class_9279 customData = stack.method_58694(class_9334.field_49628);
            if (customData != null) text += " " + clean(customData.method_57461().toString());
        } catch (Exception ignored) {}
        String lower = text.toLowerCase(Locale.ROOT);
        return lower.contains("pickaxe") || lower.contains("cosmic energy") || lower.contains("powerball");
    }

    private static EnchantLine parseEnchant(class_2561 component) {
        String text = clean(component.getString());
        if (text.isBlank()) return null;
        String lower = text.toLowerCase(Locale.ROOT);
        // Lines with these words are rejected before matching, even if they would otherwise look
        // like "Name Level". The known enchant Energy Collector is the one exception to "energy".
        if (lower.contains("cosmic energy") || lower.contains("level") || lower.contains("xp")
                || (lower.contains("energy") && !lower.startsWith("energy collector"))
                || lower.contains("right click") || lower.contains("left click") || lower.contains("blocks mined")
                || lower.contains("durability") || lower.contains("pickaxe")) return null;
        // The name must start with a letter and run 2 to 35 characters, followed by whitespace and
        // 1 to 8 Roman letters or 1 to 2 digits; "Super Breaker 12" gives name "Super Breaker" and
        // level "12".
        Matcher m = ENCHANT_LINE.matcher(text);
        String rawName;
        String levelText;
        int level;
        if (m.matches()) {
            rawName = m.group(1).trim();
            levelText = m.group(2).trim();
            level = parseLevel(levelText);
        } else {
            PbEnchant fallbackEnchant = PB_ENCHANTS.get(normalize(text));
            if (fallbackEnchant == null || fallbackEnchant.maxLevel() != 1) return null;
            rawName = fallbackEnchant.name();
            levelText = "I";
            level = 1;
        }
        // Very short names and the word "item" are treated as non-enchants even when the pattern
        // matched.
        if (rawName.length() < 3 || rawName.equalsIgnoreCase("item")) return null;

        Optional<PbEnchant> def = Optional.ofNullable(PB_ENCHANTS.get(normalize(rawName)));
        // Only enchants with a positive underlineLevel can be over max: Momentum (max 5, underline
        // 6) is over max at 6 but not at 7, while Efficiency covers 6 to 8.
        boolean overMax = def.map(d -> d.underlineLevel() > 0 && level > d.maxLevel() && level <= d.underlineLevel()).orElse(false);
        // Unknown enchants never count as maxed, whatever their level.
        boolean maxReached = def.map(d -> level >= d.maxLevel()).orElse(false);
        // The tooltip line's own color is used for the name only when the enchant is not in
        // PB_ENCHANTS.
        int fallbackColor = fallbackColor(component);
        class_124 nameColor = def.map(PbEnchant::color).orElse(null);

        class_5250 name = class_2561.method_43470(rawName);
        if (nameColor != null) {
            name = name.method_27692(nameColor);
        } else {
            name = name.method_27694(style -> style.method_36139(fallbackColor));
        }
        // Every entry at or above its max level gets extra formatting on both name and level.
        if (maxReached) {
            name = name.method_27661().method_27692(class_124.field_1067);
        }

        // Any level parsed to a positive number is passed through BuildPlannerState.toRoman, so
        // digit and Roman inputs go through one conversion; a level of 0 keeps the raw text.
        class_5250 levelComp = class_2561.method_43470(normalizedLevel(levelText, level)).method_27692(class_124.field_1075);
        if (maxReached) {
            levelComp = levelComp.method_27661().method_27692(class_124.field_1067);
        }
        // Over-max levels get a second formatting on top of the maxed one, since overMax implies
        // maxReached.
        if (overMax) {
            levelComp = levelComp.method_27661().method_27692(class_124.field_1073);
        }
        return new EnchantLine(name, levelComp, rawName);
    }

    private static boolean looksLikeSkinDescriptionHeader(List<class_2561> tooltip, int index) {
        // A known enchant line followed by description-like lines is a header, not an enchant entry.
        String text = clean(tooltip.get(index).getString());
        if (text.isBlank()) return false;
        Matcher m = ENCHANT_LINE.matcher(text);
        if (!m.matches()) return false;
        String rawName = m.group(1);
        if (!PB_ENCHANTS.containsKey(normalize(rawName))) return false;

        int descriptionBodyLines = 0;
        // Scans at most the next three lines, stopping at the first blank one; for index 5 it
        // checks 6, 7 and 8.
        for (int i = index + 1; i < Math.min(tooltip.size(), index + 4); i++) {
            String next = clean(tooltip.get(i).getString()).toLowerCase(Locale.ROOT);
            if (next.isBlank()) break;
            if (next.contains("chance") || next.contains("grants") || next.contains("reward")
                    || next.contains("mining speed") || next.matches(".*\\bfor\\s+\\d+s.*")) {
                descriptionBodyLines++;
            }
        }
        // A single description-like line is enough to treat the enchant line as a header.
        return descriptionBodyLines > 0;
    }

    private static int parseLevel(String levelText) {
        try { return Integer.parseInt(levelText); }
        catch (NumberFormatException ignored) {
            return switch (levelText.toUpperCase(Locale.ROOT)) {
                case "I" -> 1;
                case "II" -> 2;
                case "III" -> 3;
                case "IV" -> 4;
                case "V" -> 5;
                case "VI" -> 6;
                case "VII" -> 7;
                case "VIII" -> 8;
                case "IX" -> 9;
                case "X" -> 10;
                default -> 0;
            };
        }
    }

    private static String normalizedLevel(String original, int level) {
        return level > 0 ? BuildPlannerState.toRoman(level) : original;
    }

    /**
     * Lines whose style has no color fall back to white.
     */
    private static int fallbackColor(class_2561 component) {
        class_5251 color = component.method_10866().method_10973();
        return color == null ? 0xFFFFFF : color.method_27716();
    }

    private static Map.Entry<String, PbEnchant> pb(String id, String name, class_124 color, int maxLevel, int underlineLevel) {
        return Map.entry(id, new PbEnchant(name, color, maxLevel, underlineLevel));
    }

    /**
     * Both table keys and lookups go through this, so "Ore-Magnet" and "Ore_Magnet" both become
     * "ore magnet"; null becomes "".
     */
    private static String normalize(String value) {
        if (value == null) return "";
        return value.toLowerCase(Locale.ROOT)
                .replace("'", "")
                .replace("-", " ")
                .replace("_", " ")
                .replaceAll("[^a-z0-9 ]", "")
                .replaceAll("\\s+", " ")
                .trim();
    }

    /**
     * Strips section-sign formatting codes and collapses whitespace, so "§6Lucky  §7III" becomes
     * "Lucky III".
     */
    private static String clean(String text) {
        if (text == null) return "";
        return text.replaceAll("(?i)§[0-9a-fk-or]", "").replaceAll("\\s+", " ").trim();
    }

    /**
     * An underlineLevel of 0 turns off the over-max styling for that enchant.
     */
    @Environment(EnvType.CLIENT)
    private record PbEnchant(String name, class_124 color, int maxLevel, int underlineLevel) {}

    /**
     * rawName stays plain text so tick can build the deduplication key from it.
     */
    @Environment(EnvType.CLIENT)
    private record EnchantLine(class_2561 name, class_2561 level, String rawName) {}

    /**
     * levelW is stored so render can right-align levels without measuring again.
     */
    @Environment(EnvType.CLIENT)
    private record RenderLine(class_2561 name, class_2561 level, int levelW) {}
}
