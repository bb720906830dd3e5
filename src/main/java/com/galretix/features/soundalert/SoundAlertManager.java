package com.galretix.features.soundalert;

import com.galretix.ModConfig;
import com.galretix.features.notify.ChatNotifyManager;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Data-driven listener for sounds that signal an event without a clear title
 * (the Wither death sound). Each rule maps a sound-id substring to a short on-screen
 * notice; throttled per rule by its cooldown.
 *
 * <h3>Adding more sound rules</h3>
 * <p>One entry = one {@code new Rule(...)} line inside {@link #RULES}. Fields:
 * <ul>
 *   <li><b>match</b> — case-insensitive substring of the sound id (for example
 *       {@code entity.wither.death}).</li>
 *   <li><b>popup</b> — the notice text, with {@code &c &l &e …} colour codes.</li>
 *   <li><b>seconds</b> — how long the notice stays on screen.</li>
 *   <li><b>alertSound</b> — name of the alert sound passed to the notice.</li>
 *   <li><b>sound</b> — sound flag passed to the notice.</li>
 *   <li><b>cooldownMs</b> — minimum ms between two triggers of the SAME rule.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class SoundAlertManager {
    private SoundAlertManager() {}

    @Environment(EnvType.CLIENT)
    public static record Rule(String match, String popup, int seconds, String alertSound,
                               boolean sound, long cooldownMs) {}

    private static final List<Rule> RULES = List.of(
        new Rule("entity.wither.death", "&c&lWeakness", 3, "bell", false, 1_500));

    /**
     * Keyed by the rule's match string, so rules that share a match string also share one
     * cooldown.
     */
    private static final Map<String, Long> lastFired = new ConcurrentHashMap<>();

    public static void onSound(String soundId) {
        if (soundId == null || soundId.isEmpty()) return;
        if (!ModConfig.isModActive() || !ModConfig.soundAlertsEnabled || RULES.isEmpty()) return;
        class_310 mc = class_310.method_1551();
        if (mc == null) return;

        long now = System.currentTimeMillis();
        // Only the sound id is lowercased, with Locale.ROOT so the result does not depend on the
        // user's locale. Match strings must already be lowercase or they never hit.
        String lower = soundId.toLowerCase(Locale.ROOT);
        for (Rule r : RULES) {
            if (!lower.contains(r.match())) continue;
            Long last = lastFired.get(r.match());
            // A sound inside the cooldown is dropped and not offered to later rules. Example:
            // cooldown 1500, last 1000, now 2200; 1200 < 1500, so it is ignored.
            if (last != null && now - last < r.cooldownMs()) return;
            lastFired.put(r.match(), now);
            // The notice is posted to the client thread through execute rather than shown from the
            // calling thread.
            mc.execute(() -> ChatNotifyManager.flash(r.popup(), r.seconds(), r.sound(), r.alertSound()));
            // Only the first matching rule fires per sound, so order in RULES sets priority.
            return;
        }
    }
}
