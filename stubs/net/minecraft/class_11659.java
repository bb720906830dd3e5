// Stand-in for Minecraft's OrderedRenderCommandQueue / SubmitNodeCollector (net.minecraft.class_11659) with
// Custom (class_11660), intermediary names; see README.
package net.minecraft;

public interface class_11659 extends class_11785 {
    /** getBatchingQueue(order) */
    class_11785 method_73529(int order);

    /** Custom: geometry drawn by the submitter into the layer's buffer when the queue renders */
    @FunctionalInterface
    interface class_11660 {
        void render(class_4587.class_4665 matricesEntry, class_4588 vertexConsumer);
    }
}
