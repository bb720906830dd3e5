/*
 * Works out, once per tick, which block the player is aiming at within 22 blocks while holding an
 * item recognised as a blink trinket, and draws a translucent box with thickened edges around it
 * during world rendering. tick() clears the shared static fields targetPos and targetValid and
 * then refills them, while renderWorld() only reads them, so each frame draws whatever the most
 * recent tick left behind. A tick that returns early leaves nothing to draw. Both methods check
 * the ModConfig mod and feature flags separately. The box takes the configured colour for a valid
 * target and a fixed red otherwise.
 */
package com.galretix.features.blinkwarp;

import com.galretix.ModConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_12249;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

import org.joml.Matrix4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class BlinkWarpRenderer {
    private static final Logger LOGGER = LoggerFactory.getLogger("mrscript96/BlinkWarp");

    /**
     * Length of the trace from the eye: the look vector is scaled by this before it is added to
     * the eye position to get the end point.
     */
    private static final int BLINK_RANGE = 22;

    /**
     * Written only by tick and read by renderWorld; null means there is no outline to draw.
     */
    private static class_2338 targetPos = null;
    private static boolean targetValid = false;

    /**
     * Stays null if both factory calls below throw, and renderWorld then draws nothing at all.
     */
    private static class_1921 OUTLINE_RENDER_TYPE;

    static {
        try {
            // The second factory is tried only when the first throws, and an error is logged only
            // when both fail.
            OUTLINE_RENDER_TYPE = class_12249.method_76023();
        } catch (Exception e) {
            try {
                OUTLINE_RENDER_TYPE = class_12249.method_76019();
            } catch (Exception e2) {
                LOGGER.error("Could not initialize BlinkWarp render type!", e2);
            }
        }
    }

    public static void tick() {
        // Reset first, so that every early return below leaves no target and the previous outline
        // disappears.
        targetPos = null;
        targetValid = false;

        if (!ModConfig.isModActive() || !ModConfig.blinkWarpEnabled) return;

        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return;

        // Don't reposition while a screen (inventory, chat etc.) is open
        if (mc.field_1755 != null) return;

        // Show the outline whenever a blink trinket is in either hand
        class_1799 mainHand = mc.field_1724.method_6047();
        class_1799 offHand = mc.field_1724.method_6079();

        // A match in either hand is enough to show the outline.
        boolean holdingBlink = isBlinkTrinket(mainHand) || isBlinkTrinket(offHand);
        if (!holdingBlink) return;

        class_243 eyePos = mc.field_1724.method_5836(1.0f);
        class_243 lookVec = mc.field_1724.method_5720();
        class_243 endPos = eyePos.method_1019(lookVec.method_1021(BLINK_RANGE));

        // Traces from the eye to the end point with the player passed as the entity. The type of
        // the result decides between the block-hit case and the air case below.
        class_3965 hitResult = mc.field_1687.method_17742(new class_3959(
                eyePos,
                endPos,
                class_3959.class_3960.field_17559,
                class_3959.class_242.field_1348,
                mc.field_1724));

        if (hitResult.method_17783() == class_239.class_240.field_1332) {
            class_2338 hitPos = hitResult.method_17777();

            // Looks at the blocks one and two above the hit block; both must fail method_51367 for
            // a valid target. For example, a hit at y=64 checks y=65 and y=66, while the outline
            // stays on y=64.
            boolean canStand = !mc.field_1687.method_8320(hitPos.method_10084()).method_51367();
            boolean headClear = !mc.field_1687.method_8320(hitPos.method_10086(2)).method_51367();

            targetPos = hitPos;
            targetValid = canStand && headClear;
        } else {
            // Air target — place the player's feet there, mirroring how
            // you'd normally stand after hitting a block
            class_2338 airPos = class_2338.method_49637(endPos.field_1352, endPos.field_1351, endPos.field_1350);

            targetPos = airPos;

            // Unlike the hit case, this checks the outlined block itself and the one above it.
            boolean feetClear = !mc.field_1687.method_8320(airPos).method_51367();
            boolean headClear = !mc.field_1687.method_8320(airPos.method_10084()).method_51367();

            targetValid = feetClear && headClear;
        }
    }

    /**
     * Runs three checks in order and returns on the first match: the display name, then each lore
     * line, then a trinket_type string inside the PublicBukkitValues compound of the custom data.
     * Section-sign formatting codes are stripped before a case-insensitive search for blink.
     */
    private static boolean isBlinkTrinket(class_1799 stack) {
        if (stack.method_7960()) return false;

        String displayName = stack.method_7964().getString().replaceAll("§[0-9a-fk-or]", "").trim();
        if (displayName.toLowerCase().contains("blink")) return true;

        // Exceptions while reading the lore are swallowed, so the custom-data check still runs.
        try {
            class_9290 lore = stack.method_58694(class_9334.field_49632);
            if (lore != null) {
                for (class_2561 line : lore.comp_2400()) {
                    String cleanLore = line.getString().replaceAll("§[0-9a-fk-or]", "").trim();
                    if (cleanLore.toLowerCase().contains("blink")) return true;
                }
            }
        } catch (Exception ignored) {
        }

        try {
            class_9279 customData = stack.method_58694(class_9334.field_49628);
            // Missing custom data, a missing compound or a missing key (read as an empty string)
            // all give false.
            if (customData == null) return false;
            class_2487 tag = customData.method_57461();

            class_2487 bukkitValues = tag.method_10562("PublicBukkitValues").orElse(null);
            if (bukkitValues == null) return false;

            String trinketType = bukkitValues.method_10558("cosmicprisons:trinket_type").orElse("");
            return trinketType.toLowerCase().contains("blink");
        } catch (Exception e) {
            // Silently fail — if we can't verify, don't show the overlay
            return false;
        }
    }

    /**
     * The pose stack starts from the supplied model-view matrix and is shifted by minus the camera
     * position, so block coordinates can be passed in as they are. Nothing is drawn unless tick
     * has set targetPos.
     */
    public static void renderWorld(class_4184 camera, float partialTick, Matrix4f modelViewMatrix,
            Matrix4f projectionMatrix) {
        if (!ModConfig.isModActive() || !ModConfig.blinkWarpEnabled) return;
        if (targetPos == null || OUTLINE_RENDER_TYPE == null) return;

        class_310 client = class_310.method_1551();
        if (client.field_1687 == null) return;

        class_4597.class_4598 bufferSource = client.method_22940().method_23000();
        class_4587 poseStack = new class_4587();
        poseStack.method_34425(modelViewMatrix);

        class_243 cameraPos = camera.method_71156();

        // Offset the pose stack so the box renders in exact world-space alignment
        poseStack.method_22903();
        // Example: a camera at x=100.5 and a target at x=103 give a local x of 2.5.
        poseStack.method_22904(-cameraPos.field_1352, -cameraPos.field_1351, -cameraPos.field_1350);

        Matrix4f matrix = poseStack.method_23760().method_23761();

        // Configured color for a valid target, red otherwise
        float r, g, b, a;
        if (targetValid) {
            r = ModConfig.blinkWarpColorR / 255.0f;
            g = ModConfig.blinkWarpColorG / 255.0f;
            b = ModConfig.blinkWarpColorB / 255.0f;
            // Opacity is the same in both cases; only the colour differs.
            a = ModConfig.blinkWarpOpacity;
        } else {
            r = 1.0f; g = 0.2f; b = 0.2f; // Red for invalid
            a = ModConfig.blinkWarpOpacity;
        }

        // Lower corner of the box; both draws span from here to +1 on each axis.
        double x = targetPos.method_10263();
        double y = targetPos.method_10264();
        double z = targetPos.method_10260();

        // 1. Render Filled semi-transparent box
        renderFilledBlock(bufferSource, matrix, x, y, z, r, g, b, a * 0.30f);

        // 2. Render solid edges box outline
        renderBlockOutline(bufferSource, matrix, x, y, z, r, g, b, a);

        // Popped after both draws so the push and pop stay paired.
        poseStack.method_22909();

        // Flush buffered geometry to the framebuffer
        try {
            // The buffered vertices are drawn here. An exception from the flush is ignored, so
            // that frame simply shows no box.
            bufferSource.method_22993();
        } catch (Exception ignored) {}
    }

    /**
     * Emits six faces of four vertices each, 24 vertices in all, into the outline render type
     * buffer, all with the pose matrix and one colour. renderWorld passes 30% of the opacity, so
     * 0.8 becomes 0.24.
     */
    private static void renderFilledBlock(class_4597 bufferSource, Matrix4f matrix,
                                          double x, double y, double z,
                                          float r, float g, float b, float a) {
        class_4588 buffer = bufferSource.method_73477(OUTLINE_RENDER_TYPE);

        float x0 = (float) x;
        float y0 = (float) y;
        float z0 = (float) z;
        // Far corner, one block beyond the lower corner on each axis.
        float x1 = (float) (x + 1);
        float y1 = (float) (y + 1);
        float z1 = (float) (z + 1);

        // Bottom face (y0)
        buffer.method_22918(matrix, x0, y0, z0).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x1, y0, z0).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x1, y0, z1).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x0, y0, z1).method_22915(r, g, b, a);

        // Top face (y1)
        buffer.method_22918(matrix, x0, y1, z0).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x0, y1, z1).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x1, y1, z1).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x1, y1, z0).method_22915(r, g, b, a);

        // North face (z0)
        buffer.method_22918(matrix, x0, y0, z0).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x0, y1, z0).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x1, y1, z0).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x1, y0, z0).method_22915(r, g, b, a);

        // South face (z1)
        buffer.method_22918(matrix, x0, y0, z1).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x1, y0, z1).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x1, y1, z1).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x0, y1, z1).method_22915(r, g, b, a);

        // West face (x0)
        buffer.method_22918(matrix, x0, y0, z0).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x0, y0, z1).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x0, y1, z1).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x0, y1, z0).method_22915(r, g, b, a);

        // East face (x1)
        buffer.method_22918(matrix, x1, y0, z0).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x1, y1, z0).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x1, y1, z1).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x1, y0, z1).method_22915(r, g, b, a);
    }

    /**
     * Draws the twelve cube edges, each as a thin four-vertex strip from edge(), into the same
     * buffer type as the filled faces.
     */
    private static void renderBlockOutline(class_4597 bufferSource, Matrix4f matrix,
                                           double x, double y, double z,
                                           float r, float g, float b, float a) {
        class_4588 buffer = bufferSource.method_73477(OUTLINE_RENDER_TYPE);

        float x0 = (float) x;
        float y0 = (float) y;
        float z0 = (float) z;
        float x1 = (float) (x + 1);
        float y1 = (float) (y + 1);
        float z1 = (float) (z + 1);
        // Half-width of each strip in blocks, so every strip is 0.02 wide across its offset
        // direction.
        float t = 0.010f; // thickness offset

        // Draw the 12 edges of the block independently
        // Bottom 4
        edge(buffer, matrix, x0, y0, z0, x1, y0, z0, t, r, g, b, a);
        edge(buffer, matrix, x0, y0, z1, x1, y0, z1, t, r, g, b, a);
        edge(buffer, matrix, x0, y0, z0, x0, y0, z1, t, r, g, b, a);
        edge(buffer, matrix, x1, y0, z0, x1, y0, z1, t, r, g, b, a);

        // Top 4
        edge(buffer, matrix, x0, y1, z0, x1, y1, z0, t, r, g, b, a);
        edge(buffer, matrix, x0, y1, z1, x1, y1, z1, t, r, g, b, a);
        edge(buffer, matrix, x0, y1, z0, x0, y1, z1, t, r, g, b, a);
        edge(buffer, matrix, x1, y1, z0, x1, y1, z1, t, r, g, b, a);

        // Verticals 4
        edge(buffer, matrix, x0, y0, z0, x0, y1, z0, t, r, g, b, a);
        edge(buffer, matrix, x1, y0, z0, x1, y1, z0, t, r, g, b, a);
        edge(buffer, matrix, x0, y0, z1, x0, y1, z1, t, r, g, b, a);
        edge(buffer, matrix, x1, y0, z1, x1, y1, z1, t, r, g, b, a);
    }

    /**
     * Builds one four-vertex strip along the segment, widened by plus and minus t. Vertical edges
     * widen diagonally in X and Z together; horizontal edges widen in Y.
     */
    private static void edge(class_4588 buffer, Matrix4f matrix,
                             float x0, float y0, float z0,
                             float x1, float y1, float z1,
                             float t, float r, float g, float b, float a) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        float dz = z1 - z0;

        float ox = 0, oy = 0, oz = 0;
        // renderBlockOutline only passes unit-length edges along a single axis, so exactly one
        // delta is 1 and the others are 0, and the 0.5 threshold picks that axis.
        if (Math.abs(dy) > 0.5f) {
            // Vertical edge - offset on X and Z axes
            ox = t; oz = t;
        } else if (Math.abs(dx) > 0.5f) {
            // Horizontal X edge - offset on Y axis
            oy = t;
        } else {
            // Horizontal Z edge - offset on Y axis
            oy = t;
        }

        // Vertices go start-minus, start-plus, end-plus, end-minus. For the bottom edge from
        // (0,0,0) to (1,0,0) with t=0.01, the y values are -0.01, 0.01, 0.01 and -0.01.
        buffer.method_22918(matrix, x0 - ox, y0 - oy, z0 - oz).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x0 + ox, y0 + oy, z0 + oz).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x1 + ox, y1 + oy, z1 + oz).method_22915(r, g, b, a);
        buffer.method_22918(matrix, x1 - ox, y1 - oy, z1 - oz).method_22915(r, g, b, a);
    }
}
