// Stand-in for Minecraft's ItemCommandRenderer (net.minecraft.class_11687), intermediary names; see README.
// Draws each item submit through the item renderer.
package net.minecraft;

public class class_11687 {
    /** matrices */
    private final class_4587 field_61844 = new class_4587();

    /** render(queue, vertexConsumers, outlineVertexConsumers) */
    public void method_73010(class_11788 queue, class_4597.class_4598 vertexConsumers,
            class_4618 outlineVertexConsumers) {
        for (class_11661.class_11668 itemCommand : queue.method_73522()) {
            field_61844.method_22903();
            field_61844.method_23760().method_66521(itemCommand.comp_4498());
            class_918.renderItem(itemCommand.displayContext(), field_61844, vertexConsumers,
                    itemCommand.lightCoords(), itemCommand.overlayCoords(), itemCommand.tintLayers(),
                    itemCommand.quads(), itemCommand.comp_4641(), itemCommand.comp_4642());
            if (itemCommand.outlineColor() != 0) {
                class_918.renderItem(itemCommand.displayContext(), field_61844, outlineVertexConsumers,
                        itemCommand.lightCoords(), itemCommand.overlayCoords(), itemCommand.tintLayers(),
                        itemCommand.quads(), itemCommand.comp_4641(), class_10444.class_10445.field_55341);
            }
            field_61844.method_22909();
        }
    }
}
