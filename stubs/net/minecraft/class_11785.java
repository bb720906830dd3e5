// Stand-in for Minecraft's RenderCommandQueue (net.minecraft.class_11785), intermediary names; see README.
// The submits the mod and the stand-in renderers use.
package net.minecraft;

import java.util.List;

import org.joml.Quaternionf;

public interface class_11785 {
    /** submitItem(matrices, displayContext, light, overlay, outlineColors, tintLayers, quads, renderLayer, glintType) */
    void method_73480(class_4587 matrices, class_811 displayContext, int light, int overlay, int outlineColors,
            int[] tintLayers, List<class_777> quads, class_1921 renderLayer, class_10444.class_10445 glintType);

    /** submitCustom(matrices, renderLayer, customRenderer) */
    void method_73483(class_4587 matrices, class_1921 renderLayer, class_11659.class_11660 customRenderer);

    /** submitFire(matrices, renderState, rotation) */
    void method_73488(class_4587 matrices, class_10017 renderState, Quaternionf rotation);

    /** submitModel(model, state, matrices, renderLayer, light, overlay, tintedColor, sprite, outlineColor, crumblingOverlay) */
    <S> void method_73490(class_3879<? super S> model, S state, class_4587 matrices, class_1921 renderLayer, int light,
            int overlay, int tintedColor, class_1058 sprite, int outlineColor, class_11683.class_11792 crumblingOverlay);

    /** submitModel(model, state, matrices, renderLayer, light, overlay, outlineColor, crumblingOverlay): untinted */
    default <S> void method_73489(class_3879<? super S> model, S state, class_4587 matrices, class_1921 renderLayer,
            int light, int overlay, int outlineColor, class_11683.class_11792 crumblingOverlay) {
        this.method_73490(model, state, matrices, renderLayer, light, overlay, -1, null, outlineColor, crumblingOverlay);
    }
}
