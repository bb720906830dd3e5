/*
 * Tracks trinket and pet cooldowns on the client and draws the remaining time over matching hotbar
 * and inventory slots. Chat lines enter through checkChatForTrinketCooldown and item uses enter
 * through checkSilentPetUseCooldown. Both write end times into cooldownEndsByKeyword, keyed by a
 * keyword from ITEM_DURATIONS. The render paths read that map through getCooldownRemaining, which
 * turns each stack's name into a keyword and uses ServerPetState values for pets when it has them.
 * Everything is static shared state: register hooks the tick, item-use, HUD and screen events,
 * tick drops expired entries, and jam highlights from JamTimerHud are drawn alongside the timers.
 */
package com.galretix.features.cooldowntimer;

import com.galretix.ModConfig;
import com.galretix.ServerPetState;
import com.galretix.features.hud.CooldownHud;
import com.galretix.features.hud.JamTimerHud;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_465;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

@Environment(EnvType.CLIENT)
public class CooldownTimerHud {
    /**
     * Group 1 captures the trinket name in front of "Trinket"; keywordFromText later reduces it to
     * a keyword.
     */
    private static final Pattern TRINKET_USE_MESSAGE = Pattern.compile(
        "(.+?)\\s+Trinket\\s+will\\s+now\\s+cost\\s+[0-9,]+\\s+Cosmic\\s+Energy\\s+per\\s+use\\s+until\\s+30s\\s+after\\s+combat\\.",
        Pattern.CASE_INSENSITIVE);

    private static final Pattern BANDIT_KING_USE_MESSAGE = Pattern.compile(
        "\\(!\\)\\s*Bandit\\s+King\\s+Pet:\\s*\\+?\\d+%\\s+increased\\s+damage\\s+for\\s+10m\\s+to\\s+Ore\\s+Bandits!?",
        Pattern.CASE_INSENSITIVE);

    private static final Pattern SIGNAL_JAMMER_USE_MESSAGE = Pattern.compile(
        "\\*\\s*SIGNAL\\s+JAMMER\\s+[^\\[]+\\[\\s*\\d+\\s+targets?\\s*\\]\\s*\\*",
        Pattern.CASE_INSENSITIVE);
    /**
     * Cooldown length in seconds for each keyword. Insertion order matters because keywordFromText
     * returns the first key the text contains, so "op blink" has to stay ahead of "blink" or every
     * OP blink would match plain blink.
     */
    private static final Map<String, Integer> ITEM_DURATIONS = new LinkedHashMap<>();
    /**
     * Absolute end time in epoch milliseconds for each keyword with a running cooldown.
     */
    private static final Map<String, Long> cooldownEndsByKeyword = new HashMap<>();

    /**
     * The last matched message and its time, used by isDuplicateMessage with a 500 ms window.
     */
    private static String lastMatchedMessage = "";
    private static long lastMatchedMessageAtMs = 0;

    // Last delivered chat line (for multi-path dedup).
    private static String lastDeliveredMessage = "";
    /**
     * A suppressed duplicate returns before these are updated, so the window always counts from
     * the first delivery. A line arriving at 0, 150 and 300 ms is accepted at 0, dropped at 150
     * and accepted again at 300.
     */
    private static long lastDeliveredAtMs = 0;

    private static final long MULTIPATH_DEDUP_MS = 200;

    // A stronghold perk line can let the next trinket use skip its cooldown;
    // such a use leaves the timer at ready.
    private static final long PERK_PAIR_WINDOW_MS = 4000;
    /**
     * Time of the last perk line. It is reset to 0 once a use consumes it, so one perk line frees
     * at most one use.
     */
    private static long strongholdPerkAtMs = 0;
    private static String perkSuppressedKeyword = null;
    private static long perkSuppressedAtMs = 0;
    private static final long SUPPRESS_DUP_WINDOW_MS = 1000;

    /**
     * A cleanse duration read from the used item, or -1 when there is none. It is honoured for
     * 5000 ms after the use.
     */
    private static int pendingCleanseCooldownSeconds = -1;
    private static long pendingCleanseCooldownAtMs = 0;

    /**
     * Both zero means unset, and the render methods then fall back to a centred position.
     */
    private static int storedGuiLeft = 0;
    private static int storedGuiTop = 0;

    static {
        ITEM_DURATIONS.put("healing", 45);
        ITEM_DURATIONS.put("absorption", 60);
        ITEM_DURATIONS.put("resistance", 120);
        ITEM_DURATIONS.put("op blink", 30);
        ITEM_DURATIONS.put("blink", 40);
        ITEM_DURATIONS.put("bandit king", 600);
        ITEM_DURATIONS.put("cleanse", 1200);
        ITEM_DURATIONS.put("signal jammer", 180);
        ITEM_DURATIONS.put("shockwave", 120);
    }

    public static void checkChatForTrinketCooldown(String rawMessage) {
        if (!ModConfig.isModActive() || !ModConfig.cooldownTimerEnabled || rawMessage == null) return;

        // normalizeChat would throw on null, so the null check above has to come first. The clean
        // form is used for regex matching and dedup, and the compact lower-case form is used for
        // substring checks.
        String clean = normalizeChat(rawMessage);
        String compact = cleanText(clean);
        long now = System.currentTimeMillis();

        // The same chat line can arrive more than once in quick succession;
        // fully suppress the exact duplicate within the window.
        if (clean.equals(lastDeliveredMessage) && (now - lastDeliveredAtMs) < MULTIPATH_DEDUP_MS) return;
        lastDeliveredMessage = clean;
        lastDeliveredAtMs = now;

        // Remember the perk line so the next trinket use can be treated as free.
        if (isStrongholdPerkLine(compact)) {
            strongholdPerkAtMs = now;
            return;
        }

        // The cleanse confirmation is handled before the use patterns and has its own duration
        // lookup. The pending values are reset afterwards so that a stale item reading cannot be
        // applied to a later cleanse.
        if (compact.contains("cleanse") && compact.contains("debuffs removed")) {
            if (isDuplicateMessage(clean, now)) return;
            JamTimerHud.clearTimer();
            cooldownEndsByKeyword.put("cleanse", now + cleanseCooldownSeconds(class_310.method_1551(), now) * 1000L);
            pendingCleanseCooldownSeconds = -1;
            pendingCleanseCooldownAtMs = 0;
            return;
        }

        String matchedKeyword = null;
        Integer duration = null;
        Matcher matcher = TRINKET_USE_MESSAGE.matcher(clean);
        if (matcher.find()) {
            // group(1) keeps the text before "Trinket", for example "Healing" gives "healing" with
            // a 45 s cooldown.
            matchedKeyword = keywordFromText(matcher.group(1));

            // The use message only says "blink", so the held item tells
            // OP blink from plain blink.
            if ("blink".equals(matchedKeyword)) {
                class_310 mc = class_310.method_1551();
                if (mc.field_1724 != null) {
                    class_1799 held = mc.field_1724.method_6047();
                    if (held != null && !held.method_7960()) {
                        String heldName = cleanText(held.method_7964().getString());
                        if (heldName.contains("op blink")) {
                            matchedKeyword = "op blink";
                        }
                    }
                }
            }

            // Text that contains no known keyword leaves duration null, and the check below then
            // ignores the line.
            duration = matchedKeyword == null ? null : ITEM_DURATIONS.get(matchedKeyword);
        } else if (BANDIT_KING_USE_MESSAGE.matcher(clean).find()) {
            matchedKeyword = "bandit king";
            duration = ITEM_DURATIONS.get(matchedKeyword);
        } else if (SIGNAL_JAMMER_USE_MESSAGE.matcher(clean).find()) {
            matchedKeyword = "signal jammer";
            duration = ITEM_DURATIONS.get(matchedKeyword);
        }

        if (matchedKeyword == null || duration == null) {
            return;
        }

        // Second dedup layer over a longer window for matched messages.
        if (isDuplicateMessage(clean, now)) return;

        // A trinket USE shortly after a "cooldown ignored" perk line is free:
        // leave the cooldown at ready and start the 30s cosmic-energy timer
        // instead. perkSuppressed* then swallows the echo of this same use.
        boolean isTrinketUse = matcher.find(0);
        // With a perk line at t=1000 and a trinket use at t=4500, the gap of 3500 is under 4000,
        // so the use is free and no cooldown entry is written.
        if (isTrinketUse && (now - strongholdPerkAtMs) < PERK_PAIR_WINDOW_MS) {
            strongholdPerkAtMs = 0;
            perkSuppressedKeyword = matchedKeyword;
            perkSuppressedAtMs = now;
            CooldownHud.startTrinketCombatTimer();
            return;
        }
        // This catches a repeat of the freed use within one second, including text that differs
        // from the original or arrives after the 500 ms message dedup has expired, so the repeat
        // cannot arm a cooldown.
        if (isTrinketUse && matchedKeyword.equals(perkSuppressedKeyword)
                && (now - perkSuppressedAtMs) < SUPPRESS_DUP_WINDOW_MS) {
            return;
        }

        // A new use overwrites any running entry for the keyword, so the timer restarts at the
        // full duration.
        cooldownEndsByKeyword.put(matchedKeyword, now + duration * 1000L);
        if (isTrinketUse) {
            CooldownHud.startTrinketCombatTimer();
        }
    }

    /**
     * Returns true for the same text within 500 ms. Otherwise it records this message as the new
     * reference and returns false, so the call itself updates the dedup state.
     */
    private static boolean isDuplicateMessage(String clean, long now) {
        if (clean.equals(lastMatchedMessage) && (now - lastMatchedMessageAtMs) < 500) {
            return true;
        }
        lastMatchedMessage = clean;
        lastMatchedMessageAtMs = now;
        return false;
    }

    public static void tick(class_310 client) {
        long now = System.currentTimeMillis();
        // Runs every client tick and removes entries whose end time has passed, so the map only
        // holds running cooldowns.
        cooldownEndsByKeyword.entrySet().removeIf(e -> e.getValue() <= now);
    }

    public static void setScreenCoords(int left, int top) {
        storedGuiLeft = left;
        storedGuiTop = top;
    }

    // Pet uses without a chat message (Cleanse/Shockwave) arm their cooldown
    // from the used item itself.
    public static void checkSilentPetUseCooldown(class_1799 stack) {
        if (!ModConfig.isModActive() || !ModConfig.cooldownTimerEnabled) return;

        String keyword = keywordFromStack(stack);
        if ("cleanse".equals(keyword)) {
            // Cleanse only records a pending duration here; the cooldown is armed later when the
            // "debuffs removed" chat line arrives.
            pendingCleanseCooldownSeconds = cleanseCooldownSecondsFromText(stackSearchText(stack));
            pendingCleanseCooldownAtMs = System.currentTimeMillis();
            return;
        }
        if (!"shockwave".equals(keyword)) return;

        Integer duration = ITEM_DURATIONS.get(keyword);
        if (duration == null) return;

        // Keep an already running timer instead of re-arming it.
        Long existing = cooldownEndsByKeyword.get(keyword);
        long now = System.currentTimeMillis();
        if (existing != null && existing > now) return;

        // For example, a shockwave used at time T is ready at T + 120000 ms.
        cooldownEndsByKeyword.put(keyword, now + duration * 1000L);
    }

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(CooldownTimerHud::tick);
        UseItemCallback.EVENT.register((player, world, hand) -> {
            // The hook only observes the use; it returns the same constant result every time,
            // whatever the stack is.
            checkSilentPetUseCooldown(player.method_5998(hand));
            return class_1269.field_5811;
        });

        HudRenderCallback.EVENT.register((drawContext, renderTickCounter) -> {
            if (!ModConfig.isModActive()) return;
            class_310 mc = class_310.method_1551();
            // Requires both a player and a world, and skips drawing while the field_1842 option is
            // set.
            if (mc.field_1724 == null || mc.field_1687 == null || mc.field_1690.field_1842) return;
            // Draws only with no screen open or when the open screen is a class_408.
            if (mc.field_1755 != null && !(mc.field_1755 instanceof class_408)) return;

            // The jam highlight is drawn regardless of the cooldown timer toggle.
            renderHotbarJamHighlight(drawContext, mc);

            if (!ModConfig.cooldownTimerEnabled) return;
            renderHotbarTimers(drawContext, mc);
        });

        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (!(screen instanceof class_465<?>)) return;
            // A fresh after-render listener is attached to each screen instance during that
            // screen's initialization, and only for class_465 screens.
            ScreenEvents.afterRender(screen).register((renderedScreen, drawContext, mouseX, mouseY, tickDelta) -> {
                if (!ModConfig.isModActive()) return;
                class_310 mc = class_310.method_1551();
                if (mc.field_1724 == null) return;
                class_465<?> handled = (class_465<?>) renderedScreen;

                renderInventoryJamHighlight(drawContext, mc, handled);

                if (!ModConfig.cooldownTimerEnabled) return;
                renderInventoryTimers(drawContext, mc, handled);
            });
        });
    }

    /**
     * Uses the caller's guiLeft and guiTop rather than the stored coordinates, and passes the
     * formatted time as the overlay string for each slot's stack.
     */
    public static void renderOnContainerScreen(class_332 context, class_465<?> screen, int guiLeft, int guiTop) {
        if (!ModConfig.isModActive() || !ModConfig.cooldownTimerEnabled) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;

        for (class_1735 slot : screen.method_17577().field_7761) {
            int seconds = getContainerCooldown(slot);
            if (seconds <= 0) continue;
            int x = guiLeft + slot.field_7873;
            int y = guiTop + slot.field_7872;
            context.method_51432(mc.field_1772, slot.method_7677(), x, y, formatTime(seconds));
        }
    }

    private static void renderHotbarJamHighlight(class_332 context, class_310 mc) {
        if (!JamTimerHud.isJamActive()) return;
        int sw = mc.method_22683().method_4486();
        int sh = mc.method_22683().method_4502();
        // Slot i starts at hotbarX + 3 + i * 20. With a screen width of 480, hotbarX is 149, slot
        // 0 is at x=152 and slot 8 at x=312.
        int hotbarX = sw / 2 - 91;
        int hotbarY = sh - 19;
        int color = JamTimerHud.blockedSlotColor();
        for (int i = 0; i < 9; i++) {
            class_1799 stack = mc.field_1724.method_31548().method_5438(i);
            if (JamTimerHud.isBlockedTrinket(stack)) {
                int sx = hotbarX + 3 + i * 20;
                // The fill reaches one pixel past each side of the 16 pixel slot, giving an 18 by
                // 18 box.
                context.method_25294(sx - 1, hotbarY - 1, sx + 17, hotbarY + 17, color);
            }
        }
    }

    // Highlights blocked trinkets in the player's inventory slots while a jam is active.
    private static void renderInventoryJamHighlight(class_332 context, class_310 mc, class_465<?> screen) {
        if (!JamTimerHud.isJamActive()) return;
        int guiLeft = storedGuiLeft;
        int guiTop = storedGuiTop;
        // A screen really placed at 0,0 cannot be told apart from the unset state, so it also gets
        // the fallback.
        if (guiLeft == 0 && guiTop == 0) {
            int sw = mc.method_22683().method_4486();
            int sh = mc.method_22683().method_4502();
            guiLeft = (sw - 176) / 2;
            guiTop = (sh - 166) / 2;
        }
        int color = JamTimerHud.blockedSlotColor();
        for (class_1735 slot : screen.method_17577().field_7761) {
            if (slot == null || !slot.method_7682()) continue;
            // Only slots backed by a class_1661 instance are highlighted; container slots are
            // skipped.
            if (!(slot.field_7871 instanceof class_1661)) continue;
            if (!JamTimerHud.isBlockedTrinket(slot.method_7677())) continue;
            int sx = guiLeft + slot.field_7873;
            int sy = guiTop + slot.field_7872;
            context.method_25294(sx, sy, sx + 16, sy + 16, color);
        }
    }

    private static void renderHotbarTimers(class_332 context, class_310 mc) {
        int sw = mc.method_22683().method_4486();
        int sh = mc.method_22683().method_4502();
        int hotbarX = sw / 2 - 91;
        int hotbarY = sh - 19;
        for (int i = 0; i < 9; i++) {
            class_1799 stack = mc.field_1724.method_31548().method_5438(i);
            int seconds = getCooldownRemaining(stack);
            if (seconds > 0) {
                // Drawn four pixels below the slot top and centred horizontally within the slot.
                drawCenteredTimer(context, mc, formatTime(seconds), hotbarX + 3 + i * 20, hotbarY + 4);
            }
        }
    }

    private static void renderInventoryTimers(class_332 context, class_310 mc, class_465<?> screen) {
        int guiLeft = storedGuiLeft;
        int guiTop = storedGuiTop;
        if (guiLeft == 0 && guiTop == 0) {
            int sw = mc.method_22683().method_4486();
            int sh = mc.method_22683().method_4502();
            guiLeft = (sw - 176) / 2;
            guiTop = (sh - 166) / 2;
        }

        for (class_1735 slot : screen.method_17577().field_7761) {
            int seconds = getContainerCooldown(slot);
            if (seconds <= 0) continue;
            int sx = guiLeft + slot.field_7873;
            int sy = guiTop + slot.field_7872 + 4;
            drawCenteredTimer(context, mc, formatTime(seconds), sx, sy);
        }
    }

    private static void drawCenteredTimer(class_332 context, class_310 mc, String text, int slotX, int textY) {
        // Centres the text in a 16 pixel width. A 10 pixel label gets an offset of 3, and text
        // wider than 16 pixels gets a negative offset and starts left of the slot.
        int textX = slotX + (16 - mc.field_1772.method_1727(text)) / 2;
        context.method_51433(mc.field_1772, text, textX, textY, 0xFF55FF55, true);
    }

    /**
     * Returns -1 for slots not backed by a class_1661. Any exception is also turned into -1, so
     * one failing slot does not stop the render loop.
     */
    private static int getContainerCooldown(class_1735 slot) {
        try {
            if (!(slot.field_7871 instanceof class_1661)) return -1;
            return getCooldownRemaining(slot.method_7677());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Returns whole seconds left, or -1 when the stack has nothing to show. Only names containing
     * "pet" or "trinket" are considered.
     */
    private static int getCooldownRemaining(class_1799 stack) {
        if (stack == null || stack.method_7960()) return -1;
        String clean = cleanText(stack.method_7964().getString());
        boolean isPet = clean.contains("pet");
        boolean isTrinket = clean.contains("trinket");
        if (!isPet && !isTrinket) return -1;

        // Prefer the server-reported pet cooldown over the local timer.
        if (isPet) {
            long serverRemaining = lookupServerPetCooldown(clean);
            if (serverRemaining > 0) {
                return (int) serverRemaining;
            }
            // 0 means the server reports the pet ready, so the local timer is stale.
            if (serverRemaining == 0) {
                // A server report of ready also removes the local entry, so the local timer stays
                // cleared after the server value disappears.
                String petKw = keywordFromText(clean);
                if (petKw != null) {
                    cooldownEndsByKeyword.remove(petKw);
                }
                return -1;
            }
        }

        String keyword = keywordFromText(clean);
        if (keyword == null) return -1;

        Long endsAt = cooldownEndsByKeyword.get(keyword);
        if (endsAt == null) return -1;

        long remainingMs = endsAt - System.currentTimeMillis();
        if (remainingMs <= 0) {
            cooldownEndsByKeyword.remove(keyword);
            return -1;
        }
        // Rounds up so the label never shows 0 while time remains: 1001 ms gives 2 and 1000 ms
        // gives 1.
        return (int) ((remainingMs + 999) / 1000);
    }

    private static long lookupServerPetCooldown(String cleanName) {
        // The name is already lower case, so the word boundaries match. For example, "op blink pet
        // lvl 3" is reduced to "blink" before the lookup.
        String stripped = cleanName.replaceAll("\\b(?:lvl|level|lv)\\s*\\d+\\b", "")
                .replaceAll("\\bpet\\b", "")
                .replaceAll("\\b(?:diamond|gold|iron|stone|wood|wooden|emerald|netherite|cosmic|op|prestige)\\b", "")
                .replaceAll("\\s+", " ").trim();
        // A name made only of stripped words returns -1, which sends the caller to the local
        // timer.
        if (stripped.isEmpty()) return -1;
        return ServerPetState.findCooldownByKeyword(stripped);
    }

    private static String keywordFromStack(class_1799 stack) {
        if (stack == null || stack.method_7960()) return null;
        String name = cleanText(stack.method_7964().getString());
        if (!name.contains("trinket") && !name.contains("pet")) return null;
        return keywordFromText(name);
    }

    private static String keywordFromText(String text) {
        String clean = cleanText(text);
        for (String keyword : ITEM_DURATIONS.keySet()) {
            if (clean.contains(keyword)) return keyword;
        }
        return null;
    }

    private static int cleanseCooldownSeconds(class_310 mc, long nowMs) {
        // The ITEM_DURATIONS value, 1200 seconds, is used when nothing better is known.
        int fallback = ITEM_DURATIONS.get("cleanse");
        // A reading taken from the used item within the last 5000 ms takes precedence over
        // scanning the inventory.
        if (pendingCleanseCooldownSeconds > 0 && nowMs - pendingCleanseCooldownAtMs < 5000) {
            return pendingCleanseCooldownSeconds;
        }
        if (mc == null || mc.field_1724 == null) return fallback;

        class_1661 inventory = mc.field_1724.method_31548();
        int best = fallback;
        boolean found = false;
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 stack = inventory.method_5438(i);
            if (stack == null || stack.method_7960()) continue;
            String text = stackSearchText(stack);
            if (!text.contains("cleanse") || !text.contains("pet")) continue;
            found = true;
            // With several cleanse pets carried, the shortest cooldown wins. For example, a level
            // 3 pet (600) and a level 1 pet (1200) give 600.
            best = Math.min(best, cleanseCooldownSecondsFromText(text));
        }
        return found ? best : fallback;
    }

    private static int cleanseCooldownSecondsFromText(String text) {
        int level = cleanseLevel(text);
        // Level 3 or higher gives 600, level 2 gives 900 and anything else gives 1200. Only level
        // 1 consults the tooltip.
        int levelCooldown = level >= 3 ? 600 : level == 2 ? 900 : 1200;
        if (level >= 2) return levelCooldown;
        // Only trust tooltip values that match a known cooldown length.
        int tooltipCooldown = cleanseTooltipCooldownSeconds(text);
        // Other tooltip values are ignored. "cooldown 1h" parses to 3600, which is not accepted,
        // so the level value of 1200 is kept.
        if (tooltipCooldown == 600 || tooltipCooldown == 900 || tooltipCooldown == 1200) {
            return tooltipCooldown;
        }
        return levelCooldown;
    }

    private static int cleanseTooltipCooldownSeconds(String text) {
        Matcher matcher = Pattern.compile("\\bcooldown\\s+(\\d+)\\s*([smh]?)\\b", Pattern.CASE_INSENSITIVE).matcher(text);
        if (!matcher.find()) return -1;
        try {
            int value = Integer.parseInt(matcher.group(1));
            String unit = matcher.group(2);
            if ("h".equalsIgnoreCase(unit)) return value * 3600;
            // A bare number counts as minutes, so "cooldown 20" gives 1200 and "cooldown 15m"
            // gives 900. For "cooldown 20 minutes" the unit group cannot end on a word boundary
            // after "m", so it matches empty and still gives minutes.
            if ("m".equalsIgnoreCase(unit) || unit.isEmpty()) return value * 60;
            return value;
        } catch (NumberFormatException ignored) {
            return -1;
        }
    }

    private static int cleanseLevel(String text) {
        if (text == null) return 1;

        // The keyword and the number must be separated by whitespace, so "pet 2" matches but
        // "lvl2" does not and defaults to level 1.
        Matcher numeric = Pattern.compile("\\b(?:lvl|level|lv|pet)\\s+(\\d+)\\b", Pattern.CASE_INSENSITIVE).matcher(text);
        if (numeric.find()) {
            try {
                // Out-of-range levels are clamped, so "lvl 5" becomes 3 and "level 0" becomes 1.
                return clampLevel(Integer.parseInt(numeric.group(1)));
            } catch (NumberFormatException ignored) {
                return 1;
            }
        }
        return 1;
    }

    private static int clampLevel(int level) {
        return Math.max(1, Math.min(3, level));
    }

    private static String stackSearchText(class_1799 stack) {
        // Joins the cleaned name, two other text components and both lore lists with spaces. This
        // lets keyword and level checks search everything the item shows.
        StringBuilder out = new StringBuilder(cleanText(stack.method_7964().getString()));
        appendCleanComponent(out, stack.method_58694(class_9334.field_49631));
        appendCleanComponent(out, stack.method_58694(class_9334.field_50239));
        class_9290 lore = stack.method_58694(class_9334.field_49632);
        if (lore != null) {
            appendCleanComponents(out, lore.comp_2400());
            appendCleanComponents(out, lore.comp_2401());
        }
        return out.toString();
    }

    private static void appendCleanComponents(StringBuilder out, List<class_2561> texts) {
        if (texts == null) return;
        for (class_2561 text : texts) {
            appendCleanComponent(out, text);
        }
    }

    private static void appendCleanComponent(StringBuilder out, class_2561 text) {
        if (text == null) return;
        out.append(' ').append(cleanText(text.getString()));
    }

    private static boolean isStrongholdPerkLine(String compact) {
        if (compact == null) return false;
        // This exact phrase is accepted on its own. Otherwise the line needs "cooldown", a bypass
        // word and a context word, for example "stronghold perk saved your cooldown".
        if (compact.contains("trinket ignored its cooldown")) return true;
        if (!compact.contains("cooldown")) return false;
        boolean bypass = compact.contains("ignored") || compact.contains("saved")
                || compact.contains("save") || compact.contains("bypass") || compact.contains("skip");
        boolean ctx = compact.contains("trinket") || compact.contains("stronghold") || compact.contains("perk");
        return bypass && ctx;
    }

    private static String normalizeChat(String value) {
        // Removes section-sign formatting codes and collapses runs of whitespace. Case is not
        // changed here.
        return value.replaceAll("(?i)\\u00a7[0-9A-FK-OR]", "").replaceAll("\\s+", " ").trim();
    }

    private static String cleanText(String value) {
        if (value == null) return "";
        // Also replaces punctuation with spaces and lowercases, so "OP Blink Trinket!" becomes "op
        // blink trinket". Null input becomes an empty string.
        return normalizeChat(value).replaceAll("[^A-Za-z0-9 ]", " ").replaceAll("\\s+", " ").trim().toLowerCase(Locale.ROOT);
    }

    private static String formatTime(int seconds) {
        // The short format applies only above 60 seconds: 125 gives "2m", while exactly 60 falls
        // through and gives "1:00".
        if (ModConfig.cooldownTimerShortFormat && seconds > 60) return (seconds / 60) + "m";
        // The minutes:seconds form pads the seconds, so 125 gives "2:05". Values under 60 are
        // shown as the plain number.
        if (seconds >= 60) return (seconds / 60) + ":" + String.format("%02d", seconds % 60);
        return Integer.toString(seconds);
    }

}
