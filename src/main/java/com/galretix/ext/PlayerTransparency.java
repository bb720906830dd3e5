/*
 * Decides whether another player's render state is drawn faded, and supplies the tint and alpha
 * for that fade from the configured opacity.
 */
package com.galretix.ext;

import com.galretix.ModConfig;
import com.galretix.features.peacefulmining.PeacefulMining;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10042;
import net.minecraft.class_10055;
import net.minecraft.class_1799;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class PlayerTransparency {

    private PlayerTransparency() {}

    /**
     * Returns true only when every check below passes. The last check compares squared distance
     * against radius squared, so no square root is taken.
     */
    public static boolean shouldFade(class_10042 state) {
        if (!ModConfig.isModActive() || !ModConfig.playerTransparencyEnabled) return false;
        if (!(state instanceof class_10055)) return false;
        if (state instanceof LocalPlayerScalable lps
                && lps.galretix$isLocalPlayer()) return false;

        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return false;

        class_1799 held = mc.field_1724.method_6047();
        if (!PeacefulMining.isHoldingPickaxe(held, mc)) return false;

        double dx = state.field_53325 - mc.field_1724.method_23317();
        double dy = state.field_53326 - mc.field_1724.method_23318();
        double dz = state.field_53327 - mc.field_1724.method_23321();
        double distSq = dx * dx + dy * dy + dz * dz;
        double r = ModConfig.playerTransparencyRadius;
        return distSq <= r * r;
    }

    public static int tint() {
        // An opacity of 0.5 gives round(127.5) = 128, which yields 0x80FFFFFF. The floor of 8/255
        // roughly matches alpha01's 0.03 floor.
        int alpha = Math.max(8, Math.min(255, Math.round(ModConfig.playerTransparencyOpacity * 255f)));
        return (alpha << 24) | 0xFFFFFF;
    }

    public static float alpha01() {
        return Math.max(0.03f, Math.min(1.0f, ModConfig.playerTransparencyOpacity));
    }
}
