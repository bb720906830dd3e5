/*
 * Stateless helpers for the ping feature: compass direction and 2D or 3D distance between
 * coordinates, the current server and dimension identifiers read from the client, health and
 * dimension text for display, and the nearest mine name via MineLocations. The server id is
 * lowercased, trimmed and stripped of one common host prefix so that variants of one address
 * compare equal. A null server id means neither a server entry nor a local world is reported.
 */
package com.galretix.features.mrping;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_642;

@Environment(EnvType.CLIENT)
public class PingUtil {
    /**
     * Clockwise from north in 45° steps, indexed by direction8.
     */
    private static final String[] DIRS = {"N","NE","E","SE","S","SW","W","NW"};

    public static String direction8(double fromX, double fromZ, double toX, double toZ) {
        double dx = toX - fromX;
        double dz = toZ - fromZ;
        // atan2(dx, -dz) measures clockwise from the -z axis, so -z is N and +x is E. Adding 360
        // before the modulo maps atan2's negative results, e.g. dx=-10, dz=0 gives -90, then 270,
        // which is W.
        double angleDeg = (Math.toDegrees(Math.atan2(dx, -dz)) + 360) % 360; // up is N
        // Rounding can reach 8, e.g. 350° / 45 = 7.78 rounds to 8, which % 8 folds back to index
        // 0, N.
        int idx = (int)Math.round(angleDeg / 45.0) % 8;
        return DIRS[idx];
    }

    /**
     * Ignores height, e.g. (0,0) to (3,4) gives 5.
     */
    public static double distance2D(double x1, double z1, double x2, double z2) {
        double dx = x2 - x1;
        double dz = z2 - z1;
        return Math.sqrt(dx * dx + dz * dz);
    }
    
    public static double distance3D(double x1, double y1, double z1, double x2, double y2, double z2) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double dz = z2 - z1;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public static String currentServerId(class_310 client) {
        // With a server entry, its address is normalized; otherwise "singleplayer" when
        // method_1542 is true, else null, which makes PingWebSocket.connect leave out the serverId
        // parameter.
        class_642 srv = client.method_1558();
        if (srv != null) {
            return normalizeServerId(srv.field_3761);
        }
        return client.method_1542() ? "singleplayer" : null;
    }

    public static String currentDimensionId(class_310 client) {
        // Null when no world is loaded; any exception while reading the key is also turned into
        // null.
        if (client.field_1687 == null) return null;
        try {
            return client.field_1687.method_27983().method_29177().toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String formatHealthText(PingModels.Ping ping) {
        if (ping.health == null || ping.maxHealth == null) return null;
        if (ping.maxHealth <= 0) return null;
        // maxHealth is rounded and kept at least 1, and health is rounded and clamped to 0..max,
        // e.g. health 7.6 of 20 gives "8/20 HP" and health 25 of 20 gives "20/20 HP".
        int maxR = Math.max(1, Math.round(ping.maxHealth));
        int curR = Math.min(maxR, Math.max(0, Math.round(ping.health)));
        return curR + "/" + maxR + " HP";
    }

    public static Float healthFraction(PingModels.Ping ping) {
        if (ping.health == null || ping.maxHealth == null || ping.maxHealth <= 0) return null;
        // Clamped to 0..1, e.g. 30/20 gives 1.
        return Math.max(0f, Math.min(1f, ping.health / ping.maxHealth));
    }

    // User-facing dimension names. Unknowns fall back to a prettified path.
    private static final Map<String, String> DIM_NAMES = Map.of(
            "minecraft:overworld", "Overworld",
            "minecraft:badlands", "Badlands",
            "minecraft:outpost_trainee", "Trainee",
            "minecraft:outpost_hero", "Hero",
            "minecraft:outpost_cosmo", "Cosmo",
            "minecraft:cell_plot_citizen", "Citizen Plot"
    );

    public static String formatDimensionLabel(String dimensionId) {
        if (dimensionId == null || dimensionId.isBlank()) return "Unknown";
        // The map lookup uses the lowercased, trimmed id, but the fallback below works on the id
        // exactly as given.
        String clean = DIM_NAMES.get(dimensionId.toLowerCase().trim());
        if (clean != null) return clean;
        // Fallback: prettify the path (minecraft:some_dim → "Some dim")
        int colon = dimensionId.indexOf(':');
        String path = colon >= 0 ? dimensionId.substring(colon + 1) : dimensionId;
        String replaced = path.replace('_', ' ');
        // Only the first character is uppercased; an id ending in ':' yields an empty label.
        if (!replaced.isEmpty()) replaced = Character.toUpperCase(replaced.charAt(0)) + replaced.substring(1);
        return replaced;
    }

    /** Grey, parenthesised dimension label for chat, e.g. "(Overworld)". */
    public static String formatDimensionLabelChat(String dimensionId) {
        // §r resets formatting so that chat text after the label is not grey.
        return "§7(" + formatDimensionLabel(dimensionId) + ")§r";
    }

    /** Name of the nearest mine to (x,z), or "Spawn" if there is none. */
    public static String getClosestWarp(double x, double z) {
        MineLocations.NearestResult result = MineLocations.getNearestMine(x, z);
        return result != null ? result.mine.name : "Spawn";
    }
    
    private static String normalizeServerId(String serverId) {
        // Normalize common server address variations
        String[] prefixes = {"play.", "mc.", "server.", "minecraft.", "game."};
        String normalized = serverId.toLowerCase().trim();
        
        // Check if starts with any common prefix
        for (String prefix : prefixes) {
            // Only the first matching prefix is removed, e.g. " MC.Play.Host " becomes
            // "play.host".
            if (normalized.startsWith(prefix)) {
                normalized = normalized.substring(prefix.length());
                break;
            }
        }
        
        return normalized;
    }
}
