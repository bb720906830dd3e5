/*
 * Adds an upgrade cost summary to gear enchant book item tooltips and to chat hover text. The
 * tooltip path checks the item and its stored custom data. It reads tier, level, max level and
 * required energy into a BookStats, using the tooltip text when the stored keys are absent.
 * buildCostLines then works the level-1 price back from the current level's energy and lists the
 * apply and running-total cost for each later level. The chat path parses the same values from
 * plain text only, with no tier. Both paths leave text untouched when it already holds the lines
 * they add, so the summary is never doubled.
 */
package com.galretix.features.book;

import com.galretix.ModConfig;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * Appends a computed upgrade cost summary to gear enchant book tooltips.
 */
@Environment(EnvType.CLIENT)
public final class EnchantBookTooltip {

    // --- Regex patterns ---
    private static final Pattern SUCCESS_RE        = Pattern.compile("(\\d{1,3}(?:[.,]\\d+)?)%\\s*Success",    Pattern.CASE_INSENSITIVE);
    private static final Pattern DESTROY_RE        = Pattern.compile("(\\d{1,3}(?:[.,]\\d+)?)%\\s*Destroy",    Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is the second number of "Energy: a / b", with commas allowed, and it is taken as the
     * required energy.
     */
    private static final Pattern ENERGY_RE         = Pattern.compile("Energy:\\s*[\\d,]+\\s*/\\s*([\\d,]+)",   Pattern.CASE_INSENSITIVE);
    /**
     * Unlabelled fallback for "(a / b)". Group 1 is again the second number.
     */
    private static final Pattern COSMIC_ENERGY_RE  = Pattern.compile("\\(\\s*[\\d,]+\\s*/\\s*([\\d,]+)\\s*\\)");
    private static final Pattern ROMAN_RE          = Pattern.compile("\\b([IVX]+)\\b");
    /**
     * A numeral directly followed by a parenthesized percentage, e.g. "Sharpness IV (75%)" yields
     * "IV".
     */
    private static final Pattern LEVEL_BEFORE_PCT  = Pattern.compile("\\b([IVXLCDM]+)\\s*\\(\\s*\\d+\\s*%\\s*\\)");
    private static final Pattern MAXLVL_RE         = Pattern.compile("Max(?:imum)?\\s+Level\\s*:?\\s*([IVX]+)",  Pattern.CASE_INSENSITIVE);

    /**
     * US integer format with comma grouping, e.g. 12500 becomes "12,500".
     */
    private static final NumberFormat NUM_FMT = NumberFormat.getIntegerInstance(Locale.US);

    public static void register() {
        // The config flags are read on every call, so toggling them takes effect without
        // registering again. Any exception is swallowed so tooltip rendering carries on.
        ItemTooltipCallback.EVENT.register((stack, ctx, flag, lines) -> {
            try {
                if (!ModConfig.isModActive() || !ModConfig.booksDetailEnabled) return;
                appendTooltip(stack, lines);
            } catch (Exception ignored) {}
        });
    }

    private static boolean appendTooltip(class_1799 stack, List<class_2561> lines) {
        // Skip if already added by us
        for (class_2561 t : lines) {
            String s = t.getString();
            // "Original price (L1)" and "Upgrade cost" both match these prefixes, so a list that
            // already holds this class's lines is left alone.
            if (s.startsWith("Original price") || s.startsWith("Upgrade cost")) return false;
        }

        if (!isEnchantBook(stack, lines)) return false;

        BookStats stats = parseBookStats(stack, lines);
        if (stats == null) return false;

        appendLines(lines, stats);
        return true;
    }

    /** Detects if this item is a gear enchant book. */
    private static boolean isEnchantBook(class_1799 stack, List<class_2561> lines) {
        // The item type must equal one fixed item before any data or text is checked.
        if (stack.method_7909() != class_1802.field_8598) return false;

        class_2487 pbv = readPublicBukkitValues(stack);
        if (pbv != null) {
            String customId  = readBukkitString(pbv, "cosmicprisons:custom_item_id");
            String enchantId = readBukkitString(pbv, "cosmicprisons:gear_enchant_id");
            // Any one of these stored keys, the matching custom id, or a non-blank enchant id is
            // enough to qualify.
            if (pbv.method_10545("cosmicprisons:gear_enchant_success")) return true;
            if (pbv.method_10545("cosmicprisons:gear_enchant_destroy"))  return true;
            if (pbv.method_10545("cosmicprisons:gear_enchant_required")) return true;
            if ("gear_enchant_book".equals(customId))                   return true;
            if (enchantId != null && !enchantId.isBlank())              return true;
        }

        // Text fallback: both a Success and a Destroy percentage must appear, possibly on
        // different lines.
        boolean hasS = false, hasD = false;
        for (class_2561 t : lines) {
            String s = t.getString();
            if (!hasS && SUCCESS_RE.matcher(s).find()) hasS = true;
            if (!hasD && DESTROY_RE.matcher(s).find()) hasD = true;
            if (hasS && hasD) return true;
        }
        return false;
    }

    /** Parses enchant book stats from the item NBT + tooltip lines. */
    private static BookStats parseBookStats(class_1799 stack, List<class_2561> lines) {
        List<String> plain = new ArrayList<>(lines.size());
        for (class_2561 t : lines) plain.add(t.getString());

        class_2487 pbv = readPublicBukkitValues(stack);

        String tierRaw   = pbv == null ? null : readBukkitString(pbv, "cosmicprisons:gear_enchant_tier");
        // Uppercased so the tier comparisons against "LEGENDARY", "GODLY" and the default table
        // match whatever case is stored.
        String tierKey   = tierRaw == null ? null : tierRaw.toUpperCase(Locale.US);
        Integer levelObj = pbv == null ? null : readBukkitInt(pbv, "cosmicprisons:gear_enchant_level");

        int level;
        if (levelObj != null) {
            level = levelObj;
        } else {
            String displayName = stack.method_7964().getString();
            Integer lvl = parseLevelFromName(displayName);
            level = lvl != null ? lvl : 1;
        }

        // Max level is tried in order: the max_level key, the max key, a "Max Level" tooltip line,
        // then the tier default. It stays null when the tier is unknown or missing.
        Integer maxLevel = null;
        if (pbv != null) {
            maxLevel = readBukkitInt(pbv, "cosmicprisons:gear_enchant_max_level");
            if (maxLevel == null) maxLevel = readBukkitInt(pbv, "cosmicprisons:gear_enchant_max");
        }
        if (maxLevel == null) maxLevel = parseMaxLevelFromLines(plain);
        if (maxLevel == null) maxLevel = defaultMaxLevelForTier(tierKey);

        Long energyRequired = null;
        if (pbv != null) {
            Double d = readBukkitDouble(pbv, "cosmicprisons:gear_enchant_required");
            // The stored energy is a double rounded to the nearest long, e.g. 1234.5 becomes 1235.
            if (d != null) energyRequired = Math.round(d);
        }
        if (energyRequired == null) energyRequired = parseEnergyFromLines(plain);

        return new BookStats(tierKey, level, maxLevel, energyRequired);
    }

    /** Appends computed cost lines as extra tooltip lines. */
    private static void appendLines(List<class_2561> lines, BookStats stats) {
        lines.addAll(buildCostLines(stats));
    }

    private static List<class_2561> buildCostLines(BookStats stats) {
        List<class_2561> lines = new ArrayList<>();

        Long base = stats.energyRequired == null
            ? null
            : baseEnergyForLevel(stats.energyRequired, stats.level, stats.tierKey);

        // baseEnergyForLevel returns a primitive, so base is null only when the required energy is
        // unknown.
        if (base == null) {
            lines.add(class_2561.method_43470("Original price: Unknown").method_27692(class_124.field_1080));
            lines.add(class_2561.method_43470("Upgrade cost: Unknown").method_27692(class_124.field_1080));
            return lines;
        }

        lines.add(class_2561.method_43470("Original price (L1): " + formatNumber(base)).method_27692(class_124.field_1065));

        // Any level at or above the max counts as maxed, e.g. level 7 with max 5.
        if (stats.maxLevel != null && stats.level >= stats.maxLevel) {
            lines.add(class_2561.method_43470("Upgrade cost: Max level").method_27692(class_124.field_1060));
            return lines;
        }
        if (stats.maxLevel == null) {
            lines.add(class_2561.method_43470("Upgrade cost: Unknown max level").method_27692(class_124.field_1080));
            return lines;
        }

        lines.add(class_2561.method_43470("Finish cost:").method_27692(class_124.field_1065));

        // The level is clamped to at least 1. The loop runs from the next level up to the max,
        // inclusive.
        int currentLevel  = Math.max(stats.level, 1);
        int startLevel    = currentLevel + 1;
        int maxLevel      = stats.maxLevel;

        // The running total starts from the current level's required energy. Example: a
        // non-legendary tier with 4000 at level 2 gives base 4000/4 = 1000. With max 3, L3 shows
        // Apply 9,000 and Total 13,000.
        long cumulativeApply = stats.energyRequired != null ? stats.energyRequired : 0;
        boolean cumulativeValid = true;

        for (int target = startLevel; target <= maxLevel; target++) {
            Long applyCost = applyCostForTier(stats.tierKey, base, target);
            String applyText, totalText;

            if (applyCost == null) {
                applyText = totalText = "????";
                // Once one apply cost is unknown, every later total shows "????", because the sum
                // would be incomplete.
                cumulativeValid = false;
            } else {
                applyText = formatNumber(applyCost);
                if (cumulativeValid) {
                    cumulativeApply += applyCost;
                    totalText = formatNumber(cumulativeApply);
                } else {
                    totalText = "????";
                }
            }

            lines.add(class_2561.method_43470("→ L" + target + ": Apply " + applyText + " | Total " + totalText)
                .method_27692(class_124.field_1065));
        }

        return lines;
    }

    /** For chat hover tooltips. */
    public static class_2561 appendChatHoverCost(class_2561 original) {
        try {
            if (original == null) return original;
            if (!ModConfig.isModActive() || !ModConfig.booksDetailEnabled) return original;

            String text = original.getString();
            if (text == null || text.isEmpty()) return original;
            // Text that already carries the added heading lines is returned as is.
            if (text.contains("Original price") || text.contains("Finish cost")) return original;

            List<String> lines = Arrays.asList(text.split("\n"));
            if (!looksLikeEnchantBookText(lines)) return original;

            BookStats stats = parseBookStatsFromText(lines);
            if (stats == null || stats.energyRequired == null) return original;

            List<class_2561> cost = buildCostLines(stats);
            if (cost.isEmpty()) return original;

            // Each cost line is appended after its own newline component, so it renders on a
            // separate hover line.
            class_5250 result = original.method_27661();
            for (class_2561 c : cost) {
                result.method_10852(class_2561.method_43470("\n")).method_10852(c);
            }
            return result;
        } catch (Exception ignored) {}
        return original;
    }

    // -------------------------------------------------------------------------
    // Parsing helpers
    // -------------------------------------------------------------------------

    private static boolean looksLikeEnchantBookText(List<String> lines) {
        boolean hasS = false, hasD = false;
        for (String s : lines) {
            if (!hasS && SUCCESS_RE.matcher(s).find()) hasS = true;
            if (!hasD && DESTROY_RE.matcher(s).find()) hasD = true;
            if (hasS && hasD) return true;
        }
        return false;
    }

    private static BookStats parseBookStatsFromText(List<String> lines) {
        // Only the first non-blank line is treated as the name for the level. Later lines are
        // never tried for it.
        Integer lvl = null;
        for (String l : lines) {
            String t = l.trim();
            if (!t.isEmpty()) { lvl = parseLevelFromName(t); break; }
        }
        int level = lvl != null ? lvl : 1;
        Integer maxLevel = parseMaxLevelFromLines(lines);
        Long energyRequired = parseEnergyFromLines(lines);
        return new BookStats(null, level, maxLevel, energyRequired);
    }

    /** Base energy for level 1 given the target level's stored required energy. */
    private static long baseEnergyForLevel(long energyRequired, int level, String tier) {
        // Levels of 1 or below, including zero and negatives, return the stored energy unchanged.
        if (level <= 1) return energyRequired;
        if ("LEGENDARY".equals(tier) || "GODLY".equals(tier)) {
            Long mult = legendaryLevelMultiplier(level);
            // Legendary or godly levels above 7 have no multiplier, so the stored energy is used
            // as the base.
            if (mult == null) return energyRequired;
            // Example: legendary level 3 with 2700 energy divides by 27, giving a base of 100. The
            // result never drops below 1.
            return Math.max(1L, Math.round((double) energyRequired / mult));
        }
        // Other tiers, including null, divide by level squared. Example: level 4 with 16000 gives
        // 1000. The cast to long comes before the multiply.
        long denom = (long) level * level;
        return Math.max(1L, Math.round((double) energyRequired / denom));
    }

    /** Cost to apply the given target level. */
    private static Long applyCostForTier(String tier, long base, int level) {
        if (level <= 0) return null;
        if ("LEGENDARY".equals(tier) || "GODLY".equals(tier)) {
            Long mult = legendaryLevelMultiplier(level);
            // Levels above 7 return null, which buildCostLines shows as "????".
            return mult == null ? null : base * mult;
        }
        // Non-legendary apply cost grows with the square, e.g. base 1000 at level 3 gives 9000.
        return base * level * level;
    }

    /**
     * Covers levels 1 to 7 only. From level 3 up each value equals 3 × level², e.g. 3 × 16 = 48
     * for level 4.
     */
    private static Long legendaryLevelMultiplier(int level) {
        return switch (level) {
            case 1 -> 1L;
            case 2 -> 4L;
            case 3 -> 27L;
            case 4 -> 48L;
            case 5 -> 75L;
            case 6 -> 108L;
            case 7 -> 147L;
            default -> null;
        };
    }

    /** Extracts the required energy from the enchant book tooltip. */
    private static Long parseEnergyFromLines(List<String> lines) {
        // The labelled pattern is searched across all lines before the parenthesized fallback, and
        // the first match wins. A number too large for a long ends the search with null instead of
        // trying further lines.
        for (String line : lines) {
            Matcher m = ENERGY_RE.matcher(line);
            if (m.find()) {
                try { return Long.parseLong(m.group(1).replace(",", "")); }
                catch (NumberFormatException ignored) { return null; }
            }
        }
        for (String line : lines) {
            Matcher m = COSMIC_ENERGY_RE.matcher(line);
            if (m.find()) {
                try { return Long.parseLong(m.group(1).replace(",", "")); }
                catch (NumberFormatException ignored) { return null; }
            }
        }
        return null;
    }

    /** Extracts the level number from the display name e.g. "Sharpness IV (75%)". */
    private static Integer parseLevelFromName(String name) {
        // A numeral before a parenthesized percentage is preferred. Otherwise the text from the
        // first "(" onward is cut off and the first standalone I/V/X word is used.
        Matcher pm = LEVEL_BEFORE_PCT.matcher(name);
        if (pm.find()) {
            Integer r = romanToInt(pm.group(1));
            if (r != null) return r;
        }
        int paren = name.indexOf('(');
        String namePart = (paren >= 0 ? name.substring(0, paren) : name).trim();
        Matcher m = ROMAN_RE.matcher(namePart);
        if (!m.find()) return null;
        return romanToInt(m.group(1));
    }

    /** Extracts "Max Level: VII" style info from tooltip lines. */
    private static Integer parseMaxLevelFromLines(List<String> lines) {
        // The first matching line decides. A numeral beyond X gives null rather than checking
        // later lines.
        for (String line : lines) {
            Matcher m = MAXLVL_RE.matcher(line);
            if (m.find()) return romanToInt(m.group(1));
        }
        return null;
    }

    /**
     * Maps a known tier to its default max level. An unknown or null tier gives null, which
     * buildCostLines reports as an unknown max level.
     */
    private static Integer defaultMaxLevelForTier(String tier) {
        if (tier == null) return null;
        return switch (tier) {
            case "SIMPLE"    -> 3;
            case "UNCOMMON"  -> 4;
            case "ELITE"     -> 5;
            case "ULTIMATE"  -> 6;
            case "LEGENDARY" -> 7;
            case "GODLY"     -> 7;
            default          -> null;
        };
    }

    private static Integer romanToInt(String roman) {
        return switch (roman.toUpperCase(Locale.US)) {
            case "I"    -> 1;
            case "II"   -> 2;
            case "III"  -> 3;
            case "IV"   -> 4;
            case "V"    -> 5;
            case "VI"   -> 6;
            case "VII"  -> 7;
            case "VIII" -> 8;
            case "IX"   -> 9;
            case "X"    -> 10;
            default     -> null;
        };
    }

    // -------------------------------------------------------------------------
    // NBT helpers
    // -------------------------------------------------------------------------

    /** Reads PublicBukkitValues NBT sub-compound from item custom data. */
    private static class_2487 readPublicBukkitValues(class_1799 stack) {
        try {
            // Any failure or absence along the way yields null, so callers fall back to the
            // tooltip text.
            class_9279 customData = stack.method_58694(class_9334.field_49628);
            if (customData == null) return null;
            class_2487 tag = customData.method_57461();
            if (tag == null) return null;
            // Returns the "PublicBukkitValues" sub-compound, or null when it is absent.
            return tag.method_10562("PublicBukkitValues").orElse(null);
        } catch (Exception e) { return null; }
    }

    private static String readBukkitString(class_2487 nbt, String key) {
        // A missing key, wrong type or thrown exception all yield null, which marks the value as
        // unknown.
        try { return nbt.method_10558(key).orElse(null); }
        catch (Exception e) { return null; }
    }

    private static Double readBukkitDouble(class_2487 nbt, String key) {
        try { return nbt.method_10574(key).orElse(null); }
        catch (Exception e) { return null; }
    }

    private static Integer readBukkitInt(class_2487 nbt, String key) {
        try { return nbt.method_10550(key).orElse(null); }
        catch (Exception e) { return null; }
    }

    /**
     * Uses the shared US formatter, so costs always show comma grouping.
     */
    private static String formatNumber(long v) { return NUM_FMT.format(v); }

    // -------------------------------------------------------------------------
    // Inner data class
    // -------------------------------------------------------------------------

    @Environment(EnvType.CLIENT)
    private static final class BookStats {
        /**
         * tierKey is uppercase, or null on the chat path. A null maxLevel or energyRequired means
         * unknown and selects the "Unknown" output lines.
         */
        final String tierKey;
        final int level;
        final Integer maxLevel;
        final Long energyRequired;

        BookStats(String tierKey, int level, Integer maxLevel, Long energyRequired) {
            this.tierKey = tierKey;
            this.level = level;
            this.maxLevel = maxLevel;
            this.energyRequired = energyRequired;
        }
    }

    /**
     * Never instantiated; all use is through the static methods.
     */
    private EnchantBookTooltip() {}
}
