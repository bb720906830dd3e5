// Stand-in for Minecraft's ModelCommandRenderer / model feature renderer (net.minecraft.class_11683) with
// CrumblingOverlayCommand (class_11792), intermediary names; see README. Each model submit is drawn with
// its model's render (class_3879.method_62100) into its layer's buffer.
package net.minecraft;

import java.util.List;
import java.util.Map;

public class class_11683 {
    /** matrices */
    private final class_4587 field_61827 = new class_4587();

    /** render(queue, vertexConsumers, outlineVertexConsumers, crumblingOverlayVertexConsumers) */
    public void method_73001(class_11788 queue, class_4597.class_4598 vertexConsumers,
            class_4618 outlineVertexConsumers, class_4597.class_4598 crumblingOverlayVertexConsumers) {
        this.method_73249(vertexConsumers, outlineVertexConsumers, queue.method_73523(),
                crumblingOverlayVertexConsumers);
    }

    /** renderAll(vertexConsumers, outlineVertexConsumers, modelCommands, crumblingOverlayVertexConsumers) */
    private void method_73249(class_4597.class_4598 vertexConsumers, class_4618 outlineVertexConsumers,
            Map<class_1921, List<class_11661.class_11670<?>>> modelCommands,
            class_4597.class_4598 crumblingOverlayVertexConsumers) {
        for (Map.Entry<class_1921, List<class_11661.class_11670<?>>> entry : modelCommands.entrySet()) {
            class_4588 vertexConsumer = vertexConsumers.method_73477(entry.getKey());
            for (class_11661.class_11670<?> command : entry.getValue()) {
                this.method_73000(command, entry.getKey(), vertexConsumer, outlineVertexConsumers,
                        crumblingOverlayVertexConsumers);
            }
        }
    }

    /** render(model, renderLayer, vertexConsumer, outlineVertexConsumers, crumblingOverlayVertexConsumers) */
    private <S> void method_73000(class_11661.class_11670<S> model, class_1921 renderLayer,
            class_4588 vertexConsumer, class_4618 outlineVertexConsumers,
            class_4597.class_4598 crumblingOverlayVertexConsumers) {
        field_61827.method_22903();
        field_61827.method_23760().method_66521(model.comp_4504());
        class_3879<? super S> model2 = model.model();
        model2.method_62069(model.comp_4506());
        // The submit's crumbling overlay and sprite go unused here, and
        // crumblingOverlayVertexConsumers is never written to; Minecraft draws the block-breaking
        // overlay over the model with those buffers when the submit has one.
        model2.method_62100(field_61827, vertexConsumer, model.lightCoords(), model.overlayCoords(),
                model.comp_4509());
        if (model.outlineColor() != 0) {
            model2.method_62100(field_61827, outlineVertexConsumers.method_73477(renderLayer), model.lightCoords(),
                    model.overlayCoords(), model.comp_4509());
        }
        field_61827.method_22909();
    }

    /** CrumblingOverlayCommand: the block-breaking overlay drawn over a model */
    public static final class class_11792 {
        private final int progress;
        private final class_4587.class_4665 cameraMatricesEntry;

        public class_11792(int progress, class_4587.class_4665 cameraMatricesEntry) {
            this.progress = progress;
            this.cameraMatricesEntry = cameraMatricesEntry;
        }

        /** cameraMatricesEntry */
        public class_4587.class_4665 comp_4657() {
            return cameraMatricesEntry;
        }

        int progress() {
            return progress;
        }
    }
}
