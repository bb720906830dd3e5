package com.galretix.commands;

import com.galretix.ChatChannelState;
import com.galretix.ModConfig;
import com.galretix.features.hud.CooldownHud;
import com.galretix.features.pv.PVListener;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Watches commands the player is about to send and starts HUD cooldowns when
 * the user issues {@code /near}.
 */
@Environment(EnvType.CLIENT)
public final class OutgoingCommandWatcher {
    private OutgoingCommandWatcher() {}

    /**
     * @return always {@code true} (the command is sent normally)
     */
    public static boolean handle(String command) {
        // The channel update and the PV hint handling run before the active check, so they happen
        // even while the mod is inactive.
        ChatChannelState.updateFromCommand(command);
        // Trimmed and lower-cased, so " PV 2" still counts as a pv command and keeps the hint.
        String normalized = command.trim().toLowerCase(Locale.ROOT);
        if (!normalized.equals("pv") && !normalized.startsWith("pv ")) {
            PVListener.consumeHint();
        }
        if (!ModConfig.isModActive()) return true;

        // Matches "near" alone or followed by a space and arguments, ignoring case; "nearby" does
        // not match.
        if (command.equalsIgnoreCase("near") || command.toLowerCase().startsWith("near ")) {
            CooldownHud.startNearCooldown();
        }
        return true;
    }
}
