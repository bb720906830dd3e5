// Stand-in for Minecraft's ItemRenderer (net.minecraft.class_918), intermediary names; see README.
// Item quads are drawn through the glint buffer (method_23181): the glint layer's consumer merged with the
// item layer's consumer when the item has glint.
package net.minecraft;

import java.util.List;

public class class_918 {
    static final class_2960 ITEM_ATLAS = class_2960.method_60656("textures/atlas/items.png");
    static final class_2960 BLOCK_ATLAS = class_2960.method_60656("textures/atlas/blocks.png");

    /** renderItem(displayContext, matrices, vertexConsumers, light, overlay, tints, quads, layer, glint) */
    static void renderItem(class_811 displayContext, class_4587 matrices, class_4597 vertexConsumers, int light,
            int overlay, int[] tints, List<class_777> quads, class_1921 layer, class_10444.class_10445 glint) {
        class_4588 vertexConsumer;
        // Special glint here just joins the glint layer to the item layer, and displayContext goes
        // unused, unlike the game, which draws this glint with a copy of the matrix entry scaled
        // by 0.5 in the GUI or 0.75 in first person.
        if (glint == class_10444.class_10445.field_55343) {
            vertexConsumer = class_4720.method_24037(vertexConsumers.method_73477(
                    method_71139(layer) ? class_12249.method_75993() : class_12249.method_75995()),
                    vertexConsumers.method_73477(layer));
        } else {
            vertexConsumer = method_23181(vertexConsumers, layer, true, glint != class_10444.class_10445.field_55341);
        }
        renderBakedItemQuads(matrices, vertexConsumer, quads, tints, light, overlay);
    }

    /** getItemGlintConsumer(vertexConsumers, layer, solid, glint) */
    public static class_4588 method_23181(class_4597 vertexConsumers, class_1921 layer, boolean solid, boolean glint) {
        if (glint) {
            if (method_71139(layer)) {
                return class_4720.method_24037(vertexConsumers.method_73477(class_12249.method_75993()),
                        vertexConsumers.method_73477(layer));
            }
            return class_4720.method_24037(vertexConsumers.method_73477(solid ? class_12249.method_75995()
                    : class_12249.method_75997()), vertexConsumers.method_73477(layer));
        }
        return vertexConsumers.method_73477(layer);
    }

    /** useTransparentGlint(layer): only with the improved-transparency graphics mode, which the stand-in lacks */
    private static boolean method_71139(class_1921 renderLayer) {
        return false;
    }

    private static int getTint(int[] tints, int index) {
        return index < 0 || index >= tints.length ? -1 : tints[index];
    }

    private static void renderBakedItemQuads(class_4587 matrices, class_4588 vertexConsumer, List<class_777> quads,
            int[] tints, int light, int overlay) {
        class_4587.class_4665 entry = matrices.method_23760();
        for (class_777 quad : quads) {
            float alpha = 1.0f;
            float red = 1.0f;
            float green = 1.0f;
            float blue = 1.0f;
            if (quad.hasTint()) {
                int tint = getTint(tints, quad.tintIndex());
                alpha = (tint >>> 24) / 255.0f;
                red = (tint >> 16 & 0xFF) / 255.0f;
                green = (tint >> 8 & 0xFF) / 255.0f;
                blue = (tint & 0xFF) / 255.0f;
            }
            vertexConsumer.method_22919(entry, quad, red, green, blue, alpha, light, overlay);
        }
    }
}
