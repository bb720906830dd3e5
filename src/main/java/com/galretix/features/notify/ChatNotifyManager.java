package com.galretix.features.notify;

import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_3414;

/**
 * Runtime half of Chat Alerts / Sound Alerts: holds the currently visible
 * custom message and pipes sound alerts through the same display slot.
 *
 * Config is read live off {@link com.galretix.ModConfig} every event, and the
 * trigger match is a case-insensitive substring.
 */
@Environment(EnvType.CLIENT)
public final class ChatNotifyManager {

    private static final long FADE_IN_MS = 150L;
    private static final long FADE_OUT_MS = 300L;

    /** The currently visible notification, or null. */
    private static volatile String activeMessage = null;
    private static volatile long activeStartMs = 0L;
    private static volatile long activeEndMs = 0L;
    /** True when the active message came from a sound alert rather than the
     *  chat-notification list — decides which config switch gates its display. */
    private static volatile boolean activeFromSound = false;

    private ChatNotifyManager() {}

    /**
     * The active notification text if it should be drawn right now, else null.
     * Self-cleaning: an expired message is cleared here so callers need no
     * separate expiry check. Honors config + the main module kill-switch, and
     * drops any message whose own display toggle has since been turned off.
     */
    public static String activeText() {
        String msg = activeMessage;
        if (msg == null) return null;
        // Sound-alert messages follow soundAlertsEnabled and chat rules follow
        // chatNotificationsEnabled.
        boolean gateOn = activeFromSound
                ? com.galretix.ModConfig.soundAlertsEnabled
                : com.galretix.ModConfig.chatNotificationsEnabled;
        if (!com.galretix.ModConfig.isModActive() || !gateOn
                || System.currentTimeMillis() >= activeEndMs) {
            // Once cleared, a message hidden by a toggle stays gone even if the toggle is switched
            // back on before its end time.
            activeMessage = null;
            return null;
        }
        return msg;
    }

    /** Fade alpha of the active notification: a short ease-in on show and a
     *  matching ease-out on hide, holding solid in between. Clamped to [0,1]. */
    public static float activeAlpha() {
        long now = System.currentTimeMillis();
        // Example: 75 ms after arm gives 0.5, and 150 ms before the end gives 0.5; with the 1 s
        // minimum the 150 ms and 300 ms fades never overlap.
        long elapsed = now - activeStartMs;
        float alpha = 1.0f;
        if (elapsed < FADE_IN_MS) {
            alpha = elapsed / (float) FADE_IN_MS;
        } else if (now > activeEndMs - FADE_OUT_MS) {
            alpha = (activeEndMs - now) / (float) FADE_OUT_MS;
        }
        // The clamp covers times past the end, where the fade-out value goes negative.
        return Math.max(0f, Math.min(1f, alpha));
    }

    /** Checks an incoming chat message against the rules.
     *  First enabled rule whose trigger appears (case-insensitive) wins. */
    public static void onChatMessage(String stripped) {
        if (!com.galretix.ModConfig.isModActive()) return;
        if (!com.galretix.ModConfig.chatNotificationsEnabled) return;
        if (stripped == null || stripped.isBlank()) return;
        List<ChatNotifyRule> rules = com.galretix.ModConfig.chatNotifications;
        if (rules == null || rules.isEmpty()) return;
        String haystack = stripped.toLowerCase(Locale.ROOT);
        for (ChatNotifyRule rule : rules) {
            // isValid also guarantees a non-null trigger before it is lowercased.
            if (rule == null || !rule.enabled || !rule.isValid()) continue;
            if (haystack.contains(rule.trigger.toLowerCase(Locale.ROOT))) {
                fire(rule);
                // Only one rule fires per chat message.
                return;
            }
        }
    }

    public static void fire(ChatNotifyRule rule) {
        arm(rule, false);
    }

    /**
     * Shows {@code message} as a sound-alert notification for {@code seconds},
     * optionally playing {@code soundId} (bell when null).
     */
    public static void flash(String message, int seconds, boolean sound, String soundId) {
        // The empty trigger fails isValid, but arm checks only the message, so this still shows.
        ChatNotifyRule r = new ChatNotifyRule("", message);
        r.seconds = seconds;
        r.sound = sound;
        r.soundId = soundId == null ? "bell" : soundId;
        arm(r, true);
    }

    private static void arm(ChatNotifyRule rule, boolean fromSound) {
        // A blank message arms nothing and plays no sound; any current notification stays as it
        // is.
        if (rule == null || rule.message == null || rule.message.isBlank()) return;
        long now = System.currentTimeMillis();
        // A new arm replaces whatever is showing and restarts its fade-in.
        activeMessage = toSectionCodes(rule.message);
        activeStartMs = now;
        // A duration of zero or less becomes 1 s; e.g. 3 seconds ends 3000 ms after now.
        activeEndMs = now + Math.max(1, rule.seconds) * 1000L;
        activeFromSound = fromSound;
        if (rule.sound) {
            class_310 mc = class_310.method_1551();
            // Without a player the message still shows, only silently.
            if (mc != null && mc.field_1724 != null) {
                class_3414 soundEvent = ChatNotifySounds.soundEventFor(rule.soundId);
                if (soundEvent != null) {
                    try {
                        mc.field_1724.method_5783(soundEvent, 1.0f, 1.0f);
                    } catch (Exception ignored) {
                        // One bad path must never break the message-handler path.
                    }
                }
            }
        }
    }

    /** Converts {@code &}-codes to §-codes. */
    public static String toSectionCodes(String s) {
        if (s == null || s.isEmpty()) return "";
        // (?i) accepts &A as well as &a; only 0-9, a-f, k-o and r convert, so "&z" stays as is.
        // E.g. "&a&lHi" becomes "§a§lHi".
        return s.replaceAll("(?i)&([0-9a-fk-or])", "\u00A7$1");
    }
}
