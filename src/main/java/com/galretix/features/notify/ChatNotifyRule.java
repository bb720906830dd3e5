package com.galretix.features.notify;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A single chat-triggered notification: when a chat message contains
 * {@code trigger} (case-insensitive substring), display {@code message} in the
 * HUD for {@code seconds}. {@code message} may use {@code &}-codes (see
 * {@link ChatNotifyManager#toSectionCodes}).
 */
@Environment(EnvType.CLIENT)
public class ChatNotifyRule {
    public String trigger = "";
    public String message = "";
    public int seconds = 3;
    public boolean sound = true;
    /** Alert sound id ({@link ChatNotifySounds}); defaults to {@code "bell"}. */
    public String soundId = "bell";
    public boolean enabled = true;
    /** Theme bucket for themed default rules ({@link ChatNotifyDefaults}), or
     *  {@code ""} for rules the user added themselves. The {@code enabled}
     *  flag is what actually gates each rule at runtime. */
    public String profile = "";

    /**
     * Leaves every field at the defaults declared above.
     */
    public ChatNotifyRule() {}

    public ChatNotifyRule(String trigger, String message) {
        // Null arguments become empty strings, which isValid then rejects.
        this.trigger = trigger == null ? "" : trigger;
        this.message = message == null ? "" : message;
    }

    /** A rule with an empty trigger or message has nothing to match or show,
     *  so empty rows are inert at match time. */
    public boolean isValid() {
        // The null checks still matter because the fields are public and can be set to null after
        // construction; onChatMessage depends on this check before lowercasing the trigger.
        return trigger != null && !trigger.isBlank() && message != null && !message.isBlank();
    }
}
