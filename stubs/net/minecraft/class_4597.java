// Stand-in for Minecraft's VertexConsumerProvider / MultiBufferSource (net.minecraft.class_4597) with
// Immediate (class_4598), intermediary names; see README. The game's layer maps are SequencedMaps (Java 21);
// on Java 17 they are LinkedHashMaps, which keep the same order.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.main.RenderWalk;

public interface class_4597 {
    /** immediate(allocator): every layer is drawn as soon as another one is asked for */
    static class_4598 method_22991(class_9799 buffer) {
        return method_22992(new LinkedHashMap<>(), buffer);
    }

    /** immediate(layerBuffers, fallbackBuffer): the given layers wait for draw() */
    static class_4598 method_22992(LinkedHashMap<class_1921, class_9799> layerBuffers, class_9799 fallbackBuffer) {
        return new class_4598(fallbackBuffer, layerBuffers);
    }

    /** getBuffer(layer) */
    class_4588 method_73477(class_1921 layer);

    /** Immediate */
    class class_4598 implements class_4597 {
        protected final class_9799 field_52156;
        protected final LinkedHashMap<class_1921, class_9799> field_20953;
        protected final Map<class_1921, class_287> field_52157 = new HashMap<>();
        protected class_1921 field_52158;

        protected class_4598(class_9799 allocator, LinkedHashMap<class_1921, class_9799> layerBuffers) {
            this.field_52156 = allocator;
            this.field_20953 = layerBuffers;
        }

        @Override
        public class_4588 method_73477(class_1921 layer) {
            class_287 builder = field_52157.get(layer);
            // Asking for a fixed layer still draws a pending fallback layer here, and the fixed
            // layer then becomes the current one; in the game only a layer on the fallback buffer
            // draws and replaces the current layer.
            if (field_52158 != null && field_52158 != layer && !field_20953.containsKey(field_52158)) {
                method_22994(field_52158);
                builder = field_52157.get(layer);
            }
            if (builder == null) {
                class_9799 allocator = field_20953.getOrDefault(layer, field_52156);
                builder = new class_287(allocator, layer.method_23033(), layer.method_23031());
                field_52157.put(layer, builder);
            }
            field_52158 = layer;
            return builder;
        }

        /** drawCurrentLayer */
        public void method_37104() {
            if (field_52158 != null) {
                method_22994(field_52158);
                field_52158 = null;
            }
        }

        /** draw: every layer still pending, the fixed ones last in their order */
        public void method_22993() {
            method_37104();
            for (class_1921 layer : List.copyOf(field_52157.keySet())) {
                if (!field_20953.containsKey(layer)) {
                    method_22994(layer);
                }
            }
            for (class_1921 layer : field_20953.keySet()) {
                method_22994(layer);
            }
        }

        /** draw(layer) */
        public void method_22994(class_1921 layer) {
            class_287 builder = field_52157.remove(layer);
            if (layer == field_52158) {
                field_52158 = null;
            }
            if (builder != null) {
                List<RenderWalk.Vertex> vertices = builder.build();
                if (vertices != null) {
                    layer.draw(vertices);
                }
            }
        }
    }
}
