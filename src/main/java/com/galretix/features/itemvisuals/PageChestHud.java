/*
 * Counts page items by tier and draws a panel listing each tier's count and its summed rate
 * percentage. The static path, renderContainer and overlayBounds, combines the player's inventory
 * with the slots of an open container screen. It caches the result per tick and screen, and places
 * the panel at the configured position clamped to the window. The BaseHud instance path, render
 * with getWidth and getHeight, draws only while isEditorOpen() is true and counts only the
 * player's inventory. The layout arithmetic is repeated in panelBounds, drawPanel, getWidth and
 * getHeight, so a change to it must be made in all four.
 */
package com.galretix.features.itemvisuals;

import com.galretix.ModConfig;
import com.galretix.features.hud.BaseHud;
import com.galretix.features.hud.HudConfigData;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

@Environment(EnvType.CLIENT)
public final class PageChestHud extends BaseHud {
    
    public PageChestHud() {
        super("pagechest", true, 10, 220, 1.0f);
    }
    /**
     * ARGB colours for the panel fill, border and text.
     */
    private static final int PANEL_BACKGROUND = 0xD0100018;
    private static final int PANEL_BORDER = 0xFF3D214D;
    private static final int TEXT_MUTED = 0xFFAAAAAA;
    private static final int TEXT_WHITE = 0xFFFFFFFF;
    private static final int TEXT_GREEN = 0xFF55FF55;
    /**
     * Takes the first "(N%)" in an item name; "(12%)" gives 12.
     */
    private static final Pattern NAME_PERCENT = Pattern.compile("\\((\\d+)%\\)");
    /**
     * Matches lore text such as "+5% Enchant Rate"; case is ignored, and spaces are optional after
     * the plus and around "enchant".
     */
    private static final Pattern ENCHANT_RATE_PERCENT = Pattern.compile(
            "\\+\\s*(\\d+)%\\s*enchant\\s*rate", Pattern.CASE_INSENSITIVE);

    /**
     * Cache for combinedCounts: the last result, plus the tick and screen identity it was computed
     * for.
     */
    private static PageCounts cachedCombinedCounts = null;
    private static long cachedCombinedTick = Long.MIN_VALUE;
    private static int cachedScreenHash = 0;

    public static void register() {
    }

    // Counts are cached per game tick and open screen, since this runs several times per frame.
    private static PageCounts combinedCounts(class_310 mc) {
        // Uses the world's tick counter when a world exists, else 50 ms wall-clock buckets, so
        // repeated calls within one tick reuse the cached counts.
        long tick = mc.field_1687 != null ? mc.field_1687.method_75260() : System.currentTimeMillis() / 50;
        // Identity hash of the open screen, which is 0 when there is none, so opening or switching
        // screens forces a recount.
        int screenHash = System.identityHashCode(mc.field_1755);
        if (cachedCombinedCounts != null && cachedCombinedTick == tick && cachedScreenHash == screenHash) {
            return cachedCombinedCounts;
        }
        PageCounts inv = countPages(new InventoryContainer(mc));
        if (mc.field_1755 instanceof class_465<?> screen) {
            class_1703 menu = screen.method_17577();
            Map<ItemVisuals.PageTier, Integer> tiers = new EnumMap<>(ItemVisuals.PageTier.class);
            Map<ItemVisuals.PageTier, Integer> rates = new EnumMap<>(ItemVisuals.PageTier.class);
            // Starts from copies of the inventory totals, so container slots are added on top
            // without altering inv.
            int totalPages = inv.totalPages;
            for (ItemVisuals.PageTier t : ItemVisuals.PageTier.values()) {
                tiers.put(t, inv.tiers.get(t));
                rates.put(t, inv.rates.get(t));
            }
            for (class_1735 slot : menu.field_7761) {
                // Player inventory slots are already counted above.
                if (slot.field_7871 instanceof class_1661) continue;
                class_1799 stack = slot.method_7677();
                ItemVisuals.PageTier tier = ItemVisuals.pageTier(stack);
                if (tier == null) continue;
                int count = stack.method_7947();
                tiers.put(tier, tiers.get(tier) + count);
                // Rates add per item: 3 pages at 5% each add 15 to that tier.
                rates.put(tier, rates.get(tier) + pageRate(stack) * count);
                totalPages += count;
            }
            PageCounts counts = new PageCounts(tiers, rates, totalPages);
            cachedCombinedCounts = counts;
            cachedCombinedTick = tick;
            cachedScreenHash = screenHash;
            return counts;
        }
        // With no container screen, the inventory counts alone are cached.
        cachedCombinedCounts = inv;
        cachedCombinedTick = tick;
        cachedScreenHash = screenHash;
        return inv;
    }

    public static int[] overlayBounds() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1772 == null) return null;
        PageCounts counts = combinedCounts(client);
        // Null means there is nothing to draw: no player or font, or no pages found.
        if (counts.totalPages == 0) return null;
        return panelBounds(client, counts);
    }

    private static int[] panelBounds(class_310 client, PageCounts counts) {
        class_327 font = client.field_1772;
        List<Row> rows = rows(counts);
        int width = font.method_1727("Page tier totals: " + counts.totalPages);
        for (Row row : rows) width = Math.max(width, font.method_1727(row.text));
        // Adds 8 px of padding on each side, matching the x + 8 text offset in drawPanel.
        width += 16;
        // Header band of 18, plus 11 per row, plus 6 below; two rows give 18 + 22 + 6 = 46.
        int height = 18 + rows.size() * 11 + 6;
        // Returned as {x, y, width, height}.
        return new int[]{clampedX(client, width), clampedY(client, height), width, height};
    }

    public static void renderContainer(class_332 context) {
        if (!ModConfig.isModActive() || !HudConfigData.pageChestHudEnabled) return;
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1772 == null) return;
        PageCounts counts = combinedCounts(client);
        if (counts.totalPages == 0) return;
        int[] bounds = panelBounds(client, counts);
        drawPanel(context, client.field_1772, bounds[0], bounds[1], counts);
    }

    private static int clampedX(class_310 client, int width) {
        // Keeps the whole panel inside the limit. If method_4486 gives 320 and the panel is 100
        // wide, maxX is 220, so a configured X of 300 becomes 220. A panel wider than the limit is
        // pinned to 0.
        int maxX = Math.max(0, client.method_22683().method_4486() - width);
        return Math.max(0, Math.min(HudConfigData.pageChestHudX, maxX));
    }

    private static int clampedY(class_310 client, int height) {
        int maxY = Math.max(0, client.method_22683().method_4502() - height);
        return Math.max(0, Math.min(HudConfigData.pageChestHudY, maxY));
    }

    private static void drawPanel(class_332 g, class_327 font,
                                  int x, int y, PageCounts counts) {
        List<Row> rows = rows(counts);
        int width = font.method_1727("Page tier totals: " + counts.totalPages);
        for (Row row : rows) width = Math.max(width, font.method_1727(row.text));
        width += 16;
        int height = 18 + rows.size() * 11 + 6;

        // Draws the fill first, then four 1 px border strips over its edges: top, bottom, left,
        // right.
        g.method_25294(x, y, x + width, y + height, PANEL_BACKGROUND);
        g.method_25294(x, y, x + width, y + 1, PANEL_BORDER);
        g.method_25294(x, y + height - 1, x + width, y + height, PANEL_BORDER);
        g.method_25294(x, y, x + 1, y + height, PANEL_BORDER);
        g.method_25294(x + width - 1, y, x + width, y + height, PANEL_BORDER);

        g.method_51433(font, "Page tier totals: " + counts.totalPages, x + 8, y + 7, TEXT_GREEN, true);

        // Rows start just below the header and step 11 px, matching the height used in
        // panelBounds.
        int rowY = y + 19;
        for (Row row : rows) {
            g.method_51433(font, row.text, x + 8, rowY, row.color, true);
            rowY += 11;
        }
    }

    private static String placeholderText() {
        return "Page Chest HUD (empty)";
    }

    @Override
    public void render(class_332 g, class_310 mc) {
        if (!ModConfig.isModActive()) return;
        if (mc.field_1724 == null || mc.field_1690.field_1842) return;
        // The instance HUD is drawn only in the editor and counts only the player's inventory,
        // never an open container.
        if (!isEditorOpen()) return;
        PageCounts counts = countPages(new InventoryContainer(mc));
        if (counts.totalPages == 0) {
            g.method_51433(mc.field_1772, placeholderText(), x, y, 0xFF888888, true);
            return;
        }
        drawPanel(g, mc.field_1772, x, y, counts);
    }

    @Override public int getWidth(class_310 mc) {
        PageCounts counts = countPages(new InventoryContainer(mc));
        // Outside the editor, nothing counted means a size of 0, so the HUD takes no space; in the
        // editor, the placeholder text sets the size.
        if (counts.totalPages == 0) return isEditorOpen() ? mc.field_1772.method_1727(placeholderText()) : 0;
        class_327 font = mc.field_1772;
        List<Row> rows = rows(counts);
        int width = font.method_1727("Page tier totals: " + counts.totalPages);
        for (Row row : rows) width = Math.max(width, font.method_1727(row.text));
        return width + 16;
    }

    @Override public int getHeight(class_310 mc) {
        PageCounts counts = countPages(new InventoryContainer(mc));
        // 11 is the height of the single placeholder text row.
        if (counts.totalPages == 0) return isEditorOpen() ? 11 : 0;
        int size = rows(counts).size();
        return 18 + size * 11 + 6;
    }

    @Override
    public String getDisplayName() {
        return "Page Chest HUD";
    }

    public static boolean dragging = false;
    public static int dragOffsetX, dragOffsetY;

    // Read-only view of the local player's inventory.
    @Environment(EnvType.CLIENT)
    private static final class InventoryContainer implements class_1263 {
        private final class_310 mc;

        InventoryContainer(class_310 mc) {
            this.mc = mc;
        }

        @Override
        public int method_5439() {
            // The slot count is 0 with no player, so countPages reads nothing.
            return mc.field_1724 == null ? 0 : mc.field_1724.method_31548().method_5439();
        }

        @Override
        public boolean method_5442() {
            return mc.field_1724 == null;
        }

        @Override
        public class_1799 method_5438(int slot) {
            return mc.field_1724 == null ? class_1799.field_8037 : mc.field_1724.method_31548().method_5438(slot);
        }

        @Override
        public class_1799 method_5434(int slot, int amount) {
            // Removals and writes change nothing here; they return class_1799.field_8037, so
            // counting never alters the player's inventory.
            return class_1799.field_8037;
        }

        @Override
        public class_1799 method_5441(int slot) {
            return class_1799.field_8037;
        }

        @Override
        public void method_5447(int slot, class_1799 stack) {
        }

        @Override
        public void method_5431() {
        }

        @Override
        public boolean method_5443(class_1657 player) {
            return false;
        }

        @Override
        public void method_5448() {
        }
    }

    @Environment(EnvType.CLIENT)
    private record PageCounts(Map<ItemVisuals.PageTier, Integer> tiers,
                              Map<ItemVisuals.PageTier, Integer> rates,
                              int totalPages) {
    }

    /**
     * Sums, per tier, the stack counts and rate times count over every slot of the given
     * inventory.
     */
    private static PageCounts countPages(class_1263 inventory) {
        Map<ItemVisuals.PageTier, Integer> tiers = new EnumMap<>(ItemVisuals.PageTier.class);
        Map<ItemVisuals.PageTier, Integer> rates = new EnumMap<>(ItemVisuals.PageTier.class);
        int totalPages = 0;
        // Every tier starts at 0, so later get() calls never return null when unboxed.
        for (ItemVisuals.PageTier tier : ItemVisuals.PageTier.values()) {
            tiers.put(tier, 0);
            rates.put(tier, 0);
        }

        int size = inventory.method_5439();
        for (int slot = 0; slot < size; slot++) {
            class_1799 stack = inventory.method_5438(slot);
            ItemVisuals.PageTier tier = ItemVisuals.pageTier(stack);
            if (tier == null) continue;
            int count = stack.method_7947();
            tiers.put(tier, tiers.get(tier) + count);
            rates.put(tier, rates.get(tier) + (pageRate(stack) * count));
            totalPages += count;
        }
        return new PageCounts(tiers, rates, totalPages);
    }

    @Environment(EnvType.CLIENT)
    private record Row(String text, int color) {
    }

    /**
     * Builds one row per tier with a non-zero count, in enum order, such as "label: 4 (20%)".
     * SIMPLE is drawn white, and every other tier uses its own textColor().
     */
    private static List<Row> rows(PageCounts counts) {
        List<Row> rows = new ArrayList<>();
        for (ItemVisuals.PageTier tier : ItemVisuals.PageTier.values()) {
            int count = counts.tiers.get(tier);
            if (count == 0) continue;
            int percent = counts.rates.get(tier);
            String text = tier.label() + ": " + count + " (" + percent + "%)";
            int color = tier == ItemVisuals.PageTier.SIMPLE ? TEXT_WHITE : tier.textColor();
            rows.add(new Row(text, color));
        }
        // Keeps at least one row, so the panel body is never empty.
        if (rows.isEmpty()) {
            rows.add(new Row("No page tiers found", TEXT_MUTED));
        }
        return rows;
    }

    // Rate from "(N%)" in the name, else from a "+N% enchant rate" lore line.
    private static int pageRate(class_1799 stack) {
        // A name rate wins. A result of 0 means no usable value and falls through to the lore, so
        // "(0%)" in a name is treated as absent.
        int nameRate = firstMatch(NAME_PERCENT, stack.method_7964().getString());
        if (nameRate > 0) return nameRate;

        class_9290 lore = stack.method_58694(class_9334.field_49632);
        // Items without this component have no lore rate and count as 0.
        if (lore == null) return 0;

        // comp_2400 lines are searched before comp_2401 lines, and the first positive match wins.
        int loreRate = firstEnchantRate(lore.comp_2400());
        if (loreRate > 0) return loreRate;

        return firstEnchantRate(lore.comp_2401());
    }

    private static int firstEnchantRate(List<class_2561> lines) {
        for (class_2561 line : lines) {
            int rate = firstMatch(ENCHANT_RATE_PERCENT, line.getString());
            if (rate > 0) return rate;
        }
        return 0;
    }

    private static int firstMatch(Pattern pattern, String value) {
        Matcher matcher = pattern.matcher(value);
        if (!matcher.find()) return 0;
        // Digit runs too long for an int throw and count as 0, the same as no match.
        try {
            return Integer.parseInt(matcher.group(1));
        } catch (NumberFormatException exception) {
            return 0;
        }
    }
}
