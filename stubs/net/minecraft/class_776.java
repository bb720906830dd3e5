// Stand-in for Minecraft's BlockRenderManager (net.minecraft.class_776), intermediary names; see README.
// Draws a block as a unit cube with its block texture (the game draws the block's baked model).
package net.minecraft;

import java.util.List;
import java.util.Map;

public class class_776 {
    private final class_630 cube = new class_630(List.of(new class_630.class_628(0, 0, 0.0f, 0.0f, 0.0f, 16.0f, 16.0f,
            16.0f, 0.0f, 0.0f, 0.0f, false, 16.0f, 16.0f)), Map.of());

    /** renderBlockAsEntity(state, matrices, vertexConsumers, light, overlay) */
    public void method_3353(class_2680 state, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
        class_2960 id = class_7923.field_41175.method_10221(state.method_26204());
        class_2960 texture = class_2960.method_60655(id.method_12836(), "textures/block/" + id.method_12832() + ".png");
        cube.method_22699(matrices, vertexConsumers.method_73477(class_12249.method_75990(texture)), light, overlay, -1);
    }
}
