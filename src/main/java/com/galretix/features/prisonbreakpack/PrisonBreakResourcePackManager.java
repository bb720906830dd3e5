/*
 * Driven by two entry points. observeChat is fed every game message and sets a volatile flag when
 * it sees a round-start line. tick runs each client tick, compares the wanted pack state with the
 * last one it applied, and calls the pack manager's enable or disable, plus a resource reload,
 * only when that state changes or a round starts while the pack is wanted. At most one reload is
 * in flight at a time, and tick does nothing until its future is done.
 */
package com.galretix.features.prisonbreakpack;

import com.galretix.ClientUtil;
import com.galretix.ModConfig;

import java.util.concurrent.CompletableFuture;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_3283;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Switches the built-in "Prison Break" resource pack (registered by ExampleModClient as
 * galretix:prisonbreak) on while the player is in Prison Break and off again when they leave.
 *
 * The pack is wanted while the mod is active, the texture pack and its Prison Break option are
 * on, and the current dimension is a Prison Break one (ClientUtil.isInPrisonBreak). A switch
 * enables or disables the pack in the game's resource pack manager and reloads resources; the
 * pack is left alone between switches, so a choice made by hand in the pack screen stands until
 * the next one. The announcement of a new round switches it back on if it was turned off during
 * the visit.
 */
@Environment(EnvType.CLIENT)
public final class PrisonBreakResourcePackManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("mrscript96/PrisonBreakPack");

    /** Profile id of the built-in pack: Fabric names it after the id it was registered with. */
    private static final String PACK_ID = "galretix:prisonbreak";

    /**
     * Same round-start line as PrisonBreakTracker's, e.g. "PRISON BREAK: Vanilla - Round 1/3".
     */
    private static final Pattern ROUND_PATTERN = Pattern.compile(
            "PRISON\\s+BREAK:\\s*(Vanilla|Godmode)\\s*-\\s*Round\\s+(\\d+)\\s*/\\s*(\\d+)",
            Pattern.CASE_INSENSITIVE
    );

    /** The state the last switch asked for: true once the pack was turned on for Prison Break. */
    private static boolean applied = false;
    /** Set by observeChat when a round starts; the next tick reads and clears it. */
    private static volatile boolean roundStarted = false;
    /** The resource reload started by the last switch, until it completes. */
    private static CompletableFuture<Void> reload = null;

    /**
     * Not instantiable: all state and methods are static.
     */
    private PrisonBreakResourcePackManager() {}

    /**
     * Runs every client tick, before the mod's active check, so the pack is also switched off when
     * the mod goes inactive, the option is turned off or the player leaves the world.
     */
    public static void tick(class_310 mc) {
        // With no client there is nothing to do, and no state is touched.
        if (mc == null) return;
        // One switch at a time: the next one waits until the reload of the last has finished.
        if (reload != null && !reload.isDone()) return;
        // A finished reload is dropped so a later switch can start a new one. isDone is also true
        // for a reload that completed exceptionally, so a failed reload never blocks switching.
        reload = null;

        // All four conditions must hold. For example, leaving the Prison Break dimension with
        // every option on gives want = false, and if applied was true, the pack is then disabled.
        boolean want = ModConfig.isModActive()
                && ModConfig.texturePackEnabled
                && ModConfig.texPackPrisonBreakEnabled
                && ClientUtil.isInPrisonBreak(mc);
        // The flag is read and cleared only after the reload check above. A round start that
        // arrives during a reload therefore waits for the next tick that gets this far. Outside
        // Prison Break it is cleared here with no effect.
        boolean newRound = roundStarted;
        roundStarted = false;
        // Only a change of the wanted state, or a new round while it is wanted, touches the pack.
        if (want == applied && !(want && newRound)) return;
        // applied is recorded before the switch is tried, so a missing pack manager, a refused
        // enable or disable, or an exception still leaves applied at want, and the same switch is
        // not retried every tick. Example: want = true, applied = true and a new round get past
        // the guard, and enable reports a change only if the pack had been turned off by hand.
        applied = want;

        try {
            class_3283 packs = mc.method_1520();
            // With no pack manager this returns early, with applied already holding the new value.
            if (packs == null) return;
            // enable/disable return false when the pack is already in that state (or unknown),
            // and then nothing is reloaded.
            boolean changed = want ? packs.method_49427(PACK_ID) : packs.method_49428(PACK_ID);
            if (changed) {
                LOGGER.info("Prison Break resource pack {}", want ? "enabled" : "disabled");
                // Only a real change reloads. The returned future is kept so the next ticks wait
                // for it before switching again.
                reload = mc.method_1521();
            }
        } catch (RuntimeException e) {
            // Any runtime failure is logged and swallowed, and applied keeps the new value.
            LOGGER.warn("Failed to switch the Prison Break resource pack", e);
        }
    }

    /**
     * Sees every game message with formatting stripped, whether or not the mod is active. Only a
     * round start is used; outside Prison Break the pack is not wanted, so the next tick ignores
     * it.
     */
    public static void observeChat(String text) {
        // Null or empty text cannot be a round line, so the regex is not run.
        if (text == null || text.isEmpty()) return;
        // find, not matches, so text before or after the round line still counts. The flag is only
        // ever set here; tick is what clears it.
        if (ROUND_PATTERN.matcher(text).find()) roundStarted = true;
    }
}
