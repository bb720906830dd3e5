// Stand-in for Minecraft's FireCommandRenderer / flame feature renderer (net.minecraft.class_11685),
// intermediary names; see README. Draws the flames of an entity on fire: layers of two fire sprites,
// sized from the render state's width and height (read with GETFIELD, which the mod redirects).
package net.minecraft;

import org.joml.Quaternionf;

public class class_11685 {
    /** render(queue, vertexConsumers, atlasManager) */
    public void method_73006(class_11788 queue, class_4597.class_4598 vertexConsumers, class_11697 atlasManager) {
        for (class_11661.class_11666 fireCommand : queue.method_73507()) {
            this.method_73005(fireCommand.comp_4492(), vertexConsumers, fireCommand.comp_4493(),
                    fireCommand.rotation(), atlasManager);
        }
    }

    /** render(matricesEntry, vertexConsumers, renderState, rotation, atlasManager) */
    private void method_73005(class_4587.class_4665 matricesEntry, class_4597 vertexConsumers,
            class_10017 renderState, Quaternionf rotation, class_11697 atlasManager) {
        float f = renderState.field_53329 * 1.4f;
        matricesEntry.scale(f, f, f);
        float g = 0.5f;
        float i = renderState.field_53330 / f;
        float j = 0.0f;
        matricesEntry.rotate(rotation);
        matricesEntry.translate(0.0f, 0.0f, 0.3f - (float) ((int) i) * 0.02f);
        float k = 0.0f;
        int l = 0;
        class_4588 vertexConsumer = vertexConsumers.method_73477(class_12249.method_75990(atlasManager.blockAtlas()));
        while (i > 0.0f) {
            // fire_0 and fire_1 take turns; every other pair is mirrored
            float minU = 0.0f;
            float maxU = 1.0f;
            // Each layer takes the top or bottom half of one whole texture in V; Minecraft instead
            // takes the U and V bounds of its fire_0 and fire_1 sprites from the block atlas.
            float minV = (l % 2) * 0.5f;
            float maxV = minV + 0.5f;
            if (l / 2 % 2 == 0) {
                float swap = maxU;
                maxU = minU;
                minU = swap;
            }
            method_73004(matricesEntry, vertexConsumer, -g, 0.0f - j, k, maxU, maxV);
            method_73004(matricesEntry, vertexConsumer, g, 0.0f - j, k, minU, maxV);
            method_73004(matricesEntry, vertexConsumer, g, 1.4f - j, k, minU, minV);
            method_73004(matricesEntry, vertexConsumer, -g, 1.4f - j, k, maxU, minV);
            i -= 0.45f;
            j -= 0.45f;
            g *= 0.9f;
            k -= 0.03f;
            l++;
        }
    }

    /** vertex(matricesEntry, vertexConsumer, x, y, z, u, v) */
    private static void method_73004(class_4587.class_4665 matricesEntry, class_4588 vertexConsumer, float x, float y,
            float z, float u, float v) {
        vertexConsumer.method_56824(matricesEntry, x, y, z).method_39415(-1).method_22913(u, v).method_60796(0, 10)
                .method_60803(240).method_60831(matricesEntry, 0.0f, 1.0f, 0.0f);
    }
}
