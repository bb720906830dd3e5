/*
 * Draws item value labels and clue-scroll numbers over the nine hotbar slots on every HUD render
 * pass. register hooks draw into HudRenderCallback. draw returns early when the client or its
 * field_1724 is missing, the mod is inactive, both toggles are off, the GUI is hidden or a screen
 * is open. It then reads inventory slots 0 to 8 and works out each slot's pixel position from the
 * scaled screen size. ItemValueOverlay and ClueScrollIndex decide what to show, and
 * ItemOverlayRenderer draws it.
 */
package com.galretix.features.itemoverlay;

import com.galretix.ModConfig;
import com.galretix.features.cluescroll.ClueScrollIndex;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Hotbar-only overlay: value text + clue-scroll numbers. Both are gated
 * off the same hotbar-slot pass.
 */
@Environment(EnvType.CLIENT)
public final class HotbarOverlayHud {

    private HotbarOverlayHud() {}

    public static void register() {
        HudRenderCallback.EVENT.register((g, dt) -> draw(g));
    }

    private static void draw(class_332 g) {
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return;
        if (!ModConfig.isModActive()) return;

        boolean values = ModConfig.itemOverlayEnabled;
        boolean clues  = ModConfig.clueScrollNumberEnabled;
        // Both flags are read once per frame, so a config change takes effect on the next render.
        if (!values && !clues) return;

        // Nothing while the GUI is hidden or a screen is open.
        if (mc.field_1690.field_1842) return;
        if (mc.field_1755 != null) return;

        int sw = g.method_51421();
        int sh = g.method_51443();
        // Example: a scaled width of 427 gives 213 - 91 = 122, so slot 0's item starts at x 125
        // and slot 8's at 125 + 160 = 285.
        int hotbarLeft = sw / 2 - 91;      // hotbar is 182 px wide, centered
        int slotY      = sh - 16 - 3;      // hotbar sits 22 px from bottom; items render at y+3

        class_1661 inv = mc.field_1724.method_31548();
        for (int i = 0; i < 9; i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack == null || stack.method_7960()) continue;
            int slotX = hotbarLeft + 3 + i * 20;

            if (values) {
                ItemValueOverlay.Overlay overlay = ItemValueOverlay.getOverlayCached(stack);
                if (overlay != null) {
                    ItemOverlayRenderer.drawInSlot(g, mc.field_1772, overlay, slotX, slotY);
                }
            }
            if (clues) {
                Integer clue = ClueScrollIndex.questNumber(stack);
                if (clue != null) {
                    ItemOverlayRenderer.drawClueNumber(g, mc.field_1772,
                            ClueScrollIndex.displayNumber(clue),
                            slotX, slotY, ClueScrollIndex.displayColor(clue));
                }
            }
        }
    }
}
