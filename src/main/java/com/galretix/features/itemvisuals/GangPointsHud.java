/*
 * Sums the value of items named like "1,250 GANG POINTS" in the player's inventory and, when a
 * class_465 screen is open, in its non-player slots. It draws the total in a bordered two-line
 * panel. renderContainer places the panel at the configured position clamped to the window, using
 * a result cached per world tick and screen, and overlayBounds reports that same rectangle. The
 * instance render path draws only while the HUD editor is open and counts the inventory alone.
 * InventoryContainer presents the player's inventory as a class_1263 so countGangPoints can walk
 * its slots.
 */
package com.galretix.features.itemvisuals;

import com.galretix.ModConfig;
import com.galretix.features.hud.BaseHud;
import com.galretix.features.hud.HudConfigData;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_465;

@Environment(EnvType.CLIENT)
public final class GangPointsHud extends BaseHud {
    private static final int PANEL_BACKGROUND = 0xD0100018;
    private static final int PANEL_BORDER = 0xFF3D214D;
    private static final int TEXT_AQUA = 0xFF00E5FF;
    private static final int TEXT_WHITE = 0xFFFFFFFF;
    private static final int TEXT_MUTED = 0xFF888888;

    /**
     * The whole display name must be digits with optional commas followed by GANG POINT or GANG
     * POINTS, in any case; "1,250 Gang Points" captures "1,250".
     */
    private static final Pattern GANG_POINTS_NAME = Pattern.compile("^\\s*([0-9,]+)\\s+GANG\\s+POINTS?\\s*$", Pattern.CASE_INSENSITIVE);
    /**
     * Uses US grouping, so a total of 1250000 is shown as "1,250,000".
     */
    private static final NumberFormat NUMBER_FORMAT = NumberFormat.getIntegerInstance(Locale.US);

    /**
     * Together with the two fields below, forms the cache for combinedCounts. The tick starts at
     * Long.MIN_VALUE and the counts start null, so the first call always recomputes.
     */
    private static Counts cachedCombinedCounts;
    private static long cachedCombinedTick = Long.MIN_VALUE;
    private static int cachedScreenHash = 0;

    public static boolean dragging = false;
    public static int dragOffsetX = 0;
    public static int dragOffsetY = 0;

    public GangPointsHud() {
        super("gangpoints", true, 10, 250, 1f);
    }

    @Environment(EnvType.CLIENT)
    private record Counts(long totalPoints, int stacks) {
    }

    public static void register() { }

    public static int[] overlayBounds() {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1772 == null) return null;
        Counts counts = combinedCounts(client);
        // Returns null when there is no player, no font or a zero total; otherwise it returns x,
        // y, width and height exactly as renderContainer would draw them.
        if (counts.totalPoints() == 0L) return null;
        return panelBounds(client, counts);
    }

    public static void renderContainer(class_332 graphics) {
        if (!ModConfig.isModActive()) return;
        if (!HudConfigData.gangPointsHudEnabled) return;

        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1772 == null) return;
        Counts counts = combinedCounts(client);
        if (counts.totalPoints() == 0L) return;
        int[] bounds = panelBounds(client, counts);
        drawPanel(graphics, client.field_1772, bounds[0], bounds[1], counts);
    }

    @Override
    public void render(class_332 graphics, class_310 mc) {
        if (!ModConfig.isModActive()) return;
        if (mc.field_1724 == null || mc.field_1690.field_1842) return;
        // Outside the HUD editor this element draws nothing; the panel over containers comes from
        // renderContainer instead.
        if (!isEditorOpen()) return;

        Counts counts = countGangPoints(new InventoryContainer(mc));
        if (counts.totalPoints() == 0L) {
            if (isEditorOpen()) graphics.method_51433(mc.field_1772, placeholderText(), x, y, TEXT_MUTED, true);
            return;
        }
        drawPanel(graphics, mc.field_1772, x, y, counts);
    }

    @Override
    public int getWidth(class_310 mc) {
        Counts counts = countGangPoints(new InventoryContainer(mc));
        if (counts.totalPoints() == 0L) return isEditorOpen() ? mc.field_1772.method_1727(placeholderText()) : 0;
        return panelWidth(mc.field_1772, counts);
    }

    @Override
    public int getHeight(class_310 mc) {
        Counts counts = countGangPoints(new InventoryContainer(mc));
        if (counts.totalPoints() == 0L) return isEditorOpen() ? 11 : 0;
        return panelHeight();
    }

    @Override
    public String getDisplayName() {
        return "Gang Points HUD";
    }

    // Inventory plus open container totals, cached per tick and screen
    private static Counts combinedCounts(class_310 mc) {
        // Without a world the key falls back to wall-clock time divided by 50 ms, so the cache
        // still expires roughly once per tick.
        long tick = mc.field_1687 == null ? System.currentTimeMillis() / 50L : mc.field_1687.method_75260();
        // Opening, switching or closing a screen changes this identity hash and forces a recount.
        int screenHash = System.identityHashCode(mc.field_1755);
        if (cachedCombinedCounts != null && cachedCombinedTick == tick && cachedScreenHash == screenHash) return cachedCombinedCounts;
        Counts inv = countGangPoints(new InventoryContainer(mc));
        // Slots backed by a class_1661 are skipped, so player slots shown inside the container
        // view are not added twice on top of the inventory count.
        if (mc.field_1755 instanceof class_465<?> screen) {
            long total = inv.totalPoints();
            int stacks = inv.stacks();
            for (class_1735 slot : screen.method_17577().field_7761) {
                if (slot.field_7871 instanceof class_1661) continue;
                long points = gangPointsValue(slot.method_7677());
                if (points <= 0L) continue;
                total += points;
                // Adds the item count of the stack, not one per slot.
                stacks += slot.method_7677().method_7947();
            }
            Counts counts = new Counts(total, stacks);
            cachedCombinedCounts = counts;
            cachedCombinedTick = tick;
            cachedScreenHash = screenHash;
            return counts;
        }
        cachedCombinedCounts = inv;
        cachedCombinedTick = tick;
        cachedScreenHash = screenHash;
        return inv;
    }

    private static Counts countGangPoints(class_1263 inventory) {
        long total = 0L;
        int stacks = 0;
        int size = inventory.method_5439();
        for (int slot = 0; slot < size; slot++) {
            class_1799 stack = inventory.method_5438(slot);
            long points = gangPointsValue(stack);
            if (points <= 0L) continue;
            total += points;
            stacks += stack.method_7947();
        }
        return new Counts(total, stacks);
    }

    private static long gangPointsValue(class_1799 stack) {
        if (stack == null || stack.method_7960()) return 0L;
        Matcher matcher = GANG_POINTS_NAME.matcher(stack.method_7964().getString());
        if (!matcher.find()) return 0L;
        try {
            long points = Long.parseLong(matcher.group(1).replace(",", ""));
            // The value is the number in the name times the stack count, with the count at least
            // 1. A stack of 3 named "500 Gang Points" gives 1500, and a number too large for long
            // gives 0.
            return points * Math.max(1, stack.method_7947());
        } catch (NumberFormatException ignored) {
            return 0L;
        }
    }

    /**
     * Clamps the configured position so the whole panel fits within the width and height from
     * method_22683. If the panel is wider than that, x becomes 0. Returns x, y, width and height
     * in that order.
     */
    private static int[] panelBounds(class_310 client, Counts counts) {
        int width = panelWidth(client.field_1772, counts);
        int height = panelHeight();
        int maxX = Math.max(0, client.method_22683().method_4486() - width);
        int maxY = Math.max(0, client.method_22683().method_4502() - height);
        return new int[]{
                Math.max(0, Math.min(HudConfigData.gangPointsHudX, maxX)),
                Math.max(0, Math.min(HudConfigData.gangPointsHudY, maxY)),
                width,
                height
        };
    }

    /**
     * Fills the background first, then draws four one-pixel border strips over its edges, then two
     * text lines with an 8-pixel left inset.
     */
    private static void drawPanel(class_332 graphics, class_327 font, int x, int y, Counts counts) {
        int width = panelWidth(font, counts);
        int height = panelHeight();
        graphics.method_25294(x, y, x + width, y + height, PANEL_BACKGROUND);
        graphics.method_25294(x, y, x + width, y + 1, PANEL_BORDER);
        graphics.method_25294(x, y + height - 1, x + width, y + height, PANEL_BORDER);
        graphics.method_25294(x, y, x + 1, y + height, PANEL_BORDER);
        graphics.method_25294(x + width - 1, y, x + width, y + height, PANEL_BORDER);
        graphics.method_51433(font, "Gang Points", x + 8, y + 7, TEXT_AQUA, true);
        graphics.method_51433(font, "Total: " + NUMBER_FORMAT.format(counts.totalPoints()), x + 8, y + 19, TEXT_WHITE, true);
    }

    /**
     * Uses the wider of the two text lines plus 16, leaving 8 pixels of padding on each side.
     */
    private static int panelWidth(class_327 font, Counts counts) {
        int width = font.method_1727("Gang Points");
        width = Math.max(width, font.method_1727("Total: " + NUMBER_FORMAT.format(counts.totalPoints())));
        return width + 16;
    }

    private static int panelHeight() {
        // A fixed 34 pixels fits the lines drawn at y + 7 and y + 19.
        return 34;
    }

    private static String placeholderText() {
        return "Gang Points HUD (empty)";
    }

    // Read-only view of the local player's inventory
    @Environment(EnvType.CLIENT)
    private static final class InventoryContainer implements class_1263 {
        private final class_310 mc;

        InventoryContainer(class_310 mc) { this.mc = mc; }

        @Override
        public int method_5439() {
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
            return class_1799.field_8037;
        }

        @Override
        public class_1799 method_5441(int slot) {
            return class_1799.field_8037;
        }

        @Override
        public void method_5447(int slot, class_1799 stack) { }

        @Override
        public void method_5431() { }

        @Override
        public boolean method_5443(class_1657 player) {
            return false;
        }

        @Override
        public void method_5448() { }
    }
}
