/*
 * Starts a lockout countdown when a matching chat line arrives and shows the time left.
 * onChatMessage records an expiry time under the current planet in a static map, and tick prunes
 * entries that have passed. render and the sizing methods read the entry for whichever planet is
 * current, so each planet keeps its own countdown.
 */
package com.galretix.features.hud;

import com.galretix.ModConfig;
import com.galretix.PlanetState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Shows the time remaining on the "You have been locked out of the Stronghold for
 * 30m because of your death." lockout started from the chat message.
 */
@Environment(EnvType.CLIENT)
public class StrongholdHud extends BaseHud {

    /**
     * The wording is fixed, including "30m". Using find on the trimmed line lets text before or
     * after the sentence still match.
     */
    private static final Pattern LOCKOUT_PATTERN = Pattern.compile(
            "You have been locked out of the Stronghold for 30m because of your death\\.",
            Pattern.CASE_INSENSITIVE
    );
    /**
     * 1798 seconds, which is two short of 30 minutes.
     */
    private static final int DURATION_SECONDS = 30 * 60 - 2;
    /**
     * Shared by the static chat hook and the instance methods. It holds at most one expiry per
     * planet, and a new message overwrites the old one.
     */
    private static final Map<PlanetState.Planet, Long> expiresAtMsByPlanet = new ConcurrentHashMap<>();

    public StrongholdHud() {
        super("stronghold", true, 10, 1040, 1.0f);
    }

    public static void onChatMessage(String stripped) {
        // Messages are ignored while the mod is inactive.
        if (!ModConfig.isModActive()) return;
        if (stripped == null) return;
        if (!LOCKOUT_PATTERN.matcher(stripped.trim()).find()) return;

        long expiresAt = System.currentTimeMillis() + DURATION_SECONDS * 1000L;
        expiresAtMsByPlanet.put(PlanetState.currentOrDefault(), expiresAt);
    }

    @Override
    public void tick(class_310 client) {
        long now = System.currentTimeMillis();
        // Drops expired lockouts for every planet, not only the current one.
        expiresAtMsByPlanet.values().removeIf(expiresAt -> expiresAt <= now);
    }

    @Override
    public void render(class_332 g, class_310 mc) {
        if (mc.field_1724 == null) return;

        int remaining = remainingSeconds();
        if (remaining <= 0) {
            if (isEditorOpen()) drawEditorPlaceholder(g, mc, "Stronghold HUD (empty)");
            return;
        }

        String line = "Stronghold: " + formatTime(remaining);
        g.method_51433(mc.field_1772, line, x, y, 0xFFFF5555, true);
    }

    @Override
    public int getWidth(class_310 mc) {
        if (mc.field_1772 == null) return 120;
        int width = 0;
        if (remainingSeconds() > 0) {
            // Measures a fixed "30:00" so the box width stays constant as the countdown shrinks.
            width = Math.max(width, mc.field_1772.method_1727("Stronghold: 30:00"));
        }
        if (width <= 0 && isEditorOpen()) {
            width = mc.field_1772.method_1727("Stronghold HUD (empty)");
        }
        return width + 8;
    }

    @Override
    public int getHeight(class_310 mc) {
        int lines = 0;
        if (remainingSeconds() > 0) lines++;
        // One 11-pixel line while a countdown runs, 11 for the editor placeholder, and 0
        // otherwise.
        return lines <= 0 ? (isEditorOpen() ? 11 : 0) : lines * 11;
    }

    @Override
    public String getDisplayName() {
        return "Stronghold HUD";
    }

    private static int remainingSeconds() {
        Long expiresAt = expiresAtMsByPlanet.get(PlanetState.currentOrDefault());
        if (expiresAt == null) return 0;
        long remaining = expiresAt - System.currentTimeMillis();
        if (remaining <= 0) return 0;
        // Rounds up, so 1500 ms left shows as 2 seconds, and any time left shows at least 0:01.
        return (int) Math.ceil(remaining / 1000.0);
    }

    private static String formatTime(int seconds) {
        int min = seconds / 60;
        int sec = seconds % 60;
        // Zero-pads the seconds, e.g. 125 gives "2:05"; minutes are not padded.
        return min + ":" + (sec < 10 ? "0" : "") + sec;
    }
}
