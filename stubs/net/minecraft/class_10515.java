// Stand-in for Minecraft's SpecialModelRenderer (net.minecraft.class_10515), intermediary names; see README.
package net.minecraft;

public interface class_10515<T> {
    /** render(data, displayContext, matrices, queue, light, overlay, glint, outlineColor) */
    void method_65694(T data, class_811 displayContext, class_4587 matrices, class_11659 queue, int light, int overlay,
            boolean glint, int outlineColor);

    /** getData(stack): what the renderer needs from the stack */
    T method_65695(class_1799 stack);
}
