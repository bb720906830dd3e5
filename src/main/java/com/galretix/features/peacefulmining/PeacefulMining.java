/*
 * Static helpers for mining-only features. The one check hands the whole pickaxe test to
 * PickaxeDropGuard.isPickaxe, so both features always agree on what counts as a pickaxe.
 */
package com.galretix.features.peacefulmining;

import com.galretix.PickaxeDropGuard;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_310;

/**
 * Peaceful mining: helpers for features that only apply while the player is mining.
 */
@Environment(EnvType.CLIENT)
public final class PeacefulMining {

    /**
     * Not instantiable: the class only carries static methods.
     */
    private PeacefulMining() {}

    /**
     * True when the held stack is a pickaxe. Uses the same test as the drop guard (any item whose
     * id path contains "pickaxe"), so an empty hand or a null stack is never a pickaxe. The client
     * is part of the callers' signature; the stack alone decides.
     */
    public static boolean isHoldingPickaxe(class_1799 held, class_310 mc) {
        return PickaxeDropGuard.isPickaxe(held);
    }
}
