/*
 * Static client helpers for chat output, stripping color codes, trimming sent-message history,
 * action-bar access notices and a dimension check.
 */
package com.galretix;

import com.galretix.features.mrping.PingUtil;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_338;
import net.minecraft.class_8623;

@Environment(EnvType.CLIENT)
public final class ClientUtil {

    private ClientUtil() {}

    public static void sendChat(class_310 client, String msg) {
        // When field_1724 is null, the message is dropped and nothing is shown.
        if (client.field_1724 != null) {
            client.field_1724.method_7353(class_2561.method_43470(msg), false);
        }
    }

    public static String stripChatFormatting(String text) {
        if (text == null) return "";
        // Remove section-sign color codes (§x)
        return text.replaceAll("(?i)§[0-9a-fk-or]", "")
                // Also handle the mis-decoded variant (Â§x)
                .replaceAll("(?i)Â§[0-9a-fk-or]", "")
                .trim();
    }

    public static void hideLastCommandFromHistory() {
        try {
            class_310 mc = class_310.method_1551();
            if (mc == null || mc.field_1705 == null) return;
            class_338 chat = mc.field_1705.method_1743();
            if (chat == null) return;

            class_8623<String> recent = chat.method_1809();
            if (recent == null || recent.isEmpty()) return;

            // Only the newest history entry is removed, and any exception is swallowed so the
            // caller is never interrupted.
            recent.removeLast();
        } catch (Exception ignored) {}
    }

    /**
     * Shows on the action bar why a feature is unavailable:
     * mod disabled, server-only mode, or a generic access denial.
     */
    public static void notifyNoAccess() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1705 == null) return;

        String reason;
        // The reasons are checked in priority order, so a disabled mod is reported even when the
        // server check would also fail.
        if (!ModConfig.modEnabled) {
            reason = "Mod disabled";
        } else if (!ServerCheck.isAllowedHere()) {
            reason = "Server-only mode ON";
        } else {
            reason = "Access denied";
        }

        mc.field_1705.method_1758(class_2561.method_43470("§c" + reason), false);
    }

    /**
     * True when the current dimension id contains "prisonbreak". */
    public static boolean isInPrisonBreak(class_310 client) {
        try {
            // An exception from PingUtil counts as not being in that dimension.
            String dim = PingUtil.currentDimensionId(client);
            return dim != null && dim.toLowerCase(Locale.ROOT).contains("prisonbreak");
        } catch (Exception ignored) {
            return false;
        }
    }
}
