/*
 * After method_71085 returns, draws overlays on container screens in three profiled passes: value
 * and clue-number badges in each filled slot, then the page-chest and gang-points panels. Each
 * panel can be dragged with the left mouse button, found by comparing the button with its state on
 * the last frame; drag flags and offsets live in static fields on PageChestHud and GangPointsHud.
 * A drag writes positions to HudConfigData and the live BaseHud each frame and saves the config
 * once, on release.
 */
package com.galretix.mixin.client;

import com.galretix.ModConfig;
import com.galretix.ModProfiler;
import com.galretix.features.cluescroll.ClueScrollIndex;
import com.galretix.features.hud.BaseHud;
import com.galretix.features.hud.HudConfigData;
import com.galretix.features.hud.HudRenderer;
import com.galretix.features.itemoverlay.ItemOverlayRenderer;
import com.galretix.features.itemoverlay.ItemValueOverlay;
import com.galretix.features.itemvisuals.GangPointsHud;
import com.galretix.features.itemvisuals.PageChestHud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_465;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public abstract class ContainerOverlayMixin {

    /**
     * Added to each slot's field_7873 and field_7872 to give the screen position where slot badges
     * are drawn.
     */
    @Shadow protected int field_2776;
    @Shadow protected int field_2800;

    /**
     * Static, so the last-frame button state is shared by every container screen and survives
     * reopening; each panel keeps its own so their press and release edges stay independent.
     */
    @Unique private static boolean galretix_wasMouseDownPageChest  = false;
    @Unique private static boolean galretix_wasMouseDownGangPoints = false;

    /**
     * RETURN runs after the screen's own drawing, so the overlays sit on top; the panels are drawn
     * after the slot badges.
     */
    @Inject(method = "method_71085(Lnet/minecraft/class_332;IIF)V", at = @At("RETURN"))
    private void galretix_renderItemOverlays(class_332 g, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        long t;

        t = ModProfiler.begin();
        galretix_drawOverlays(g);
        ModProfiler.end("container.item_overlay", t);

        t = ModProfiler.begin();
        galretix_drawPageChestOverlay(g, mouseX, mouseY);
        ModProfiler.end("container.page_chest", t);

        t = ModProfiler.begin();
        galretix_drawGangPointsOverlay(g, mouseX, mouseY);
        ModProfiler.end("container.gang_points", t);
    }

    @Unique
    private void galretix_drawPageChestOverlay(class_332 g, int mouseX, int mouseY) {
        // Clearing the drag and edge flag while the mod is off means a press held across
        // reactivation cannot resume an old drag.
        if (!ModConfig.isModActive()) { PageChestHud.dragging = false; galretix_wasMouseDownPageChest = false; return; }
        // Any exception in input, bounds or rendering is swallowed so this panel cannot break the
        // screen; the frame's drag update may then be only partly applied.
        try {
            class_310 mc = class_310.method_1551();
            boolean mouseDown  = GLFW.glfwGetMouseButton(
                mc.method_22683().method_4490(), GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
            // For example, up last frame and down now gives pressEdge for this one frame only;
            // holding the button keeps both edges false.
            boolean pressEdge   = mouseDown  && !galretix_wasMouseDownPageChest;
            boolean releaseEdge = !mouseDown &&  galretix_wasMouseDownPageChest;
            galretix_wasMouseDownPageChest = mouseDown;

            // Drag логика
            int[] bounds = PageChestHud.overlayBounds();
            if (bounds != null) {
                int bx = bounds[0], by = bounds[1], bw = bounds[2], bh = bounds[3];
                // A drag starts only on the press frame and only inside the half-open box, so a
                // mouse x equal to bx + bw misses.
                if (pressEdge && mouseX >= bx && mouseX < bx + bw && mouseY >= by && mouseY < by + bh) {
                    PageChestHud.dragging = true;
                    PageChestHud.dragOffsetX = mouseX - bx;
                    PageChestHud.dragOffsetY = mouseY - by;
                }
                if (PageChestHud.dragging && mouseDown) {
                    int newX = mouseX - PageChestHud.dragOffsetX;
                    int newY = mouseY - PageChestHud.dragOffsetY;
                    int sw = mc.method_22683().method_4486();
                    int sh = mc.method_22683().method_4502();
                    // Clamps so the panel stays on screen: with sw 480 and bw 100, newX 450
                    // becomes 380 and -5 becomes 0; a panel wider than the screen pins to 0.
                    newX = Math.max(0, Math.min(sw - bw, newX));
                    newY = Math.max(0, Math.min(sh - bh, newY));
                    HudConfigData.pageChestHudX = newX;
                    HudConfigData.pageChestHudY = newY;
                    // Updating the registered HUD as well makes the move visible at once; if no
                    // HUD has this id, only the config fields change.
                    BaseHud h = HudRenderer.getHudById("pagechest");
                    if (h != null) { h.x = newX; h.y = newY; }
                }
            }
            // Outside the bounds check, so a drag still ends if bounds turn null; saving only here
            // avoids writing the config every frame.
            if (releaseEdge && PageChestHud.dragging) {
                PageChestHud.dragging = false;
                ModConfig.save();
            }

            // Рендер через PageChestHud.renderContainer
            PageChestHud.renderContainer(g);
        } catch (Exception ignored) {}
    }

    /**
     * Same drag flow as the page-chest panel, using GangPointsHud state, the gangpoints HUD id and
     * its own config fields.
     */
    @Unique
    private void galretix_drawGangPointsOverlay(class_332 g, int mouseX, int mouseY) {
        if (!ModConfig.isModActive()) { GangPointsHud.dragging = false; galretix_wasMouseDownGangPoints = false; return; }
        try {
            class_310 mc = class_310.method_1551();
            boolean mouseDown  = GLFW.glfwGetMouseButton(
                mc.method_22683().method_4490(), GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
            boolean pressEdge   = mouseDown  && !galretix_wasMouseDownGangPoints;
            boolean releaseEdge = !mouseDown &&  galretix_wasMouseDownGangPoints;
            galretix_wasMouseDownGangPoints = mouseDown;

            int[] bounds = GangPointsHud.overlayBounds();
            if (bounds != null) {
                int bx = bounds[0], by = bounds[1], bw = bounds[2], bh = bounds[3];
                if (pressEdge && mouseX >= bx && mouseX < bx + bw && mouseY >= by && mouseY < by + bh) {
                    GangPointsHud.dragging = true;
                    GangPointsHud.dragOffsetX = mouseX - bx;
                    GangPointsHud.dragOffsetY = mouseY - by;
                }
                if (GangPointsHud.dragging && mouseDown) {
                    int newX = mouseX - GangPointsHud.dragOffsetX;
                    int newY = mouseY - GangPointsHud.dragOffsetY;
                    int sw = mc.method_22683().method_4486();
                    int sh = mc.method_22683().method_4502();
                    newX = Math.max(0, Math.min(sw - bw, newX));
                    newY = Math.max(0, Math.min(sh - bh, newY));
                    HudConfigData.gangPointsHudX = newX;
                    HudConfigData.gangPointsHudY = newY;
                    BaseHud h = HudRenderer.getHudById("gangpoints");
                    if (h != null) { h.x = newX; h.y = newY; }
                }
            }
            if (releaseEdge && GangPointsHud.dragging) {
                GangPointsHud.dragging = false;
                ModConfig.save();
            }
            GangPointsHud.renderContainer(g);
        } catch (Exception ignored) {}
    }

    @Unique
    private void galretix_drawOverlays(class_332 g) {
        if (!ModConfig.isModActive()) return;
        boolean values = ModConfig.itemOverlayEnabled;
        boolean clues  = ModConfig.clueScrollNumberEnabled;
        if (!values && !clues) return;

        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1772 == null) return;

        // The cast through Object is the usual mixin way to reach the target instance, which this
        // class is not at compile time.
        class_465<?> screen = (class_465<?>) (Object) this;
        for (class_1735 slot : screen.method_17577().field_7761) {
            if (slot == null || !slot.method_7682()) continue;
            class_1799 stack = slot.method_7677();
            if (stack == null || stack.method_7960()) continue;
            int sx = field_2776 + slot.field_7873;
            int sy = field_2800 + slot.field_7872;
            if (values) {
                ItemValueOverlay.Overlay o = ItemValueOverlay.getOverlayCached(stack);
                if (o != null) {
                    ItemOverlayRenderer.drawInSlot(g, mc.field_1772, o, sx, sy);
                }
            }
            // Both badges can land in one slot; the clue number is drawn after the value.
            if (clues) {
                Integer taskId = ClueScrollIndex.questNumber(stack);
                if (taskId != null) {
                    ItemOverlayRenderer.drawClueNumber(g, mc.field_1772, ClueScrollIndex.displayNumber(taskId), sx, sy, ClueScrollIndex.displayColor(taskId));
                }
            }
        }
    }
}
