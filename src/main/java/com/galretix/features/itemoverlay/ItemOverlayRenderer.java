package com.galretix.features.itemoverlay;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;

import org.joml.Matrix3x2fStack;

/**
 * Renders per-slot overlays from the shared ItemValueOverlay / ClueScroll logic.
 */
@Environment(EnvType.CLIENT)
public final class ItemOverlayRenderer {

    private static final float DEFAULT_SCALE = 0.65f;
    private static final float PROMINENT_SCALE = 0.95f;

    private ItemOverlayRenderer() {}

    /** Draw the value overlay for one slot. */
    public static void drawInSlot(class_332 g, class_327 font, ItemValueOverlay.Overlay overlay, int slotX, int slotY) {
        if (overlay == null) return;
        String raw = overlay.text();
        if (raw == null || raw.isEmpty()) return;

        // Prominent labels are centred and outlined. The others are bold, shadowed and pinned to
        // the slot's top-left corner.
        if (overlay.prominent()) {
            class_5250 text = class_2561.method_43470(raw);
            int rawW = font.method_27525(text);
            float scale = overlay.scale() > 0 ? overlay.scale() : PROMINENT_SCALE;
            // 16px slot - keep the label comfortably inside.
            if (rawW * scale > 21.0f) {
                // Shrinks to fit 21 px but never below 0.78, so long labels can still run wider,
                // and never grows past the label's own scale.
                // Example: a 30 px label at 0.95 is 28.5 px wide, and 21/30 = 0.7 is raised to
                // 0.78.
                scale = Math.min(scale, Math.max(0.78f, 21.0f / Math.max(1, rawW)));
            }

            float drawW = rawW * scale;
            float cx = slotX + 8.0f - drawW / 2.0f;
            // Keep labels below the item shape but still inside the slot.
            float cy = slotY + 10.0f;

            Matrix3x2fStack pose = g.method_51448();
            pose.pushMatrix();
            pose.translate(cx, cy);
            pose.scale(scale, scale);
            if (overlay.background()) {
                // Drawn after the scale, so the fill is in text units and grows with the label: 2
                // px padding, 9 px tall.
                g.method_25294(-2, -2, rawW + 2, 9, 0xB0202020);
            }
            // Tight 4-direction outline instead of a drop shadow.
            drawOutlined(g, font, text, overlay.color());
            pose.popMatrix();
            return;
        }

        class_5250 text = class_2561.method_43470(raw)
                .method_27694(s -> s.method_10982(true));

        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        pose.translate(slotX + 1, slotY + 1);
        pose.scale(DEFAULT_SCALE, DEFAULT_SCALE);
        g.method_51439(font, text, 0, 0, overlay.color(), true);
        pose.popMatrix();
    }

    /** Draw a small clue-scroll number around the center of a slot. */
    public static void drawClueNumber(class_332 g, class_327 font, int number, int slotX, int slotY, int color) {
        class_5250 text = class_2561.method_43470(String.valueOf(number))
                .method_27694(s -> s.method_10982(true));
        int rawW = font.method_27525(text);
        float scale = 1.0f;
        // Caps the drawn width at 12 px. Example: an 18 px number draws at 12/18, about 0.67.
        if (rawW > 12) scale = 12.0f / rawW;

        Matrix3x2fStack pose = g.method_51448();
        pose.pushMatrix();
        // Centres on the slot middle (slotX + 8, slotY + 8) and treats the text as 9 px tall
        // before scaling.
        pose.translate(slotX + 8.0f - rawW * scale / 2.0f, slotY + 8.0f - 4.5f * scale);
        pose.scale(scale, scale);
        drawOutlined(g, font, text, color);
        pose.popMatrix();
    }

    /**
     * Four black copies offset by one pixel, then the colored text last so it covers them.
     * Reordering would bury the text under the outline.
     */
    private static void drawOutlined(class_332 g, class_327 font, class_2561 text, int color) {
        int outline = 0xFF000000;
        g.method_51439(font, text, -1, 0, outline, false);
        g.method_51439(font, text, 1, 0, outline, false);
        g.method_51439(font, text, 0, -1, outline, false);
        g.method_51439(font, text, 0, 1, outline, false);
        g.method_51439(font, text, 0, 0, color, false);
    }
}
