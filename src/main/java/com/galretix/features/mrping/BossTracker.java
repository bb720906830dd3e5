package com.galretix.features.mrping;

import com.galretix.ModConfig;
import com.galretix.features.hud.EventsHud;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_465;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Detects boss coordinates and drops a 10-minute local HUD marker on them.
 *
 * Flow:
 *  1. The user runs "/boss" in chat manually. BossTracker listens for that command
 *     via ALLOW_COMMAND and opens an 8-second capture window.
 *  2. During that window, the first game message containing "x, y, z" coordinates
 *     is used as the boss location.
 *  3. While a container screen is open, items whose name contains "boss" are scanned
 *     for an "Active Boss: ..." lore line and a "Location" lore line with coordinates.
 *  4. We call PingRenderer.addLocalMarker with a 10-minute TTL. A repeat of the same
 *     coords inside that lifetime only refreshes the HUD entry.
 *
 * We do not run the /boss command ourselves; the hook is purely passive.
 */
@Environment(EnvType.CLIENT)
public final class BossTracker {

    private BossTracker() {}

    /** Coordinate pattern: three comma-separated integers, e.g. "1234, 64, -5678". */
    private static final Pattern COORDS_PATTERN = Pattern.compile(
            "(-?\\d{1,5})\\s*,\\s*(-?\\d{1,5})\\s*,\\s*(-?\\d{1,5})");

    /**
     * This is how long chat lines are checked for coordinates after a "/boss" command.
     */
    private static final long CAPTURE_WINDOW_MS = 8_000L;
    /**
     * 10 * 60 * 1000 = 600000 ms. The "(10 min)" text in the chat notice assumes this value.
     */
    private static final long MARKER_LIFETIME_MS = 10L * 60 * 1000L;
    private static final int GUI_SCAN_INTERVAL_TICKS = 10;

    /**
     * Zero means no capture window is open. Any other value is the epoch-millisecond deadline.
     */
    private static long captureUntilMs = 0L;
    /**
     * pingBoss clears this set before adding, so it never holds more than one id.
     */
    private static final Set<String> activeIds = new HashSet<>();
    private static String lastPingedId = null;
    private static long lastPingMs = 0L;
    private static int scanTicker = 0;

    public static void register() {
        // Outgoing command interception — detect "/boss" and open the capture window.
        ClientSendMessageEvents.ALLOW_COMMAND.register(command -> {
            if (ModConfig.isModActive()
                    && ModConfig.bossPingEnabled) {
                // command does NOT include leading "/"
                String trimmed = command.trim().toLowerCase(Locale.ROOT);
                if (trimmed.equals("boss") || trimmed.startsWith("boss ")) {
                    // "/boss" with arguments also opens the window, but "/bosses" does not.
                    captureUntilMs = System.currentTimeMillis() + CAPTURE_WINDOW_MS;
                }
            }
            // This always returns true, so the command is still sent.
            return true;
        });

        // Incoming chat fallback — the boss line may arrive as a normal game message.
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            // Overlay messages are ignored. A zero deadline skips all further work while no window
            // is open.
            if (overlay || captureUntilMs == 0L) return true;
            if (!ModConfig.isModActive()
                    || !ModConfig.bossPingEnabled) return true;
            // The first message after the deadline closes the window and is not parsed.
            if (System.currentTimeMillis() > captureUntilMs) {
                captureUntilMs = 0L;
                return true;
            }
            String raw = message.getString();
            if (raw == null || raw.isEmpty()) return true;
            String stripped = raw.replaceAll("§[0-9a-fk-or]", "").trim();
            handleLine(stripped);
            return true;
        });

        // GUI scanning fallback. We poll on END_CLIENT_TICK (throttled to once every
        // 10 ticks via scanTicker) to avoid scanning every tick.
        ClientTickEvents.END_CLIENT_TICK.register(BossTracker::scanBossGui);
    }

    private static void scanBossGui(class_310 mc) {
            if (!ModConfig.isModActive()
                    || !ModConfig.bossPingEnabled) return;
        if (!(mc.field_1755 instanceof class_465<?> screen)) return;
        // The counter only advances while a container screen is open. It is not reset when the
        // screen closes, so the first scan on the next screen can come early.
        if (++scanTicker < GUI_SCAN_INTERVAL_TICKS) return;
        scanTicker = 0;

        try {
            // Scan ALL slots (container first, then player inventory).
            for (class_1735 slot : screen.method_17577().field_7761) {
                class_1799 stack = slot.method_7677();
                if (stack.method_7960()) continue;

                // Only care about items whose name contains "boss".
                String itemName = stack.method_7964().getString();
                if (itemName == null || !itemName.toLowerCase(Locale.ROOT).contains("boss")) continue;

                class_9290 lore = stack.method_58694(class_9334.field_49632);
                if (lore == null) continue;

                String bossName = null;
                int[] coords = null;
                for (class_2561 line : lore.comp_2400()) {
                    // Colour codes are removed first so the phrase checks and the coordinate match
                    // see plain text.
                    String stripped = line.getString().replaceAll("§[0-9a-fk-or]", "").trim();
                    String lower = stripped.toLowerCase(Locale.ROOT);
                    // This check comes first, so a line containing both phrases is read as the
                    // name line.
                    if (lower.contains("active boss")) {
                        int idx = stripped.indexOf(':');
                        // A colon as the last character leaves bossName null. For example, "Active
                        // Boss: Brood" yields "Brood".
                        if (idx >= 0 && idx + 1 < stripped.length()) {
                            String parsed = stripped.substring(idx + 1).trim();
                            // "None" means no boss is active — don't use it as a boss name
                            if (!parsed.isEmpty() && !parsed.equalsIgnoreCase("none")) {
                                bossName = parsed;
                            }
                        }
                    } else if (lower.contains("location")) {
                        Matcher m = COORDS_PATTERN.matcher(stripped);
                        // COORDS_PATTERN allows at most five digits per axis, so parseInt here
                        // cannot overflow.
                        if (m.find()) {
                            coords = new int[]{
                                    Integer.parseInt(m.group(1)),
                                    Integer.parseInt(m.group(2)),
                                    Integer.parseInt(m.group(3))
                            };
                        }
                    }
                }
                // Only fire when we found the named slot AND its coordinates.
                if (coords != null) {
                    // Only the first slot with coordinates is used per scan. bossName may still be
                    // null, which pingBoss turns into "Boss".
                    pingBoss(bossName, coords[0], coords[1], coords[2]);
                    return;
                }
            }
        } catch (Exception ignored) {
            // Never let a malformed GUI take down the client
        }
    }

    private static void handleLine(String stripped) {
        Matcher m = COORDS_PATTERN.matcher(stripped);
        if (!m.find()) return;
        int x, y, z;
        try {
            x = Integer.parseInt(m.group(1));
            y = Integer.parseInt(m.group(2));
            z = Integer.parseInt(m.group(3));
        } catch (NumberFormatException e) {
            return;
        }
        // Closing the window means only the first coordinate line after "/boss" is used. A line
        // without coordinates leaves the window open.
        captureUntilMs = 0L;
        // The chat line carries no boss name, so the generic label is used.
        pingBoss(null, x, y, z);
    }

    private static void pingBoss(String name, int x, int y, int z) {
        // The id depends only on the coordinates, e.g. "boss:1234,64,-5678". The same spot from
        // chat or from the GUI therefore counts as the same boss.
        String id = "boss:" + x + "," + y + "," + z;
        long now = System.currentTimeMillis();

        // Label used on the waypoint — fall back to generic name when called without a boss name.
        String label = (name != null && !name.isBlank()) ? name : "Boss";

        // Same coords still in window: update HUD pill, don't double-ping
        if (id.equals(lastPingedId) && (now - lastPingMs) < MARKER_LIFETIME_MS) {
            // lastPingMs is not refreshed here, so the window counts from the first ping. A repeat
            // after 10 minutes adds a new marker.
            EventsHud.setBoss(label, x, y, z);
            return;
        }

        // Clear any previous boss pings so we don't accumulate ghost markers
        clearMarkers();

        // Any different coordinates replace the previous marker, so at most one boss marker exists
        // at a time.
        activeIds.add(id);
        lastPingedId = id;
        lastPingMs = now;

        PingRenderer.addLocalMarker(id,
                label,
                x, y, z,
                "minecraft:overworld",
                MARKER_LIFETIME_MS,
                true);

        EventsHud.setBoss(label, x, y, z);

        // The chat notice is sent only for a new marker, and is skipped when there is no player.
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) {
            mc.field_1724.method_7353(class_2561.method_43470(
                    "§6[Mexican]§r §ePinged §c" + label + "§e at §f" + x + ", " + y + ", " + z + " §7(10 min)"),
                    false);
        }
    }

    private static void clearMarkers() {
        for (String id : activeIds) {
            PingRenderer.removeLocalMarker(id);
        }
        activeIds.clear();
        // The marker is gone, so the same coordinates count as a new boss again.
        lastPingedId = null;
        EventsHud.clearBoss();
    }

    /**
     * Pixel bounds are passed unchanged; BossIcon turns them into texture fractions on demand.
     */
    private static BossIcon faceIcon(String texturePath, int u0, int v0, int u1, int v1, int texW, int texH) {
        return new BossIcon(
                class_2960.method_60656(texturePath),
                u0, v0, u1, v1, texW, texH);
    }

    /**
     * A region within a Minecraft entity texture.
     * px0/py0/px1/py1 are in pixels; the u/v accessors expose them as float fractions.
     */
    @Environment(EnvType.CLIENT)
    public record BossIcon(
            class_2960 texture,
            int px0, int py0, int px1, int py1,
            int texW, int texH
    ) {
        /**
         * Example: the Brood region 40,12 to 48,20 on a 64x32 texture gives u0 0.625, v0 0.375 and
         * an 8x8 size.
         */
        public float u0() { return (float) px0 / texW; }
        public float v0() { return (float) py0 / texH; }
        public float u1() { return (float) px1 / texW; }
        public float v1() { return (float) py1 / texH; }
        public int w() { return px1 - px0; }
        public int h() { return py1 - py0; }
    }

    /**
     * Returns the face icon for a given boss name, or null if unknown.
     * Each icon is a pixel region of a vanilla mob texture.
     */
    public static BossIcon iconFor(String bossName) {
        if (bossName == null) return null;
        // The checks run in order, so a name containing more than one keyword gets the first
        // matching icon.
        String n = bossName.toLowerCase(Locale.ROOT);
        // Brood — spider texture (64×32)
        if (n.contains("brood")) {
            return faceIcon("textures/entity/spider/spider.png",
                    40, 12, 48, 20, 64, 32);
        }
        // Foreman — pillager texture (64×64)
        if (n.contains("foreman")) {
            return faceIcon("textures/entity/illager/pillager.png",
                    8, 8, 16, 18, 64, 64);
        }
        // Ember — blaze texture (64×32)
        if (n.contains("ember")) {
            return faceIcon("textures/entity/blaze.png",
                    8, 8, 16, 16, 64, 32);
        }
        // Excavator — iron golem texture (128×128)
        if (n.contains("excavator")) {
            return faceIcon("textures/entity/iron_golem/iron_golem.png",
                    8, 8, 16, 18, 128, 128);
        }
        return null;
    }

    public static void clear() {
        clearMarkers();
        // This also closes any open capture window, so a later chat line is not read as a boss
        // location.
        captureUntilMs = 0L;
    }
}
