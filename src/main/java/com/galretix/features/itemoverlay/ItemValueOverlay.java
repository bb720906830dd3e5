/*
 * Turns an item stack into a short colored label for the slot renderers: a money amount, count,
 * percentage, booster multiplier or gear level. getOverlayCached keeps one memo per stack object.
 * It calls compute only when the stripped display name, the custom_item_id string or the booster
 * toggle has changed. compute tries five rules in a fixed order and returns the first non-null
 * Overlay: custom id, name patterns, dust/page percentages, booster lore, then the armor/weapon
 * trailing level. Parsing goes through shared regex helpers, and numbers show at most two
 * decimals, with K/M/B/T suffixes from 1000 up.
 */
package com.galretix.features.itemoverlay;

import com.galretix.ModConfig;

import java.util.Locale;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Item value text shared between the hotbar HUD and container screens.
 *
 * Covered money / power items:
 * <pre>
 *   1. $1,234.56 money notes
 *   2. 50 Gang Points
 *   3. 1,234 Cosmic Energy
 *   4. 85% Charge Orb
 *   5. 75% Black Scroll / Dust
 * </pre>
 * Plus:
 * <pre>
 *   6. Trailing level number ("Level 42", etc.) on armor/weapons
 * </pre>
 */
@Environment(EnvType.CLIENT)
public final class ItemValueOverlay {

    // --- regexes ---------------------------------------------------------

    private static final Pattern MONEY_PATTERN = Pattern.compile(
            "\\$\\s*([\\d,]+(?:\\.\\d{1,2})?)");
    /**
     * Group 1 keeps the commas, e.g. "1,234 Cosmic Energy" yields "1,234"; parseCommaInt removes
     * them.
     */
    private static final Pattern ENERGY_PATTERN = Pattern.compile(
            "([\\d,]+)\\s+Cosmic\\s+Energy", Pattern.CASE_INSENSITIVE);
    private static final Pattern GP_PATTERN = Pattern.compile(
            "([\\d,]+)\\s+GANG\\s+POINTS", Pattern.CASE_INSENSITIVE);
    /**
     * Takes one to three digits only, so "85% Charge Orb" gives 85; parsePercent then drops
     * anything above 100.
     */
    private static final Pattern CHARGE_ORB_PAT = Pattern.compile(
            "(\\d{1,3})%\\s*Charge\\s*Orb", Pattern.CASE_INSENSITIVE);
    /**
     * Matches the percentage inside the parentheses, e.g. "Black Scroll (75%)" gives 75.
     */
    private static final Pattern BLACK_SCROLL_PAT = Pattern.compile(
            "Black\\s*Scroll\\s*\\((\\d{1,3})%\\)", Pattern.CASE_INSENSITIVE);
    private static final Pattern DUST_PAT = Pattern.compile(
            "Dust\\s*\\((\\d{1,3})%\\)", Pattern.CASE_INSENSITIVE);
    private static final Pattern PAGE_PAT = Pattern.compile(
            "Page\\s*\\((\\d{1,3})%\\)", Pattern.CASE_INSENSITIVE);
    /**
     * Catch-all for any name ending in a parenthesized percentage, e.g. "Some Book (40%)" gives
     * 40.
     */
    private static final Pattern ENCHANT_PAGE_PAT = Pattern.compile(
            "\\((\\d{1,3})%\\)\\s*$");
    /**
     * Matches the last integer of the name, optionally followed by a Roman numeral word. "Blade
     * 42" gives 42 and "Helm 7 IV" gives 7, while "Sword III" has no digits and does not match.
     */
    private static final Pattern TRAILING_INT = Pattern.compile(
            "(\\d+)(?:\\s+[IVXLCDM]+)?\\s*$");
    /**
     * Finds the first number directly followed by x or X, with an optional fraction, e.g. "2.5x"
     * gives 2.5.
     */
    private static final Pattern BOOSTER_MULT_PAT = Pattern.compile(
            "(\\d+(?:\\.\\d+)?)x", Pattern.CASE_INSENSITIVE);

    // --- colors (ARGB) ---------------------------------------------------

    public static final int COLOR_MONEY     = 0xFFFFFFFF;
    /**
     * Same opaque white as COLOR_MONEY, which the charge orb, black scroll and fallback booster
     * labels also reuse.
     */
    public static final int COLOR_ENERGY    = 0xFFFFFFFF;
    public static final int COLOR_GP        = 0xFF9B53B6;
    public static final int COLOR_ARMOR     = 0xFF00FF00;
    public static final int COLOR_DUST      = 0xFFCC8844;
    public static final int COLOR_PAGE      = 0xFF55AAFF;
    public static final int COLOR_XP_BOOST  = 0xFF55FF55;
    public static final int COLOR_NRG_BOOST = 0xFF55FFFF;

    // Per-stack memo. Keyed by ItemStack instance + the item-defining inputs.
    // Invalidates when the display name, custom item id, or booster overlay setting changes.
    private static final WeakHashMap<class_1799, Cache> STACK_CACHE = new WeakHashMap<>();

    // Per-Item armor/weapon classification cache.
    private static final WeakHashMap<class_1792, Boolean> ARMOR_WEAPON_CACHE = new WeakHashMap<>();

    private ItemValueOverlay() {}

    /** A draw-time overlay entry: the text itself, plus its ARGB color. */
    @Environment(EnvType.CLIENT)
    public record Overlay(String text, int color, boolean prominent, float scale, boolean background) {
        /**
         * The short forms leave scale at 0, which the renderer's prominent path replaces with its
         * default, and they turn the background off.
         */
        public Overlay(String text, int color) {
            this(text, color, false, 0.0f, false);
        }

        public Overlay(String text, int color, boolean prominent) {
            this(text, color, prominent, 0.0f, false);
        }
    }

    /** Compute is pattern-heavy; cache per-stack. Returns null if no overlay applies. */
    public static Overlay getOverlayCached(class_1799 stack) {
        // Null or empty stacks return before any cache entry is created.
        if (stack == null || stack.method_7960()) return null;
        Cache cache = STACK_CACHE.computeIfAbsent(stack, k -> new Cache());
        String customId = readCustomItemId(stack);
        // Section codes are stripped before comparing, so a name whose text is unchanged but whose
        // formatting codes differ keeps its cached overlay.
        String name = stripSectionCodes(stack.method_7964().getString());
        // The toggle is part of the key because ruleBoosterMultiplier reads it; flipping it forces
        // a recompute.
        boolean boosters = ModConfig.itemOverlayBoosterEnabled;

        if (!Objects.equals(cache.lastName, name)
                || !Objects.equals(cache.lastCustomId, customId)
                || cache.lastBoosterEnabled != boosters) {
            cache.lastName = name;
            cache.lastCustomId = customId;
            cache.lastBoosterEnabled = boosters;
            // A null result is cached too, so stacks that match no rule are not re-parsed every
            // frame. A new Cache starts with lastName null and the stripped name is never null, so
            // the first call always computes.
            cache.overlay = compute(name, stack, customId);
        }
        return cache.overlay;
    }

    private static Overlay compute(String name, class_1799 stack, String customId) {
        Overlay found;

        // custom_item_id (from PublicBukkitValues) is checked first.
        found = ruleCustomIdNotes(name, customId);
        if (found != null) return found;

        // Name-based checks
        found = ruleNameBased(name);
        // Name rules run before ruleDustOrPage because ENCHANT_PAGE_PAT would also match "Black
        // Scroll (75%)" and give it the page color instead of white.
        if (found != null) return found;

        // Dust is checked before Page.
        found = ruleDustOrPage(name);
        if (found != null) return found;

        // Booster multiplier
        found = ruleBoosterMultiplier(name, stack);
        if (found != null) return found;

        // Armor / weapon level
        return ruleArmorWeaponLevel(name, stack.method_7909());
    }

    // --- rule: booster multiplier ---------------------------------------

    private static Overlay ruleBoosterMultiplier(String name, class_1799 stack) {
        if (!ModConfig.itemOverlayBoosterEnabled) return null;
        String lowerName = name.toLowerCase(Locale.ROOT);
        // The name test is case-insensitive, and lowerName is reused for the color choice below.
        if (!lowerName.contains("booster")) return null;

        class_9290 lore = stack.method_58694(class_9334.field_49632);
        if (lore == null) return null;

        StringBuilder sb = new StringBuilder();
        // Lore lines are joined with a space so that words from adjacent lines stay separate when
        // the pattern runs.
        for (class_2561 line : lore.comp_2400()) sb.append(line.getString()).append(' ');
        String text = stripSectionCodes(sb.toString());
        // The lore must mention "multiplier" somewhere, but the number taken is the first "<n>x"
        // in the whole joined lore, which may sit on another line.
        if (!text.toLowerCase(Locale.ROOT).contains("multiplier")) return null;

        Matcher m = BOOSTER_MULT_PAT.matcher(text);
        if (!m.find()) return null;
        String label;
        try {
            // The label always has two decimals and is not trimmed: "2.5x" becomes "2.50" and "3x"
            // becomes "3.00", with no x appended.
            label = String.format(Locale.US, "%.2f", Double.parseDouble(m.group(1)));
        } catch (NumberFormatException e) {
            return null;
        }

        int color;
        // "xp" is tested first, so a name containing both xp and energy gets the XP color; names
        // with neither fall back to white.
        if (lowerName.contains("xp")) {
            color = COLOR_XP_BOOST;
        } else if (lowerName.contains("energy") || lowerName.contains("nrg")) {
            color = COLOR_NRG_BOOST;
        } else {
            color = COLOR_MONEY;
        }
        // Booster labels are the only ones built with an explicit 0.8 scale and a background box.
        return new Overlay(label, color, true, 0.8f, true);
    }

    // --- rule: custom_item_id ------------------------------------------

    private static Overlay ruleCustomIdNotes(String name, String customId) {
        // Without a custom id this rule yields null, and compute moves on to the name rules.
        if (customId == null) return null;
        switch (customId) {
            case "money_note" -> {
                Double money = parseMoneyFromName(name);
                // A money_note whose name has no $ amount returns null, so later rules still get
                // to try the name.
                if (money == null) return null;
                return new Overlay(formatMoneyWithDollar(money), COLOR_MONEY, true);
            }
            case "cosmic_energy" -> {
                Long energy = parseCommaInt(name, ENERGY_PATTERN);
                if (energy == null) return null;
                return new Overlay(formatCount(energy), COLOR_ENERGY, true);
            }
            case "gang_point_note" -> {
                Long gp = parseCommaInt(name, GP_PATTERN);
                if (gp == null) return null;
                // Gang point labels use the two-argument form, so they are drawn small and not
                // prominent.
                return new Overlay(formatCount(gp), COLOR_GP);
            }
            case "charge_orb" -> {
                Integer pct = parsePercent(name, CHARGE_ORB_PAT);
                if (pct == null) return null;
                return new Overlay(pct + "%", COLOR_MONEY);
            }
            case "black_scroll" -> {
                Integer pct = parsePercent(name, BLACK_SCROLL_PAT);
                if (pct == null) return null;
                return new Overlay(pct + "%", COLOR_MONEY);
            }
            default -> { return null; }
        }
    }

    // --- rule: name-based ----------------------------------------------

    private static Overlay ruleNameBased(String name) {
        // Money
        if (name.startsWith("$")) {
            // startsWith only gates the check; the amount comes from the first $ match in the
            // name.
            Double money = parseMoneyFromName(name);
            if (money != null) {
                return new Overlay(formatMoneyWithDollar(money), COLOR_MONEY, true);
            }
        }
        // Only these two casings pass, although ENERGY_PATTERN itself is case-insensitive.
        // Example: "1,234 Cosmic Energy" parses to 1234 and is shown as "1.23K".
        if (name.endsWith(" Cosmic Energy") || name.endsWith(" cosmic energy")) {
            Long energy = parseCommaInt(name, ENERGY_PATTERN);
            if (energy != null) {
                return new Overlay(formatCount(energy), COLOR_ENERGY, true);
            }
        }
        // Case-insensitive "GANG POINTS" suffix check.
        String upper = name.toUpperCase(Locale.ROOT);
        if (upper.endsWith(" GANG POINTS")) {
            Long gp = parseCommaInt(name, GP_PATTERN);
            if (gp != null) return new Overlay(formatCount(gp), COLOR_GP);
        }
        // The prefix is case-sensitive and needs the space and opening parenthesis right after
        // Scroll.
        if (name.startsWith("Black Scroll (")) {
            Integer pct = parsePercent(name, BLACK_SCROLL_PAT);
            if (pct != null) return new Overlay(pct + "%", COLOR_MONEY);
        }
        if (name.endsWith("Charge Orb") || name.endsWith("charge orb")) {
            Integer pct = parsePercent(name, CHARGE_ORB_PAT);
            if (pct != null) return new Overlay(pct + "%", COLOR_MONEY);
        }
        return null;
    }

    // --- rule: dust OR page -------------------------------------------

    private static Overlay ruleDustOrPage(String name) {
        // Dust is tested first because ENCHANT_PAGE_PAT would also match "Dust (NN%)" and give it
        // the page color.
        Integer dustPct = parsePercent(name, DUST_PAT);
        if (dustPct != null) {
            return new Overlay(dustPct + "%", COLOR_DUST);
        }
        Integer pagePct = parsePercent(name, PAGE_PAT);
        if (pagePct != null) {
            return new Overlay(pagePct + "%", COLOR_PAGE);
        }
        // parsePercent rejects anything above 100, so a name ending in "(150%)" gets no overlay
        // from these patterns.
        Integer enchantPct = parsePercent(name, ENCHANT_PAGE_PAT);
        if (enchantPct != null) {
            return new Overlay(enchantPct + "%", COLOR_PAGE);
        }
        return null;
    }

    // --- rule: armor / weapon level -----------------------------------

    private static Overlay ruleArmorWeaponLevel(String name, class_1792 item) {
        if (!isArmorOrWeapon(item)) return null;
        Long lvl = parseTrailingInt(name);
        // No trailing number, an unparseable one, or level 0 gives no overlay. For example,
        // "Diamond Sword 42" on a sword shows "42" in green.
        if (lvl == null || lvl == 0) return null;
        return new Overlay(Long.toString(lvl), COLOR_ARMOR);
    }

    private static boolean isArmorOrWeapon(class_1792 item) {
        // The result is memoized per item, false included, so each item's registry lookup happens
        // once.
        Boolean cached = ARMOR_WEAPON_CACHE.get(item);
        if (cached != null) return cached;
        boolean result = false;
        class_2960 id = class_7923.field_41178.method_10221(item);
        if (id != null) {
            String path = id.method_12832();
            // Matches a suffix of the id's path. "_axe" does not catch "_pickaxe" because of the
            // underscore, hence the separate test.
            result = path.endsWith("_helmet")
                    || path.endsWith("_chestplate")
                    || path.endsWith("_leggings")
                    || path.endsWith("_boots")
                    || path.endsWith("_sword")
                    || path.endsWith("_axe")
                    || path.endsWith("_pickaxe");
        }
        ARMOR_WEAPON_CACHE.put(item, result);
        return result;
    }

    // --- custom_item_id reader ----------------------------------------

    private static String readCustomItemId(class_1799 stack) {
        // Walks the custom data, then the PublicBukkitValues compound, then the string key; a
        // missing level at any step returns null.
        try {
            class_9279 data = stack.method_58694(class_9334.field_49628);
            if (data == null) return null;
            class_2487 root = data.method_57461();
            if (root == null) return null;
            class_2487 publicValues = root.method_10562("PublicBukkitValues").orElse(null);
            if (publicValues == null) return null;
            return publicValues.method_10558("cosmicprisons:custom_item_id").orElse(null);
        } catch (Exception e) {
            // Defensive: never let a weird stack crash HUD rendering.
            return null;
        }
    }

    // --- helpers -------------------------------------------------------

    private static String stripSectionCodes(String s) {
        // Fast path: returns the same string when it has no section sign.
        if (s.indexOf('§') < 0) return s;
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '§') {
                // Drops each section sign and the character after it, e.g. "§6$1,000" becomes
                // "$1,000"; a lone trailing section sign is dropped too.
                if (i + 1 < s.length()) i++;
                continue;
            }
            out.append(c);
        }
        return out.toString();
    }

    /**
     * Takes the first $ amount and removes commas, so "$1,234.56" gives 1234.56. The pattern takes
     * at most two decimals, so "$5.999" yields 5.99.
     */
    private static Double parseMoneyFromName(String name) {
        Matcher m = MONEY_PATTERN.matcher(name);
        if (!m.find()) return null;
        try {
            return Double.parseDouble(m.group(1).replace(",", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Long parseCommaInt(String name, Pattern p) {
        Matcher m = p.matcher(name);
        if (!m.find()) return null;
        try {
            // A match made only of commas becomes empty and fails to parse, as do values beyond
            // the long range; both give null.
            return Long.parseLong(m.group(1).replace(",", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Integer parsePercent(String name, Pattern p) {
        Matcher m = p.matcher(name);
        if (!m.find()) return null;
        try {
            int v = Integer.parseInt(m.group(1));
            // The regexes allow up to 999, so this check is what keeps results within 0 to 100.
            return (v < 0 || v > 100) ? null : v;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Long parseTrailingInt(String name) {
        Matcher m = TRAILING_INT.matcher(name);
        if (!m.find()) return null;
        try {
            // The digit count is unbounded, so an overlong number fails to parse and yields null
            // instead of throwing.
            return Long.parseLong(m.group(1));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // --- number formatting (max 2 decimals, K/M/B/T for >= 1000) -------

    private static String formatMoneyWithDollar(double v) {
        return "$" + formatMax2(v, /*allowCentsUnder1k*/ true);
    }

    private static String formatCount(double v) {
        return formatMax2(v, /*allowCentsUnder1k*/ false);
    }

    /**
     * Example: money 12.5 formats as "12.50" and trims to "12.5", and a count of 999.9 truncates
     * to "999". 1234 of either kind goes to formatSuffix. The sign is kept because only abs is
     * tested.
     */
    private static String formatMax2(double value, boolean allowCentsUnder1k) {
        double abs = Math.abs(value);
        // Values of 1000 and up use the suffix form.
        if (abs < 1000) {
            // Money keeps its cents, so 12.50 shows as 12.5. Counts show as plain integers,
            // truncated toward zero.
            return allowCentsUnder1k ? trimZeros(String.format(Locale.US, "%.2f", value)) : Long.toString((long) value);
        }
        return formatSuffix(value);
    }

    private static String formatSuffix(double value) {
        String[] suffixes = {"", "K", "M", "B", "T"};
        int idx = 0;
        double abs = Math.abs(value);
        // Divides by 1000 until the value is below 1000 or the T suffix is reached, so larger
        // values stay in T, e.g. 5e15 shows as "5000T". Example: 1,234,567 becomes 1.234567 with
        // idx 2 and formats as "1.23M".
        while (abs >= 1000 && idx < suffixes.length - 1) {
            value /= 1000;
            abs /= 1000;
            idx++;
        }
        return trimZeros(String.format(Locale.US, "%.2f%s", value, suffixes[idx]));
    }

    private static String trimZeros(String s) {
        // Remove trailing '0' after decimal point and a trailing '.' if any.
        // Examples: "1.20M" -> "1.2M", "1.00K" -> "1K", "123.00" -> "123",
        //           "12.30" -> "12.3".
        if (s.isEmpty()) return s;
        char last = s.charAt(s.length() - 1);
        // Only the last character is checked, so a single-letter suffix is split off and added
        // back after trimming.
        boolean hasSuffix = Character.isLetter(last);
        String suffix = hasSuffix ? String.valueOf(last) : "";
        String num = hasSuffix ? s.substring(0, s.length() - 1) : s;
        int dot = num.indexOf('.');
        // Strings without a decimal point are returned unchanged.
        if (dot < 0) return s;
        int end = num.length();
        while (end > dot + 1 && num.charAt(end - 1) == '0') end--;
        // If we trimmed all the way to the dot, drop the dot too.
        if (end == dot + 1) end = dot;
        return num.substring(0, end) + suffix;
    }

    /**
     * Mutable memo for one stack: the three last-seen inputs plus the Overlay they produced, which
     * may be null.
     */
    @Environment(EnvType.CLIENT)
    private static final class Cache {
        String lastName;
        String lastCustomId;
        boolean lastBoosterEnabled;
        Overlay overlay;
    }
}
