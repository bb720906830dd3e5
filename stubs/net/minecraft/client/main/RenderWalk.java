// Host of the stand-in client (not a Minecraft class): the game-side walk through the stand-in render
// pipeline. DrawContext's drawItem and the console's `render` call it. It runs the same methods the game runs,
// in the game's order, so every mixin on the way applies, and reports what the vertex consumers were given.
package net.minecraft.client.main;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_10442;
import net.minecraft.class_11540;
import net.minecraft.class_11566;
import net.minecraft.class_11661;
import net.minecraft.class_11682;
import net.minecraft.class_11683;
import net.minecraft.class_11685;
import net.minecraft.class_11687;
import net.minecraft.class_11697;
import net.minecraft.class_11788;
import net.minecraft.class_12075;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4599;
import net.minecraft.class_4608;
import net.minecraft.class_811;

import org.joml.Quaternionf;

public final class RenderWalk {
    /** One vertex as a buffer builder recorded it: position, ARGB colour, texture, packed overlay and light. */
    public record Vertex(float x, float y, float z, int color, float u, float v, int overlay, int light) {
    }

    /** One layer draw: the layer's name and the vertices that reached it. */
    public record Draw(String layer, List<Vertex> vertices) {
    }

    private static final int FULL_BRIGHT = 15728880;
    /** The player model is 32/16 blocks tall and the player renderer draws it at 15/16. */
    private static final float PLAYER_MODEL_HEIGHT = 2.0f * 0.9375f;
    private static final List<String> STANDARD_GLINT_LAYERS = List.of("glint", "glint_translucent", "entity_glint");

    private static final class_10442 ITEM_MODELS = new class_10442();
    private static final class_1007 PLAYER_RENDERER = new class_1007(false);
    private static final class_11683 MODEL_RENDERER = new class_11683();
    private static final class_11687 ITEM_RENDERER = new class_11687();
    private static final class_11682 CUSTOM_RENDERER = new class_11682();
    private static final class_11685 FIRE_RENDERER = new class_11685();
    private static final class_11697 ATLASES = new class_11697();

    private static final List<Draw> DRAWN = new ArrayList<>();
    private static List<Draw> capturing;

    private RenderWalk() {
    }

    /** Called by RenderLayer when a buffer is drawn. */
    public static synchronized void recordDraw(String layer, List<Vertex> vertices) {
        (capturing != null ? capturing : DRAWN).add(new Draw(layer, vertices));
    }

    /** Everything drawn outside the walks below (world rendering), oldest first; the list is emptied. */
    public static synchronized List<Draw> takeDrawn() {
        List<Draw> drawn = List.copyOf(DRAWN);
        DRAWN.clear();
        return drawn;
    }

    /**
     * Describes what the world render drew since the last call, one line a shape, in world coordinates
     * (the draws are camera-relative, so the camera position is added back): {@code label "text" x y z color}
     * for world text (the middle of its line), {@code beam LAYER x z y=bottom..top color} for a tall thin shape,
     * {@code quads LAYER x=..  y=..  z=.. color (n)} for any other. Quads that touch make one shape (a beam's
     * crossed planes, a rainbow beam's segments, a box's faces and edges).
     */
    public static List<String> describeWorld(double camX, double camY, double camZ) {
        List<String> lines = new ArrayList<>();
        for (Draw draw : takeDrawn()) {
            List<Vertex> vertices = draw.vertices();
            if (draw.layer().startsWith("text ")) {
                Vertex p = vertices.get(0);
                lines.add(String.format(Locale.ROOT, "label %s x=%.1f y=%.1f z=%.1f color=#%08X", draw.layer().substring(5),
                        p.x() + camX, p.y() + camY, p.z() + camZ, p.color()));
                continue;
            }
            List<float[]> boxes = new ArrayList<>();
            List<List<Vertex>> shapes = new ArrayList<>();
            for (int i = 0; i + 4 <= vertices.size(); i += 4) {
                float[] box = bounds(vertices.subList(i, i + 4));
                List<Vertex> shape = new ArrayList<>(vertices.subList(i, i + 4));
                for (int s = boxes.size() - 1; s >= 0; s--) {
                    if (!touch(boxes.get(s), box)) continue;
                    boxes.remove(s);
                    shape.addAll(0, shapes.remove(s));
                    box = bounds(shape);
                }
                boxes.add(box);
                shapes.add(shape);
            }
            for (int s = 0; s < boxes.size(); s++) lines.add(shape(draw.layer(), shapes.get(s), boxes.get(s), camX, camY, camZ));
        }
        return lines;
    }

    /** min x, y, z then max x, y, z */
    private static float[] bounds(List<Vertex> vertices) {
        float[] b = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (Vertex v : vertices) {
            b[0] = Math.min(b[0], v.x());
            b[1] = Math.min(b[1], v.y());
            b[2] = Math.min(b[2], v.z());
            b[3] = Math.max(b[3], v.x());
            b[4] = Math.max(b[4], v.y());
            b[5] = Math.max(b[5], v.z());
        }
        return b;
    }

    private static boolean touch(float[] a, float[] b) {
        float gap = 0.05f;
        return a[0] <= b[3] + gap && b[0] <= a[3] + gap && a[1] <= b[4] + gap && b[1] <= a[4] + gap
                && a[2] <= b[5] + gap && b[2] <= a[5] + gap;
    }

    private static String shape(String layer, List<Vertex> vertices, float[] b, double camX, double camY, double camZ) {
        double x0 = b[0] + camX, y0 = b[1] + camY, z0 = b[2] + camZ, x1 = b[3] + camX, y1 = b[4] + camY, z1 = b[5] + camZ;
        int color = vertices.get(0).color();
        if (y1 - y0 > 2.0 && y1 - y0 > 4.0 * Math.max(x1 - x0, z1 - z0)) {
            return String.format(Locale.ROOT, "beam %s x=%.1f z=%.1f y=%.0f..%.0f color=#%08X", layer,
                    (x0 + x1) / 2.0, (z0 + z1) / 2.0, y0, y1, color);
        }
        return String.format(Locale.ROOT, "quads %s x=%.2f..%.2f y=%.2f..%.2f z=%.2f..%.2f color=#%08X (%d)", layer,
                x0, x1, y0, y1, z0, z1, color, vertices.size() / 4);
    }

    /**
     * Resolves and draws one item as the GUI does and describes it, e.g.
     * {@code minecraft:paper model=[slot_bot_ticket_t3] glint=#FF55FFFF}: the model the resolver chose
     * (item id, then the custom model data strings it selected on, then {@code as=} the model a
     * definition's case picked for them), the colour that reached the glint layer ({@code none} without
     * glint), and any other glint layer drawn ({@code +layer}).
     */
    public static String drawItem(class_1799 stack, class_811 context) {
        class_310 client = class_310.method_1551();
        class_11540 state = new class_11540();
        ITEM_MODELS.method_65598(state, stack, context, client.field_1687,
                (Object) client.field_1724 instanceof class_11566 holder ? holder : null, 0);
        return describe(state);
    }

    private static String describe(class_11540 state) {
        class_11661 queue = new class_11661();
        state.method_65604(new class_4587(), queue, FULL_BRIGHT, class_4608.field_21444, 0);
        List<Draw> draws = flush(queue);

        List<?> keys = (List<?>) state.method_72239();
        StringBuilder line = new StringBuilder(keys.isEmpty() ? "empty" : String.valueOf(keys.get(0)));
        line.append(" model=").append(keys.size() > 1 ? keys.get(1) : List.of());
        if (keys.size() > 2) {
            line.append(" as=").append(keys.get(2));
        }
        String glint = "none";
        StringBuilder extra = new StringBuilder();
        for (Draw draw : draws) {
            if (draw.vertices().isEmpty()) {
                continue;
            }
            if (STANDARD_GLINT_LAYERS.contains(draw.layer())) {
                glint = String.format(Locale.ROOT, "#%08X", draw.vertices().get(0).color());
            } else if (draw.layer().contains("glint")) {
                extra.append(" +").append(draw.layer());
            }
        }
        return line.append(" glint=").append(glint).append(extra).toString();
    }

    /**
     * Renders every player in the client's world the way the entity renderer does and reports, per
     * player, {@code held <name> <item>} (the item in hand, described as {@link #drawItem} does),
     * {@code entity <name> alpha=<a> scale=<s>} (the model's vertex alpha and its height against
     * an unscaled player) and, when the player is on fire, {@code flame <name> width=<w> top=<t>} (the
     * flame width the fire renderer used, measured from its widest layer, and the height of its top).
     */
    public static List<String> renderEntities() {
        class_310 client = class_310.method_1551();
        List<String> lines = new ArrayList<>();
        if (client.field_1687 == null) {
            return lines;
        }
        double camX = client.field_1724 == null ? 0.0 : client.field_1724.method_23317();
        double camY = client.field_1724 == null ? 0.0 : client.field_1724.method_23318();
        double camZ = client.field_1724 == null ? 0.0 : client.field_1724.method_23321();
        for (class_1657 player : client.field_1687.method_18456()) {
            String name = player.method_7334().name();
            if (!player.method_6047().method_7960()) {
                // The item in hand is resolved for its holder, as the held item renderers do.
                class_11540 held = new class_11540();
                ITEM_MODELS.method_65597(held, player.method_6047(), class_811.field_4320, player);
                lines.add("held " + name + " " + describe(held));
            }
            class_10055 state = PLAYER_RENDERER.method_55269();
            PLAYER_RENDERER.method_62355(player, state, 1.0f);
            class_11661 queue = new class_11661();
            class_4587 matrices = new class_4587();
            matrices.method_22904(state.field_53325 - camX, state.field_53326 - camY, state.field_53327 - camZ);
            PLAYER_RENDERER.method_3936(state, matrices, queue, new class_12075());
            if (state.field_53335) {
                // The entity render manager submits the flames; the stand-in camera faces straight ahead.
                queue.method_73488(matrices, state, new Quaternionf());
            }
            float baseY = (float) (state.field_53326 - camY);
            for (Draw draw : flush(queue)) {
                List<Vertex> vertices = draw.vertices();
                if (vertices.isEmpty()) {
                    continue;
                }
                if (draw.layer().equals("entity_cutout_no_cull")) {
                    float alpha = (vertices.get(0).color() >>> 24) / 255.0f;
                    float[] b = bounds(vertices);
                    float scale = (b[4] - b[1]) / PLAYER_MODEL_HEIGHT;
                    lines.add(String.format(Locale.ROOT, "entity %s alpha=%.2f scale=%.2f", name, alpha, scale));
                } else if (draw.layer().equals("entity_cutout")) {
                    float[] layer = bounds(vertices.subList(0, 4));
                    float width = (layer[3] - layer[0]) / 1.4f;
                    float top = bounds(vertices)[4] - baseY;
                    lines.add(String.format(Locale.ROOT, "flame %s width=%.2f top=%.2f", name, width, top));
                }
            }
        }
        return lines;
    }

    /** Draws a queue's commands as the game's render dispatcher does and returns what reached the layers. */
    private static synchronized List<Draw> flush(class_11661 queue) {
        List<Draw> draws = new ArrayList<>();
        capturing = draws;
        try {
            class_4599 buffers = new class_4599(1);
            class_4597.class_4598 immediate = buffers.method_23000();
            class_11788 batch = queue.method_73529(0);
            MODEL_RENDERER.method_73001(batch, immediate, buffers.method_23003(), buffers.method_23001());
            ITEM_RENDERER.method_73010(batch, immediate, buffers.method_23003());
            CUSTOM_RENDERER.method_72999(batch, immediate);
            FIRE_RENDERER.method_73006(batch, immediate, ATLASES);
            immediate.method_22993();
            buffers.method_23003().method_23285();
            buffers.method_23001().method_22993();
            batch.method_73527();
        } finally {
            capturing = null;
        }
        return draws;
    }
}
