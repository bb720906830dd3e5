package com.galretix;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_642;

/**
 * Gates features that should only run on a Cosmic Prison server. The gate can be
 * turned off via {@link ModConfig#serverOnlyEnabled}.
 */
@Environment(EnvType.CLIENT)
public final class ServerCheck {
    private ServerCheck() {
    }

    /**
     * True when the host of the currently-connected server contains
     * "cosmicprison". Returns {@code false} for single-player,
     * for unrelated multiplayer servers, or if the connection details can't be
     * read.
     */
    public static boolean onCosmicPrison() {
        try {
            class_310 mc = class_310.method_1551();
            if (mc == null) return false;
            // Singleplayer integrated server never counts.
            if (mc.method_1496()) return false;
            class_642 data = mc.method_1558();
            if (data == null || data.field_3761 == null) return false;
            String host = data.field_3761.toLowerCase().trim();
            int colon = host.indexOf(':');
            // Strips a trailing port such as ":25565" before matching.
            if (colon >= 0) host = host.substring(0, colon);
            // Any host containing "cosmicprison" matches, including subdomains.
            return host.contains("cosmicprison");
        } catch (Exception ignored) {
            // Any failure counts as not connected to the server.
            return false;
        }
    }

    /** True if features that are server-locked are allowed to run right now. */
    public static boolean isAllowedHere() {
        // With the gate off, every feature is allowed everywhere.
        if (!ModConfig.serverOnlyEnabled) return true;
        // Singleplayer always passes.
        try {
            class_310 mc = class_310.method_1551();
            // Singleplayer passes here even though onCosmicPrison returns false for it.
            if (mc != null && mc.method_1496()) return true;
        } catch (Exception ignored) {
        }
        return onCosmicPrison();
    }
}
