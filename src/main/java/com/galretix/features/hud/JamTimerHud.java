/*
 * A countdown timer for a jammer effect that is started by parsing chat messages. onChatMessage
 * reads the duration and names from the message, stores an absolute expiry time in static fields
 * and clears them on a matching cleanse message. tick and remainingSeconds check that state
 * against the wall clock. Because the state is static, every instance and the static highlight
 * helpers share one timer.
 */
package com.galretix.features.hud;

import com.galretix.ModConfig;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public class JamTimerHud extends BaseHud {

    /**
     * Group 1 is the text before the opening bracket, group 2 is a 1 to 16 character word before
     * the comma, and group 3 is the rest up to the closing bracket, which is parsed as the
     * duration.
     */
    private static final Pattern JAMMER_PATTERN = Pattern.compile(
            "(?:\\*\\*\\s*)?SIGNAL\\s+JAMMER\\s+TRINKET\\s+BLOCK\\s+([^\\[]+?)\\s*\\[\\s*([A-Za-z0-9_]{1,16})\\s*,\\s*([^\\]]+)\\]\\s*(?:\\*\\*)?",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern TIME_PART = Pattern.compile(
            "(\\d+(?:\\.\\d+)?)\\s*([hms])?", Pattern.CASE_INSENSITIVE);

    private static String jammerName    = "";
    private static String jammerLevel   = "";
    /**
     * An absolute wall-clock time in milliseconds; 0 means no timer is running.
     */
    private static long   expiresAtMs   = 0;
    private static int    jamTotalSeconds = 0;

    public JamTimerHud() {
        super("jamtimer", true, 10, 900, 1.0f);
    }

    /**
     * A new match replaces any timer already running. Cleanse detection only happens while a timer
     * runs.
     */
    public static void onChatMessage(String stripped) {
        if (!ModConfig.isModActive() || !ModConfig.jamTimerEnabled || stripped == null)
            return;

        // Check for cleanse
        if (expiresAtMs > 0 && isCleanseMessage(stripped.toLowerCase(Locale.ROOT))) {
            clearTimer();
            return;
        }

        // Example: "SIGNAL JAMMER TRINKET BLOCK II [Steve, 1m 30s]" gives group 1 "II", group 2
        // "Steve" and group 3 "1m 30s", which is 90 seconds.
        Matcher matcher = JAMMER_PATTERN.matcher(stripped.trim());
        if (!matcher.find()) return;

        int seconds = parseDurationSeconds(matcher.group(3));
        // A zero or unparsable duration leaves the current timer untouched.
        if (seconds <= 0) return;

        jammerLevel = matcher.group(1).trim();
        jammerName  = matcher.group(2).trim();
        expiresAtMs = System.currentTimeMillis() + seconds * 1000L;
        jamTotalSeconds = seconds;
    }

    public static void clearTimer() {
        expiresAtMs     = 0;
        jammerName      = "";
        jammerLevel     = "";
        jamTotalSeconds = 0;
    }

    /**
     * A removal word and a target word must both appear anywhere in the lowercased message.
     */
    private static boolean isCleanseMessage(String low) {
        boolean removed  = low.contains("remov") || low.contains("cleans") || low.contains("expired");
        boolean target   = low.contains("debuff") || low.contains("jammer") || low.contains("trinket block");
        return removed && target;
    }

    @Override
    public void tick(class_310 client) {
        // Auto-clear when expired
        if (expiresAtMs > 0 && System.currentTimeMillis() >= expiresAtMs) {
            expiresAtMs     = 0;
            jammerName      = "";
            jammerLevel     = "";
            jamTotalSeconds = 0;
        }
    }

    @Override
    public void render(class_332 g, class_310 mc) {
        if (mc.field_1724 == null || !ModConfig.jamTimerEnabled) return;
        int remaining = remainingSeconds();
        // When the timer is idle, only the editor gets a placeholder, sized by the 11 height and
        // matching width reported below.
        if (remaining <= 0) {
            if (isEditorOpen()) drawEditorPlaceholder(g, mc, "Jam Timer HUD (empty)");
            return;
        }

        // The time colour changes at 10 seconds and again at 5 seconds.
        int urgency = remaining <= 5 ? 0xFFFF5555 : remaining <= 10 ? 0xFFFFD24D : 0xFF55FF55;
        int rowH    = 16;

        g.method_51427(new class_1799(class_1802.field_8077), x, y);
        // The text starts after the 16-unit icon plus 4, the same 20 that getWidth adds.
        int textX = x + rowH + 4;
        int textY = y + (rowH - mc.field_1772.field_2000) / 2;
        String name = jammerName.isEmpty() ? "Jammer" : jammerName;
        String time = formatTime(remaining);

        g.method_51433(mc.field_1772, name, textX, textY, 0xFFE6E6E6, true);
        int nameW = mc.field_1772.method_1727(name + " ");
        g.method_51433(mc.field_1772, time, textX + nameW, textY, urgency, true);
    }

    @Override
    public int getWidth(class_310 mc) {
        // Returns 120 when field_1772 is null.
        if (mc.field_1772 == null) return 120;
        int remaining = remainingSeconds();
		// if no timer active show a placeholder
		if (remaining <= 0 && isEditorOpen())
            return mc.field_1772.method_1727("Jam Timer HUD (empty)");
		// When idle outside the editor, a sample name and "0:15" give a nominal width, but
		// getHeight returns 0 there, so HudEditorScreen treats it as empty.
		String name = jammerName.isEmpty() ? "SamplePlayer" : jammerName;
        String time = remaining > 0 ? formatTime(remaining) : "0:15";
        return 16 + 4 + mc.field_1772.method_1727(name + " " + time);
    }

    @Override
    public int getHeight(class_310 mc) { return remainingSeconds() <= 0 ? (isEditorOpen() ? 11 : 0) : 16; }
    @Override
    public String getDisplayName() { return "Jam Timer HUD"; }

    private static int remainingSeconds() {
        if (expiresAtMs <= 0) return 0;
        long remaining = expiresAtMs - System.currentTimeMillis();
        // Rounds up, so 4001 ms left shows as 5 and the display reaches 0 only at expiry.
        return remaining <= 0 ? 0 : (int) Math.ceil(remaining / 1000.0);
    }

    // ── Highlighting ─────────────────────────────────────────────────────────

    public static boolean isJamActive() {
        // The timer, its HUD and the pet highlight option must all be on, and time must remain.
        return ModConfig.isModActive()
                && ModConfig.jamTimerEnabled
                && ModConfig.jamBlockPetsHighlightEnabled
                && remainingSeconds() > 0;
    }

    public static boolean isBlockedTrinket(class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        // Matching uses the lowercased display name: it must contain "trinket" and must not
        // contain "cleanse".
        String name = stack.method_7964().getString().toLowerCase(Locale.ROOT);
        // Only highlight items with "trinket" in the display name
        if (!name.contains("trinket")) return false;
        // Exclude Cleanse items
        if (name.contains("cleanse")) return false;
        return true;
    }

    public static int blockedSlotColor() { return 0x80FF2020; }

    // ── Parsing ───────────────────────────────────────────────────────────────

    private static int parseDurationSeconds(String text) {
        if (text == null || text.isBlank()) return 0;
        int total = 0;
        Matcher matcher = TIME_PART.matcher(text.toLowerCase(Locale.ROOT));
        // Each number and optional unit is converted on its own and rounded up. A bare number
        // counts as seconds, so "1.5m" gives 90 and "2h 5" gives 7205.
        while (matcher.find()) {
            double value = Double.parseDouble(matcher.group(1));
            String  unit  = matcher.group(2);
            if ("h".equals(unit)) total += (int) Math.ceil(value * 3600);
            else if ("m".equals(unit)) total += (int) Math.ceil(value * 60);
            else total += (int) Math.ceil(value);
        }
        return total;
    }

    private static String formatTime(int seconds) {
        // Hours are not split out, so 75 gives "1:15", 5 gives "0:05" and 3700 gives "61:40".
        int min = seconds / 60, sec = seconds % 60;
        return min + ":" + (sec < 10 ? "0" : "") + sec;
    }
}
