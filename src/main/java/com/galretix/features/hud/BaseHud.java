package com.galretix.features.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Shared contract for every independent HUD element.
 *
 * <p>A HUD owns its own position / enabled / scale and is rendered
 * directly on the HUD surface at {@code (x, y)} with optional scale.</p>
 *
 * <p>To add a new HUD: subclass this and implement {@link #getWidth},
 * {@link #getHeight} and {@link #render}.</p>
 *
 * <h3>Coordinates</h3>
 * All coordinates are <em>top-left of the element's scaled bounding box</em>.
 *
 * <h3>Coordinate persistence</h3>
 * {@link #x}, {@link #y}, {@link #scale} and {@link #textAlign} are writable public fields.
 */
@Environment(EnvType.CLIENT)
public abstract class BaseHud {

    /** Stable id for this HUD (e.g. "armor", "chatnotify"). Lowercase, no spaces. */
    public final String id;

    /** Whether the HUD is on. */
    public boolean enabled;

    /** Screen x — top-left of the scaled render box. */
    public int x;

    /** Screen y — top-left of the scaled render box. */
    public int y;

    /**
     * Render-text alignment within the element's content box. This controls where
     * text/content is drawn inside the HUD, not whether the HUD itself has a
     * background: LEFT / CENTER / RIGHT.
     */
    public TextAlign textAlign = TextAlign.LEFT;

    /** Visual scale — 1.0 is vanilla size. Element's reported scaled width/height also uses this. */
    public float scale;

    /** Scale the element was constructed with. */
    public final float defaultScale;

    /**
     * scale may change later; defaultScale keeps the value passed here.
     */
    protected BaseHud(String id, boolean defaultEnabled, int defaultX, int defaultY, float defaultScale) {
        this.id = id;
        this.enabled = defaultEnabled;
        this.x = defaultX;
        this.y = defaultY;
        this.scale = defaultScale;
        this.defaultScale = defaultScale;
    }

    /** Horizontally align a line/box in the element's content area. */
    @Environment(EnvType.CLIENT)
    public enum TextAlign {
        LEFT, CENTER, RIGHT;
    }

    /**
     * Horizontal offset for a line of width {@code elementWidth}, aligned inside
     * a box that is {@code contentWidth} pixels wide. Never negative.
     */
    public int alignOffset(int contentWidth, int elementWidth) {
        // CENTER floors the halved gap. Both clamps make a line wider than the box start at the
        // left edge. For example, with box 100 and line 61, CENTER gives 19 and RIGHT gives 39.
        return switch (textAlign) {
            case LEFT   -> 0;
            case CENTER -> Math.max(0, (contentWidth - elementWidth) / 2);
            case RIGHT  -> Math.max(0, contentWidth - elementWidth);
        };
    }

    /** Called every client tick — do any polling / state updates here, NOT in {@link #render}. */
    public void tick(class_310 client) {}

    /** Draws the element using ({@link #x}, {@link #y}) as origin. */
    public abstract void render(class_332 g, class_310 mc);

    /** Width BEFORE scaling. */
    public abstract int getWidth(class_310 mc);

    /** Height BEFORE scaling. */
    public abstract int getHeight(class_310 mc);

    /** Width of the on-screen rectangle after applying scale. */
    public int getScaledWidth(class_310 mc)  { return Math.round(getWidth(mc)  * scale); }
    /**
     * For example, width 61 at scale 1.5 is 91.5, which rounds to 92.
     */
    public int getScaledHeight(class_310 mc) { return Math.round(getHeight(mc) * scale); }

    /** Small helper — subclasses can scale a value without importing Math.round. */
    protected int scaled(int v) { return Math.round(v * scale); }
    /**
     * No rounding here, unlike the int overload.
     */
    protected float scaled(float v) { return v * scale; }

    /**
     * Translucent dark box behind the HUD, padded by 4px on every side. Call this
     * from the subclass render() <em>before</em> drawing the content.
     */
    protected void drawBackground(class_332 g, int width, int height, float opacity) {
        // Opacity is clamped to 0..1, then truncated; 0.5 gives alpha 127.
        int alpha = (int) (Math.max(0f, Math.min(1f, opacity)) * 255);
        // Alpha goes in the top byte above the fixed RGB.
        int col = (alpha << 24) | 0x0B0F14; // near-black, slight cool tint
        // width and height come in unscaled; they are scaled here, then padded 4px on each side.
        g.method_25294(x - 4, y - 4, x + Math.round(width * scale) + 4, y + Math.round(height * scale) + 4, col);
    }

    /** Short, human-readable name for this specific HUD (editor list, settings). */
    public String getDisplayName() {
        // Needs a non-empty id; "chatnotify" becomes "Chatnotify HUD".
        return id.substring(0, 1).toUpperCase() + id.substring(1) + " HUD";
    }

    /** True while the HUD editor screen is open - HUDs render placeholders then so
     *  they can be seen/positioned even when they have no content this second. */
    public static boolean isEditorOpen() {
        // True only while the current screen is a HudEditorScreen.
        return class_310.method_1551().field_1755 instanceof HudEditorScreen;
    }

    /** Draw a small grey placeholder label (editor mode). */
    protected void drawEditorPlaceholder(class_332 g, class_310 mc, String text) {
        // Drawn at x, y without applying scale.
        g.method_51433(mc.field_1772, text, x, y, 0xFF888888, true);
    }
}
