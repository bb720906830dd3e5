// Stand-in for Minecraft's Model (net.minecraft.class_3879), intermediary names; see README.
package net.minecraft;

import java.util.List;
import java.util.function.Function;

public abstract class class_3879<S> {
    protected final class_630 root;
    protected final Function<class_2960, class_1921> layerFactory;
    private final List<class_630> parts;

    public class_3879(class_630 root, Function<class_2960, class_1921> layerFactory) {
        this.root = root;
        this.layerFactory = layerFactory;
        this.parts = root.traverse();
    }

    /** getLayer(texture) */
    public final class_1921 method_23500(class_2960 texture) {
        return layerFactory.apply(texture);
    }

    /** render(matrices, vertices, light, overlay, color) */
    public final void method_62100(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
        this.method_63512().method_22699(matrices, vertices, light, overlay, color);
    }

    /** getRootPart */
    public final class_630 method_63512() {
        return root;
    }

    /** setAngles(state) */
    public void method_62069(S state) {
        for (class_630 part : parts) {
            part.resetTransform();
        }
    }
}
