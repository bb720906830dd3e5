/*
 * Two registered callbacks share the static capture state and the entries list. The chat callback
 * watches for the pulse header, then parses the lines that follow into ore, refined or contraband
 * entries keyed by their coordinates. The tick callback walks the entries, drops expired ones, and
 * adds or removes their PingRenderer markers to match the current config toggles. Entries outlive
 * their markers, so a type that is switched off and on again within the lifetime gets its marker
 * back with only the time that remains.
 */
package com.galretix.features.mrping;

import com.galretix.ModConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Meteorite-pulse markers. Pulse results are parsed from server chat and shown as
 * LOCAL-ONLY ping markers (PingRenderer.addLocalMarker), so they never hit the ping
 * backend. Features:
 *  - toggleable: show Ores spots / Refined spots / Contraband by itself
 *  - toggles apply instantly (markers reconciled each tick)
 *  - markers expire 3 minutes after they were added; lines are only captured for
 *    a short window after the pulse header.
 */
@Environment(EnvType.CLIENT)
public final class PulseTracker {

    private static final Logger LOGGER = LoggerFactory.getLogger("mrscript96/Pulse");

    private static final Pattern HEADER_PATTERN = Pattern.compile("meteorite\\s+pulse\\s+found", Pattern.CASE_INSENSITIVE);
    /**
     * e.g. "Iron ore meteorite at 120, 64, -30" gives name "Iron", kind "ore" and coordinates 120,
     * 64, -30; the first integer triple after "meteorite" is taken.
     */
    private static final Pattern LINE_PATTERN = Pattern.compile(
            "([A-Za-z ]+?)\\s+(ore|refined)\\s+meteorite\\b.*?(-?\\d+)\\s*,\\s*(-?\\d+)\\s*,\\s*(-?\\d+)",
            Pattern.CASE_INSENSITIVE);
    // Contraband pulse line: optional rarity, "contraband", then "x, y, z" coordinates
    private static final Pattern CONTRABAND_PATTERN = Pattern.compile(
            "(simple|uncommon|elite|ultimate|legendary|godly)?\\s*contraband\\b.*?(-?\\d+)\\s*,\\s*(-?\\d+)\\s*,\\s*(-?\\d+)",
            Pattern.CASE_INSENSITIVE);

    private static final long CAPTURE_WINDOW_MS = 5000L;
    private static final long MARKER_LIFETIME_MS = 180000L;

    @Environment(EnvType.CLIENT)
    private enum Type { ORE, REFINED, CONTRABAND }

    @Environment(EnvType.CLIENT)
    private static final class Entry {
        final String id; final String label; final int x, y, z; final Type type; final long addedMs;
        /**
         * True while PingRenderer holds a marker under this id; reconcile and clearMarkers keep it
         * in step.
         */
        boolean shown;
        Entry(String id, String label, int x, int y, int z, Type type, long addedMs) {
            this.id=id; this.label=label; this.x=x; this.y=y; this.z=z; this.type=type; this.addedMs=addedMs;
        }
    }

    /**
     * Only the chat callback and clear change these two fields.
     */
    private static boolean capturing = false;
    private static long captureUntilMs = 0L;
    private static final List<Entry> entries = new ArrayList<>();

    private PulseTracker() {}

    public static void register() {
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            // Every path returns true, so the message is always shown and the tracker only reads
            // it; action-bar overlay messages are skipped.
            if (!ModConfig.isModActive() || !ModConfig.pulseEnabled) return true;
            if (overlay) return true;
            String text = message.getString();
            if (text == null || text.isEmpty()) return true;
            // Removes § colour and style codes so the patterns see plain text, e.g. "§6Iron"
            // becomes "Iron".
            String stripped = text.replaceAll("§[0-9a-fk-or]", "").trim();

            Matcher hm = HEADER_PATTERN.matcher(stripped);
            if (hm.find()) {
                clearMarkers();          // new pulse = fresh markers
                // The header itself yields no entry; only lines arriving within the next five
                // seconds are parsed.
                capturing = true;
                captureUntilMs = System.currentTimeMillis() + CAPTURE_WINDOW_MS;
                return true;
            }
            if (capturing) {
                // The window is checked lazily: the first message after it ends closes it and is
                // not parsed.
                if (System.currentTimeMillis() > captureUntilMs) {
                    capturing = false;
                    return true;
                }
                handleLine(stripped);
            }
            return true;
        });

        ClientTickEvents.END_CLIENT_TICK.register(c -> reconcile());
        LOGGER.info("PulseTracker registered");
    }

    private static void handleLine(String stripped) {
        // Ore / refined spot: "<Ore> ore meteorite ... (x, y, z) ..."
        Matcher m = LINE_PATTERN.matcher(stripped);
        // Ore lines are tried first, so a line matching both patterns becomes an ore or refined
        // entry.
        if (m.find()) {
            boolean refined = m.group(2).equalsIgnoreCase("refined");
            int[] c = parseCoords(m.group(3), m.group(4), m.group(5));
            // An integer too large for int makes parseCoords return null, and the line is dropped.
            if (c == null) return;
            String ore = m.group(1).trim();
            String label = ore + (refined ? " Refined" : " Ore");
            // The id depends only on coordinates, so a repeat of the same spot is ignored by
            // addEntry.
            String id = "pulse:" + c[0] + "," + c[1] + "," + c[2];
            addEntry(id, label, c, refined ? Type.REFINED : Type.ORE);
            return;
        }
        // Contraband pulse line
        Matcher cm = CONTRABAND_PATTERN.matcher(stripped);
        if (cm.find()) {
            int[] c = parseCoords(cm.group(2), cm.group(3), cm.group(4));
            if (c == null) return;
            String rarity = cm.group(1);
            // e.g. "ELITE contraband at 5, 70, 9" gives "Elite Contraband"; without a rarity the
            // label is just "Contraband".
            String label = (rarity != null && !rarity.isEmpty())
                    ? Character.toUpperCase(rarity.charAt(0)) + rarity.substring(1).toLowerCase() + " Contraband"
                    : "Contraband";
            // The "cb:" part keeps a contraband id apart from an ore id at the same coordinates.
            String id = "pulse:cb:" + c[0] + "," + c[1] + "," + c[2];
            addEntry(id, label, c, Type.CONTRABAND);
        }
    }

    private static int[] parseCoords(String sx, String sy, String sz) {
        try {
            return new int[] { Integer.parseInt(sx), Integer.parseInt(sy), Integer.parseInt(sz) };
        } catch (NumberFormatException e) { return null; }
    }

    private static void addEntry(String id, String label, int[] c, Type type) {
        // A duplicate keeps the first entry and its addedMs, so a repeated line does not extend
        // the lifetime.
        for (Entry e : entries) if (e.id.equals(id)) return;
        entries.add(new Entry(id, label, c[0], c[1], c[2], type, System.currentTimeMillis()));
    }

    private static boolean toggleFor(Type t) {
        switch (t) {
            case REFINED: return ModConfig.pulsePingRefined;
            case CONTRABAND: return ModConfig.pulsePingContraband;
            // ORE shares the default branch with any value not listed.
            case ORE: default: return ModConfig.pulsePingOres;
        }
    }

    private static void reconcile() {
        if (entries.isEmpty()) return;
        long now = System.currentTimeMillis();
        boolean feature = ModConfig.isModActive() && ModConfig.pulseEnabled;
        Iterator<Entry> it = entries.iterator();
        while (it.hasNext()) {
            Entry e = it.next();
            // Single absolute end time from original add; duration accounts for time already elapsed
            long elapsed = now - e.addedMs;
            // An expired entry loses its marker if shown and is dropped from the list.
            if (elapsed >= MARKER_LIFETIME_MS) {
                if (e.shown) {
                    PingRenderer.removeLocalMarker(e.id);
                    e.shown = false;
                }
                it.remove();
                continue;
            }
            // With the feature off, every shown marker is removed, but entries stay until they
            // expire.
            boolean want = feature && toggleFor(e.type);
            if (want && !e.shown) {
                // Use remaining lifetime as the duration passed to renderer
                long remaining = MARKER_LIFETIME_MS - elapsed;
                // Markers are always placed in "minecraft:overworld", whatever the player's
                // current dimension.
                PingRenderer.addLocalMarker(e.id, e.label, e.x, e.y, e.z, "minecraft:overworld", remaining, true);
                e.shown = true;
            } else if (!want && e.shown) {
                PingRenderer.removeLocalMarker(e.id);
                e.shown = false;
            }
        }
    }

    private static void clearMarkers() {
        // Only shown entries have a renderer marker to remove; hidden ones are dropped with the
        // list.
        for (Entry e : entries) if (e.shown) PingRenderer.removeLocalMarker(e.id);
        entries.clear();
    }

    public static void clear() {
        clearMarkers();
        // Also ends any capture window, so lines are ignored until the next header.
        capturing = false;
    }
}
