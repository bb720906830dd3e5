// Stand-in for Minecraft's DrawContext (net.minecraft.class_332), intermediary names; see README.
// It records what is drawn, in screen coordinates after the pose, so the console can print it.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.main.RenderWalk;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class class_332 {
    private final class_310 client;
    private final Matrix3x2fStack matrices = new Matrix3x2fStack(16);
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<String> draws;
    private final List<String> tooltips = new ArrayList<>();

    class_332(class_310 client, List<String> draws) {
        this.client = client;
        this.draws = draws;
    }

    /** The deferred tooltips are drawn last, over everything else. */
    void finish() {
        draws.addAll(tooltips);
        tooltips.clear();
    }

    /** getScaledWindowWidth */
    public int method_51421() {
        return client.method_22683().method_4486();
    }

    /** getScaledWindowHeight */
    public int method_51443() {
        return client.method_22683().method_4502();
    }

    /** getMatrices */
    public Matrix3x2fStack method_51448() {
        return matrices;
    }

    /** enableScissor */
    public void method_44379(int x1, int y1, int x2, int y2) {
        Vector2f a = matrices.transformPosition(new Vector2f(x1, y1));
        Vector2f b = matrices.transformPosition(new Vector2f(x2, y2));
        // Pushed without intersecting the enclosing scissor; the game clips a nested scissor to
        // the one around it, so an inner area here can reach past the outer one.
        scissors.push(new int[] {Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y)});
    }

    /** disableScissor */
    public void method_44380() {
        scissors.pop();
    }

    /** Records a draw at (x, y) unless the scissor hides that point. */
    private void record(float x, float y, String what) {
        Vector2f p = matrices.transformPosition(new Vector2f(x, y));
        int px = Math.round(p.x), py = Math.round(p.y);
        int[] s = scissors.peek();
        // A draw is kept or dropped whole by its first point; the game's scissor clips the drawn
        // pixels, so a draw straddling the edge is partly shown there.
        if (s != null && (px < s[0] || py < s[1] || px >= s[2] || py >= s[3])) return;
        float scale = matrices.m00;
        String at = "x=" + px + " y=" + py + (Math.abs(scale - 1f) > 0.001f ? String.format(" scale=%.2f", scale) : "");
        draws.add(what.replace("@", at));
    }

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        Vector2f a = matrices.transformPosition(new Vector2f(x1, y1));
        Vector2f b = matrices.transformPosition(new Vector2f(x2, y2));
        int[] s = scissors.peek();
        int ax = Math.round(a.x), ay = Math.round(a.y), bx = Math.round(b.x), by = Math.round(b.y);
        if (s != null) {
            ax = Math.max(ax, s[0]);
            ay = Math.max(ay, s[1]);
            bx = Math.min(bx, s[2]);
            by = Math.min(by, s[3]);
            if (ax >= bx || ay >= by) return;
        }
        draws.add(String.format("fill %d %d %d %d #%08X", ax, ay, bx, by, color));
    }

    /** drawText(String): text with an alpha of 0 is not drawn, as in the game */
    public void method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        if (text == null || (color >>> 24) == 0) return;
        // The shadow flag is ignored: the game draws a darker offset copy under shadowed text,
        // while here one text draw is recorded either way.
        record(x, y, String.format("text @ color=#%08X \"%s\"", color, class_327.strip(text)));
    }

    /** drawText(Text) */
    public void method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        if (text == null) return;
        class_5251 own = text.method_10866().method_10973();
        method_51433(textRenderer, text.getString(), x, y, own != null ? 0xFF000000 | own.method_27716() : color, shadow);
    }

    /** drawTextWithShadow(String) */
    public void method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        method_51433(textRenderer, text, x, y, color, true);
    }

    /** drawTextWithShadow(Text) */
    public void method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        method_51439(textRenderer, text, x, y, color, true);
    }

    /** drawCenteredTextWithShadow(String) */
    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        method_51433(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color, true);
    }

    /** drawCenteredTextWithShadow(Text) */
    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        method_51439(textRenderer, text, centerX - textRenderer.method_27525(text) / 2, y, color, true);
    }

    /** drawItem: the item goes through the game's item rendering */
    public void method_51427(class_1799 stack, int x, int y) {
        if (stack == null || stack.method_7960()) return;
        record(x, y, "item @ " + RenderWalk.drawItem(stack, class_811.field_4317));
    }

    /** drawStackOverlay: the count when above one */
    public void method_51431(class_327 textRenderer, class_1799 stack, int x, int y) {
        method_51432(textRenderer, stack, x, y, null);
    }

    /** drawStackOverlay(countOverride) */
    public void method_51432(class_327 textRenderer, class_1799 stack, int x, int y, String countOverride) {
        if (stack == null || stack.method_7960()) return;
        if (stack.method_7947() != 1 || countOverride != null) {
            String count = countOverride == null ? String.valueOf(stack.method_7947()) : countOverride;
            method_51433(textRenderer, count, x + 19 - 2 - textRenderer.method_1727(count), y + 6 + 3, 0xFFFFFFFF, true);
        }
        if (stack.method_7963() && stack.method_7919() > 0) {
            int step = Math.round(13.0f - stack.method_7919() * 13.0f / stack.method_7936());
            // The bar is always green and has no dark backing here; the game colors it from green
            // to red by damage and draws a black bar behind it. Cooldown overlays are not drawn
            // either.
            method_25294(x + 2, y + 13, x + 2 + step, y + 14, 0xFF00FF00);
        }
    }

    /** drawTooltip: deferred until the frame ends */
    public void method_51434(class_327 textRenderer, List<class_2561> lines, int x, int y) {
        if (lines.isEmpty()) return;
        List<String> texts = new ArrayList<>();
        for (class_2561 line : lines) texts.add(line.getString());
        Vector2f p = matrices.transformPosition(new Vector2f(x, y));
        tooltips.add("tooltip x=" + Math.round(p.x) + " y=" + Math.round(p.y) + " \"" + String.join(" | ", texts) + "\"");
    }

    /** drawHoverEvent: a show_text hover is drawn as a tooltip of its wrapped lines */
    public void method_51441(class_327 textRenderer, class_2583 style, int x, int y) {
        if (style == null || !(style.method_10969() instanceof class_2568.class_10613 showText)) return;
        List<class_2561> lines = new ArrayList<>();
        for (class_5348 line : textRenderer.method_27527().method_27498(showText.comp_3510(), Math.max(method_51421() / 2, 200), class_2583.field_24360)) {
            lines.add(class_2561.method_43470(line.getString()));
        }
        method_51434(textRenderer, lines, x, y);
    }

    /** drawTexture(pipeline, texture, x, y, u, v, width, height, regionWidth, regionHeight, textureWidth, textureHeight) */
    public void method_25302(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        // Only the position, size and texture id are recorded; the pipeline, UV and region
        // arguments are ignored, so which part of the texture is drawn never shows.
        record(x, y, "texture @ w=" + width + " h=" + height + " " + texture);
    }

    void button(int x, int y, int width, int height, String label, boolean active) {
        record(x, y, "button @ w=" + width + " h=" + height + " \"" + class_327.strip(label) + "\"" + (active ? "" : " (inactive)"));
    }

    void field(int x, int y, int width, int height, String text, boolean focused, boolean background) {
        record(x, y, "field @ w=" + width + " \"" + text + "\"" + (focused ? " (focused)" : ""));
    }
}
