/*
 * A drag-and-drop layout screen for the HUDs registered in HudRenderer, which itself skips HUD
 * drawing while this screen is open. The render method polls the left and right mouse buttons
 * through GLFW every frame and compares them with the previous frame's state, so presses are
 * caught on the frame they begin. Left press either resets a HUD's scale through the reset box
 * drawn above it or starts a drag. Right press cycles text alignment, and scrolling changes scale.
 * HUD positions and scales are written straight into the shared BaseHud objects and saved when the
 * screen closes.
 */
package com.galretix.features.hud;

import com.galretix.ModConfig;

import java.lang.reflect.Field;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

import org.joml.Matrix3x2fStack;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class HudEditorScreen extends class_437 {

    private final boolean fullMode;
    /**
     * The HUD that follows the mouse while the left button stays held; it is set on the press
     * frame and cleared on the first frame the button is up.
     */
    private BaseHud draggedHud = null;
    /**
     * Distance from the HUD's top-left corner to the cursor at the moment it was grabbed, so the
     * HUD does not jump to put its corner under the cursor.
     */
    private int dragOffsetX, dragOffsetY;
    /**
     * Button state from the previous frame; comparing it with the current state turns continuous
     * polling into single press events.
     */
    private boolean wasMouseDown = false;

    // ── Text alignment toggle (right-click to switch) ─────────────────────────
    private boolean wasRightDown = false;

    // ── Reset button per HUD ───────────────────────────────────────────────────
    private static final String RESET_ICON = "↻";
    /**
     * Drives both the drawn glyph size and the clickable box size in resetRect, so the two stay in
     * step when this changes.
     */
    private static final float RESET_ICON_SCALE = 2.0f;

    // ── GLFW helper to get raw window handle ──────────────────────────────────
    private static long getWindowHandle(class_310 mc) {
        // Scans the window object's declared fields in order and returns the first long field
        // whose value is non-zero; an exception or the lack of such a field yields 0.
        try {
            var win = mc.method_22683();
            // The native handle is the first non-zero long field of the window object
            for (Field f : win.getClass().getDeclaredFields()) {
                if (f.getType() == long.class) {
                    f.setAccessible(true);
                    long val = (long) f.get(mc.method_22683());
                    if (val != 0) return val;
                }
            }
        } catch (Exception ignored) {}
        return 0;
    }

    public HudEditorScreen() { this(false); }
    public HudEditorScreen(boolean fullMode) {
        super(class_2561.method_43470("HUD Editor"));
        this.fullMode = fullMode;
    }

    /**
     * Every registered HUD is returned, including disabled or empty ones, so each can still be
     * placed and toggled here.
     */
    private List<BaseHud> visibleHuds() {
        return HudRenderer.getHuds(); // show all, render empty placeholder
    }

    /**
     * Before the buttons are added, each HUD is clamped so at least a 40-wide by 11-high box stays
     * on screen.
     */
    @Override
    protected void method_25426() {
        for (BaseHud hud : HudRenderer.getHuds()) {
            int w = Math.max(40, hud.getScaledWidth(class_310.method_1551()));
            int h = Math.max(11, hud.getScaledHeight(class_310.method_1551()));
            hud.x = Math.max(0, Math.min(field_22789  - w, hud.x));
            // The extra 30 keeps HUDs above the button row, which starts 26 from the bottom and is
            // 20 high; with a height of 240 and h of 11, y is capped at 199.
            hud.y = Math.max(0, Math.min(field_22790 - h - 30, hud.y));
        }

        // Done calls method_25419, which saves positions and config before closing.
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> method_25419())
                .method_46434(field_22789 / 2 - 105, field_22790 - 26, 100, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Reset Positions"), b -> resetPositions())
                .method_46434(field_22789 / 2 + 5, field_22790 - 26, 100, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        g.method_25294(0, 0, field_22789, field_22790, 0x80000000);
        class_310 mc = class_310.method_1551();
        // Mouse state is read from GLFW rather than from click events, so every input decision
        // below happens inside rendering, once per frame.
        long window = getWindowHandle(mc);

        boolean mouseDown = GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        boolean rightDown = GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_RIGHT) == GLFW.GLFW_PRESS;

        // ── Right-click: toggle text alignment ────────────────────────────────
        if (rightDown && !wasRightDown) {
            var huds = visibleHuds();
            // HUDs are drawn in list order, so the search walks backwards to hit the topmost one
            // first, and break keeps one click from affecting two overlapping HUDs.
            for (int i = huds.size() - 1; i >= 0; i--) {
                BaseHud hud = huds.get(i);
                int w = hud.getScaledWidth(mc), h = hud.getScaledHeight(mc);
                // HUDs that report no size get a fallback hit box: the width of the name plus "
                // (off)", at least 40, and a height of 11.
                if (w <= 0) w = Math.max(mc.field_1772.method_1727(hud.getDisplayName() + " (off)"), 40);
                if (h <= 0) h = 11;
                if (mouseX >= hud.x && mouseX <= hud.x + w
                        && mouseY >= hud.y && mouseY <= hud.y + h) {
                    // Alignment cycles LEFT, CENTER, RIGHT, then back to LEFT on each right press.
                    hud.textAlign = switch (hud.textAlign) {
                        case LEFT   -> BaseHud.TextAlign.CENTER;
                        case CENTER -> BaseHud.TextAlign.RIGHT;
                        case RIGHT  -> BaseHud.TextAlign.LEFT;
                    };
                    break;
                }
            }
        }
        wasRightDown = rightDown;

        // The branches are exclusive, so the press frame only picks the HUD, and movement starts
        // on the next frame the button is still held.
        if (mouseDown && !wasMouseDown) {
            var huds = visibleHuds();
            for (int i = huds.size() - 1; i >= 0; i--) {
                BaseHud hud = huds.get(i);
                // Check reset button first
                int[] rb = resetRect(hud);
                // The reset box sits above the HUD, so it is tested before the HUD body; a hit
                // restores only defaultScale and leaves position unchanged.
                if (inRect(mouseX, mouseY, rb[0], rb[1], rb[2], rb[3])) {
                    hud.scale = hud.defaultScale;
                    break;
                }

                int w = hud.getScaledWidth(mc);
                int h = hud.getScaledHeight(mc);
                if (w <= 0) w = Math.max(mc.field_1772.method_1727(hud.getDisplayName() + " (off)"), 40);
                if (h <= 0) h = 11;
                if (mouseX >= hud.x && mouseX <= hud.x + w
                        && mouseY >= hud.y && mouseY <= hud.y + h) {
                    draggedHud = hud;
                    dragOffsetX = mouseX - hud.x;
                    dragOffsetY = mouseY - hud.y;
                    break;
                }
            }
        } else if (mouseDown && draggedHud != null) {
            // While dragging, the new position is clamped so the HUD's scaled size stays inside
            // the screen; a HUD that reports zero size can move up to the screen edge.
            int w = draggedHud.getScaledWidth(mc);
            int h = draggedHud.getScaledHeight(mc);
            int newX = Math.max(0, Math.min(field_22789  - w, mouseX - dragOffsetX));
            int newY = Math.max(0, Math.min(field_22790 - h,      mouseY - dragOffsetY));
            draggedHud.x = newX;
            draggedHud.y = newY;
        } else if (!mouseDown) {
            // Any frame with the button up ends the drag, even if the release happened outside the
            // window.
            draggedHud = null;
        }
        wasMouseDown = mouseDown;

        // Help text is drawn before the HUDs, so HUDs dragged to the top cover it.
        g.method_25300(field_22793,
                "Drag to move  -  Scroll to resize  -  R resets size  -  Right-click aligns text",
                field_22789 / 2, 6, 0xFFFFFFFF);
        g.method_25300(field_22793,
                "Use /pickle hud to open this screen",
                field_22789 / 2, 18, 0xFF888899);

        for (BaseHud hud : visibleHuds()) {
            // Disabled HUDs are not rendered, only outlined; a throwing HUD is skipped for this
            // frame so the editor keeps drawing.
            try { if (hud.enabled) HudRenderer.renderScaled(hud, g, mc); } catch (Exception e) {}

            int w = hud.getScaledWidth(mc);
            int h = hud.getScaledHeight(mc);

            // Draw placeholder for empty HUDs
            if (w <= 0 || h <= 0) {
                // Enabled HUDs with no size are labelled "(empty)" and disabled ones "(off)". The
                // label's width, at least 40, and a height of 11 replace the size for the border
                // and hover test.
                String label = hud.getDisplayName() + (hud.enabled ? " (empty)" : " (off)");
                int labelColor = hud.enabled ? 0xFF888888 : 0xFF666666;
                g.method_51433(field_22793, label, hud.x, hud.y, labelColor, true);
                w = Math.max(mc.field_1772.method_1727(label), 40);
                h = 11;
            }

            int borderColor;
            // The dragged HUD always gets its own border colour. Otherwise the colour depends on
            // enabled state, and hovering strengthens it.
            if (hud == draggedHud) {
                borderColor = 0xFFFFFF00;
            } else if (!hud.enabled) {
                boolean hover = mouseX >= hud.x && mouseX <= hud.x + w
                        && mouseY >= hud.y && mouseY <= hud.y + h;
                borderColor = hover ? 0xFFFF5555 : 0x60FF5555;
            } else {
                boolean hover = mouseX >= hud.x && mouseX <= hud.x + w
                        && mouseY >= hud.y && mouseY <= hud.y + h;
                borderColor = hover ? 0xFF55FF55 : 0x4055FF55;
            }
            // The border sits 2 units outside the HUD box on every side.
            drawBorder(g, hud.x - 2, hud.y - 2, w + 4, h + 4, borderColor);

            // ── Reset button (visible on all HUDs) ─────────────────────────────────────────
            int[] rb = resetRect(hud);
            // Hover on the reset box only recolours the icon; the click itself is handled in the
            // input section above.
            boolean rHover = inRect(mouseX, mouseY, rb[0], rb[1], rb[2], rb[3]);
            int resetColor = rHover ? 0xFFFF6666 : 0xFFFFFFFF;
            int gw = field_22793.method_1727(RESET_ICON);
            // The glyph width, scaled by 2, is centred horizontally inside the box; for example, a
            // 6-wide glyph in a 13-wide box starts 0.5 in.
            float gx = rb[0] + (rb[2] - gw * RESET_ICON_SCALE) / 2.0f;
            float gy = rb[1] + (rb[3] - 8 * RESET_ICON_SCALE) / 2.0f + 1f;
            // The push is matched by the pop below, so the 2x scale applies only to the icon
            // glyph.
            Matrix3x2fStack pose = g.method_51448();
    pose.pushMatrix();
    pose.translate(gx, gy);
    pose.scale(RESET_ICON_SCALE, RESET_ICON_SCALE);
            g.method_51433(field_22793, RESET_ICON, 0, 0, resetColor, false);
            pose.popMatrix();

            // Scale label next to reset
            int labelY = rb[1] + (rb[3] - 8) / 2;
            // The name and the scale as a rounded percentage, with 1.15 shown as 115%, sit to the
            // right of the reset box, level with its vertical middle.
            g.method_51433(field_22793,
                    hud.getDisplayName() + " \u00a77(" + Math.round(hud.scale * 100) + "%)",
                    hud.x + rb[2] + 2, labelY, 0xFFCCCCCC, true);
        }

        // The buttons are drawn last, through super, so they stay above all HUD outlines.
        super.method_25394(g, mouseX, mouseY, delta);
    }

    // Returns [bx, by, bw, bh] - button size derived purely from the icon scale
    private int[] resetRect(BaseHud hud) {
        // Falls back to an advance of 6 when the font field is still null.
        int adv  = field_22793 != null ? field_22793.method_1727(RESET_ICON) : 6;
        // The box is the glyph advance scaled and rounded, plus 1. With an advance of 6, the box
        // is 13 wide; the height is always round(14)+1 = 15.
        int boxW = Math.round(adv * RESET_ICON_SCALE) + 1;
        int boxH = Math.round(7f  * RESET_ICON_SCALE) + 1;
        // The box starts 2 left of the HUD and ends 4 above its top edge; with boxH 15 its top is
        // at hud.y - 19.
        return new int[]{hud.x - 2, hud.y - 4 - boxH, boxW, boxH};
    }

    /**
     * Edges are inclusive, so a point exactly on the right or bottom edge counts as inside.
     */
    private static boolean inRect(double mx, double my, int rx, int ry, int rw, int rh) {
        return mx >= rx && mx <= rx + rw && my >= ry && my <= ry + rh;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only vertical scroll resizes; the first HUD hit from the top of the draw order takes the
        // step, and the event is consumed.
        if (scrollY != 0) {
            class_310 mc = class_310.method_1551();
            var huds = visibleHuds();
            for (int i = huds.size() - 1; i >= 0; i--) {
                BaseHud hud = huds.get(i);
                int w = hud.getScaledWidth(mc), h = hud.getScaledHeight(mc);
                if (w <= 0) w = Math.max(mc.field_1772.method_1727(hud.getDisplayName() + " (off)"), 40);
                if (h <= 0) h = 11;
                if (mouseX >= hud.x && mouseX <= hud.x + w
                        && mouseY >= hud.y && mouseY <= hud.y + h) {
                    // A step is ±0.1 whatever the scroll magnitude. For example, 1.0 scrolled up
                    // becomes 1.1, and 0.35 scrolled down becomes 0.25, which the clamp below
                    // lifts to 0.3.
                    float newScale = hud.scale + (scrollY > 0 ? 0.1f : -0.1f);
                    newScale = Math.round(newScale * 20f) / 20f; // round to nearest 0.05
                    hud.scale = Math.max(0.3f, Math.min(3.0f, newScale));
                    return true;
                }
            }
        }
        // Scrolling over empty space falls through to the default handling.
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Four 1-unit strips: top, bottom, then left and right spanning only the rows between them, so
     * corner pixels are not painted twice.
     */
    private void drawBorder(class_332 g, int x, int y, int w, int h, int color) {
        g.method_25294(x, y,         x + w,     y + 1,     color);
        g.method_25294(x, y + h - 1, x + w,     y + h,     color);
        g.method_25294(x, y + 1,     x + 1,     y + h - 1, color);
        g.method_25294(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    /**
     * HUDs are stacked at x 10, with y at 10, 110, 210 and so on in list order; the result is not
     * clamped to the screen height.
     */
    private void resetPositions() {
        int y = 10;
        for (BaseHud hud : visibleHuds()) { hud.x = 10; hud.y = y; y += 100; }
    }

    /**
     * Returns false, as opposed to the default behaviour.
     */
    @Override public boolean method_25421() { return false; }
    /**
     * Both saves run before super closes the screen, whether the close comes from Done or from
     * another close path that calls this method.
     */
    @Override public void method_25419() { HudConfigData.savePositions(); ModConfig.save(); super.method_25419(); }
}
