/*
 * One pending page hint is shared by static methods. noteCommandPage sets the hint along with a
 * tick budget. The END_CLIENT_TICK callback counts the budget down. peekHintPage reads the hint
 * without side effects, and consumeHint clears it. Without register, a hint is never timed out and
 * lives until something consumes it.
 */
package com.galretix.features.pv;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

/**
 * Remembers which Player Vault page the mod last asked the server to open.
 *
 * Every "pv N" the mod sends is noted here first, so the chest that answers can be saved as page
 * N even when its title carries no "#N". The hint is a one-shot: the chest that uses it consumes
 * it, any other outgoing command consumes it, and a hint that no chest picked up within
 * {@link #HINT_TIMEOUT_TICKS} is dropped, so a later unrelated chest is never saved over vault N.
 */
@Environment(EnvType.CLIENT)
public final class PVListener {

    /**
     * How long a hint waits for its chest: 100 ticks (5 s) covers the server's answer to a pv
     * command with room for lag.
     */
    private static final int HINT_TIMEOUT_TICKS = 100;

    /** Page of the last pv command still waiting for its chest; -1 means no hint. */
    private static int hintPage = -1;
    /** Client ticks left before the pending hint goes stale. */
    private static int hintTicksLeft = 0;

    private PVListener() {}

    /**
     * Counts a pending hint down once per client tick. The tick runs with or without a screen
     * open, so a hint also runs out while the overview or another chest is showing.
     */
    public static void register() {
        // Each call adds another listener, so calling register twice would count down twice per
        // tick and halve the timeout.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // With no hint nothing is counted, and hintTicksLeft stays at 0.
            if (hintPage == -1) return;
            // Pre-decrement from 100 reaches 0 on the 100th tick end after the note, and the hint
            // is dropped on that tick.
            if (--hintTicksLeft <= 0) consumeHint();
        });
    }

    /**
     * Called just before "pv page" is sent. A newer note replaces an older one and restarts the
     * timeout. Pages below 1 are not vault pages and clear the hint instead.
     */
    public static void noteCommandPage(int page) {
        // Page 0 or a negative page also drops any older hint, so an earlier page's hint never
        // outlives a newer pv command.
        if (page < 1) { consumeHint(); return; }
        hintPage = page;
        hintTicksLeft = HINT_TIMEOUT_TICKS;
    }

    /**
     * The pending page, or -1. Read every frame by the container mixin, so it only reads the
     * field and never clears the hint.
     */
    public static int peekHintPage() {
        return hintPage;
    }

    /** Drops the pending hint, if any. */
    public static void consumeHint() {
        // Both fields are reset together, so hintTicksLeft is never positive while no page is
        // pending.
        hintPage = -1;
        hintTicksLeft = 0;
    }
}
