/*
 * Tracks unlock countdowns for three bandit box tiers and draws one row for each running timer.
 * Chat and game messages start or clear a tier's end time in endMillisByTier. An end-of-tick
 * handler clears every timer on a world change, a missing player or death. It also resyncs end
 * times from hotbar item lore every sixth tick and drops tiers whose box left the hotbar or whose
 * time ran out. render, getWidth and getHeight all read the same map, so the HUD's size follows
 * the rows it draws, and register must run to hook the events.
 */
package com.galretix.features.itemvisuals;

import com.galretix.ModConfig;
import com.galretix.features.hud.BaseHud;
import com.galretix.features.hud.HudConfigData;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

@Environment(EnvType.CLIENT)
public final class BanditBoxTimerHud extends BaseHud {
    private static final int TEXT_WHITE = 0xFFFFFFFF;
    private static final int TEXT_GREEN = 0xFF55FF55;
    private static final int TEXT_RED = 0xFFFF5555;
    private static final int TEXT_SIMPLE = 0xFFFFFFFF;
    private static final int TEXT_ELITE = 0xFF5599FF;
    private static final int TEXT_LEGENDARY = 0xFFFFAA00;

    /**
     * Matches normalized text such as "time left: 1h 5m 30s". Each unit is optional, so "time left
     * 45s" fills only group 3 and the other groups parse as 0.
     */
    private static final Pattern TIME_LEFT = Pattern.compile("time\\s+left\\s*:?\\s*(?:(\\d+)\\s*h)?\\s*(?:(\\d+)\\s*m)?\\s*(?:(\\d+)\\s*s)?", Pattern.CASE_INSENSITIVE);
    /**
     * Holds an absolute System.currentTimeMillis end time per tier. A tier counts as active while
     * it has a key here, even after its time has passed, until tickStatic removes it.
     */
    private static final Map<Tier, Long> endMillisByTier = new EnumMap<>(Tier.class);
    /**
     * Compared by identity with client.field_1687 to notice a switch to a different world object.
     */
    private static Object lastWorld;
    /**
     * Ticks left before the next hotbar scan; at 0 the scan runs on the current tick and the
     * counter is reset to 5.
     */
    private static int scanCooldownTicks;

    public BanditBoxTimerHud() {
        super("banditbox", true, 10, 780, 1f);
    }

    public static void register() {
        // Game and chat messages go to the same parser, so a notice is handled whichever channel
        // carries it.
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> handleMessage(message));
        ClientReceiveMessageEvents.CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> handleMessage(message));
        ClientTickEvents.END_CLIENT_TICK.register(BanditBoxTimerHud::tickStatic);
    }

    private static void handleMessage(class_2561 message) {
        // Normalizing first lets the contains checks ignore case and punctuation; for example
        // "Bandit-Box" becomes "bandit box".
        String text = normalize(message.getString());
        if (!text.contains("bandit box")) return;

        Tier tier = Tier.fromText(text);
        // A start needs both words and is checked before the other branches. With no tier word,
        // the first hotbar tier not already running is started; if there is none, start receives
        // null and does nothing.
        if (text.contains("started") && text.contains("unlocking")) {
            start(tier == null ? firstInactiveTierFromHotbar(class_310.method_1551()) : tier);
        } else if (text.contains("cancelled") || text.contains("canceled")
                || text.contains("left the badlands") || text.contains("leave the badlands")) {
            // Without a tier word the message cannot name a box, so every timer is cleared.
            if (tier == null) resetAll(); else reset(tier);
        } else if (text.contains("opened") || text.contains("unlocked") || text.contains("finished")) {
            if (tier == null) resetAll(); else reset(tier);
        }
    }

    private static void tickStatic(class_310 client) {
        if (client.field_1724 == null || client.field_1687 == null) {
            resetAll();
            lastWorld = null;
            return;
        }
        // Timers belong to one world, so entering a different world object drops them all.
        if (lastWorld != null && lastWorld != client.field_1687) resetAll();
        lastWorld = client.field_1687;
        // Clears all timers when the player fails method_5805 or method_6032 is at or below zero.
        if (!client.field_1724.method_5805() || client.field_1724.method_6032() <= 0.0F) {
            resetAll();
            return;
        }

        // Resync timers from the hotbar item lore every few ticks
        if (scanCooldownTicks > 0) {
            scanCooldownTicks--;
        } else {
            scanCooldownTicks = 5;
            // Lore times overwrite the end time set from chat. A box whose lore shows 3m 10s ends
            // 190000 ms from now, even if a start message set the full tier duration.
            for (HotbarUnlockingBox hotbarBox : unlockingBoxesFromHotbar(client)) {
                endMillisByTier.put(hotbarBox.tier(), System.currentTimeMillis() + hotbarBox.remainingMillis());
            }
            // A running tier with no matching box in any of the nine hotbar slots is dropped; this
            // check runs only on scan ticks.
            for (Tier tier : Tier.values()) {
                if (isActive(tier) && !hasBanditBoxTierInHotbar(client, tier)) reset(tier);
            }
        }

        // Runs every tick, so an expired timer disappears within one tick of its end instead of
        // waiting for the next scan.
        for (Tier tier : Tier.values()) {
            if (isActive(tier) && remainingMillis(tier) <= 0L) reset(tier);
        }
    }

    private static String placeholderText() {
        return "Bandit Box Timer (0 active)";
    }

    @Override
    public void render(class_332 graphics, class_310 mc) {
        if (!ModConfig.isModActive()) return;
        if (!HudConfigData.banditBoxHudEnabled) return;
        if (mc.field_1724 == null || mc.field_1690.field_1842) return;

        long now = System.currentTimeMillis();
        int rowCount = rowCount(now);
        // With no active tiers nothing is drawn, except a gray placeholder while the HUD editor is
        // open so the element can still be positioned.
        if (rowCount == 0) {
            if (isEditorOpen()) graphics.method_51433(mc.field_1772, placeholderText(), x, y, 0xFF888888, true);
            return;
        }

        class_327 font = mc.field_1772;
        int drawY = 0;
        // Rows follow enum order SIMPLE, ELITE, LEGENDARY, each 11 pixels below the last, matching
        // getHeight's count * 11.
        for (Tier tier : Tier.values()) {
            if (!isActive(tier)) continue;
            drawActiveRow(graphics, font, tier, x, y + drawY);
            drawY += 11;
        }
    }

    @Override
    public int getWidth(class_310 mc) {
        // 200 is returned when there is no font to measure with.
        if (mc.field_1772 == null) return 200;
        long now = System.currentTimeMillis();
        int maxW = 0;
        for (Tier tier : Tier.values()) {
            if (!isActive(tier)) continue;
            // rowText builds the same string that drawActiveRow draws in pieces, so the widest
            // row's width matches what is drawn.
            maxW = Math.max(maxW, mc.field_1772.method_1727(rowText(tier, now)));
        }
        if (maxW == 0 && isEditorOpen()) return mc.field_1772.method_1727(placeholderText());
        return maxW;
    }

    @Override
    public int getHeight(class_310 mc) {
        int count = 0;
        for (Tier tier : Tier.values()) if (isActive(tier)) count++;
        if (count == 0 && isEditorOpen()) return 11;
        return count * 11;
    }

    @Override
    public String getDisplayName() {
        return "Bandit Box Timer HUD";
    }

    private static void start(Tier tier) {
        if (tier == null) return;
        // Replaces any existing end time for the tier. For ELITE the end is now plus 12 * 60000 =
        // 720000 ms.
        endMillisByTier.put(tier, System.currentTimeMillis() + tier.durationMillis());
    }

    private static void reset(Tier tier) { endMillisByTier.remove(tier); }

    private static void resetAll() { endMillisByTier.clear(); }

    private static boolean isActive(Tier tier) { return endMillisByTier.containsKey(tier); }

    private static long remainingMillis(Tier tier) {
        // Clamped at 0, so a passed or missing end time reads as 0 ms rather than a negative
        // value.
        return Math.max(0L, endMillisByTier.getOrDefault(tier, 0L) - System.currentTimeMillis());
    }

    private static int rowCount(long now) {
        int count = 0;
        for (Tier tier : Tier.values()) if (isActive(tier)) count++;
        return count;
    }

    private static String rowText(Tier tier, long now) {
        return "Bandit Box: " + tier.label() + " (Unlocking...) Time Left: " + formatTime(remainingMillis(tier));
    }

    /**
     * Draws the row in five segments in red, tier color, green, green and white. It advances
     * cursorX by each segment's measured width so the color can change partway through the line.
     */
    private static void drawActiveRow(class_332 graphics, class_327 font, Tier tier, int x, int y) {
        int cursorX = x;
        String prefix = "Bandit Box: ";
        graphics.method_51433(font, prefix, cursorX, y, TEXT_RED, true);
        cursorX += font.method_1727(prefix);
        graphics.method_51433(font, tier.label(), cursorX, y, tier.textColor(), true);
        cursorX += font.method_1727(tier.label());
        String middle = " (Unlocking...) ";
        graphics.method_51433(font, middle, cursorX, y, TEXT_GREEN, true);
        cursorX += font.method_1727(middle);
        String timePrefix = "Time Left: ";
        graphics.method_51433(font, timePrefix, cursorX, y, TEXT_GREEN, true);
        cursorX += font.method_1727(timePrefix);
        graphics.method_51433(font, formatTime(remainingMillis(tier)), cursorX, y, TEXT_WHITE, true);
    }

    /**
     * Walks hotbar slots 0 to 8 in order and skips slots whose item color maps to no tier or whose
     * tier is already running.
     */
    private static Tier firstInactiveTierFromHotbar(class_310 client) {
        if (client.field_1724 == null) return null;
        for (int slot = 0; slot < 9; slot++) {
            Tier tier = Tier.fromColor(ItemVisuals.banditBoxTierColor(client.field_1724.method_31548().method_5438(slot)));
            if (tier == null || isActive(tier)) continue;
            return tier;
        }
        return null;
    }

    /**
     * Lists only stacks whose name or lore yields a positive time; a box that is not unlocking
     * gives 0 and is left out.
     */
    private static List<HotbarUnlockingBox> unlockingBoxesFromHotbar(class_310 client) {
        List<HotbarUnlockingBox> boxes = new ArrayList<>();
        if (client.field_1724 == null) return boxes;
        for (int slot = 0; slot < 9; slot++) {
            class_1799 stack = client.field_1724.method_31548().method_5438(slot);
            Tier tier = Tier.fromColor(ItemVisuals.banditBoxTierColor(stack));
            if (tier == null) continue;
            long remaining = remainingFromStack(stack);
            if (remaining > 0L) boxes.add(new HotbarUnlockingBox(tier, remaining));
        }
        return boxes;
    }

    private static boolean hasBanditBoxTierInHotbar(class_310 client, Tier tier) {
        if (client.field_1724 == null) return false;
        for (int slot = 0; slot < 9; slot++) {
            if (Tier.fromColor(ItemVisuals.banditBoxTierColor(client.field_1724.method_31548().method_5438(slot))) == tier) return true;
        }
        return false;
    }

    /**
     * Joins the name with both lore lists (comp_2400 and comp_2401) into one normalized string,
     * which must contain "unlocking" before a time is parsed. For "Time Left: 1h 2m 3s" the total
     * is 3600 + 120 + 3 = 3723 s, returned as 3723000 ms.
     */
    private static long remainingFromStack(class_1799 stack) {
        String text = normalize(stack.method_7964().getString());
        class_9290 lore = stack.method_58694(class_9334.field_49632);
        if (lore != null) text += " " + normalizedLines(lore.comp_2400()) + " " + normalizedLines(lore.comp_2401());
        if (!text.contains("unlocking")) return 0L;
        Matcher matcher = TIME_LEFT.matcher(text);
        if (!matcher.find()) return 0L;
        int hours = parseGroup(matcher, 1);
        int minutes = parseGroup(matcher, 2);
        int seconds = parseGroup(matcher, 3);
        long totalSeconds = hours * 3600L + minutes * 60L + seconds;
        return totalSeconds <= 0L ? 0L : totalSeconds * 1000L;
    }

    private static String normalizedLines(List<class_2561> lines) {
        StringBuilder builder = new StringBuilder();
        for (class_2561 line : lines) {
            if (!builder.isEmpty()) builder.append(' ');
            builder.append(normalize(line.getString()));
        }
        return builder.toString();
    }

    /**
     * A missing or blank group counts as 0, and a digit run too large for int also yields 0
     * instead of throwing.
     */
    private static int parseGroup(Matcher matcher, int group) {
        String value = matcher.group(group);
        if (value == null || value.isBlank()) return 0;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException exception) {
            return 0;
        }
    }

    /**
     * Rounds up to whole seconds, so the display shows 0m 1s until the last millisecond. 3723000
     * ms gives "1h 2m 3s", and 59001 ms becomes 60 s, shown as "1m 0s".
     */
    private static String formatTime(long millis) {
        long totalSeconds = Math.max(0L, (millis + 999L) / 1000L);
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        if (hours > 0L) {
            return hours + "h " + minutes + "m " + seconds + "s";
        }
        return minutes + "m " + seconds + "s";
    }

    /**
     * Lowercases with Locale.ROOT and turns hyphens, underscores and any character outside a-z,
     * 0-9, colon and space into spaces, then collapses whitespace. For example, "Time-Left: 5m!"
     * becomes "time left: 5m".
     */
    private static String normalize(String value) {
        return value.toLowerCase(Locale.ROOT)
                .replace("-", " ")
                .replace("_", " ")
                .replaceAll("[^a-z0-9: ]", " ")
                .replaceAll("\\s+", " ")
                .trim();
    }

    @Environment(EnvType.CLIENT)
    private record HotbarUnlockingBox(Tier tier, long remainingMillis) {
    }

    @Environment(EnvType.CLIENT)
    private enum Tier {
        SIMPLE("Simple", 0xFFFFFFFF, TEXT_SIMPLE, 8),
        ELITE("Elite", 0xFF006CFF, TEXT_ELITE, 12),
        LEGENDARY("Legendary", 0xFFFF8800, TEXT_LEGENDARY, 20);

        private final String label;
        private final int argb;
        private final int textColor;
        private final int durationMinutes;

        Tier(String label, int argb, int textColor, int durationMinutes) {
            this.label = label;
            this.argb = argb;
            this.textColor = textColor;
            this.durationMinutes = durationMinutes;
        }

        private String label() { return label; }
        private int textColor() { return textColor; }
        private long durationMillis() { return durationMinutes * 60_000L; }

        private static Tier fromColor(int color) {
            for (Tier tier : values()) if (tier.argb == color) return tier;
            return null;
        }

        /**
         * Checks run from legendary down, so a message containing several tier words resolves to
         * the first match in this order.
         */
        private static Tier fromText(String text) {
            if (text.contains("legendary")) return LEGENDARY;
            if (text.contains("elite")) return ELITE;
            if (text.contains("simple")) return SIMPLE;
            return null;
        }
    }
}
