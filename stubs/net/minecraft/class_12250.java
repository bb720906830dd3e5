// Stand-in for Minecraft's TextureTransform (net.minecraft.class_12250), intermediary names; see README.
package net.minecraft;

import java.util.function.Supplier;

import org.joml.Matrix4f;

public class class_12250 {
    static final class_12250 DEFAULT = new class_12250("default_texturing", Matrix4f::new);
    /** The entity glint texturing: the glint texture scrolls with time, scaled by 0.5. */
    public static final class_12250 field_64070 = new class_12250("entity_glint_texturing", () -> method_76031(0.5f));

    private final String name;
    private final Supplier<Matrix4f> transformSupplier;

    public class_12250(String name, Supplier<Matrix4f> transformSupplier) {
        this.name = name;
        this.transformSupplier = transformSupplier;
    }

    /** getTransformSupplier: the texture matrix now */
    public Matrix4f method_76030() {
        return transformSupplier.get();
    }

    /** getGlintTransformation(scale) */
    private static Matrix4f method_76031(float scale) {
        // Time here is the wall clock times 8; Minecraft also multiplies its measuring clock by
        // the glint speed option.
        long time = System.currentTimeMillis() * 8L;
        float u = (float) (time % 110000L) / 110000.0f;
        float v = (float) (time % 30000L) / 30000.0f;
        return new Matrix4f().translation(-u, v, 0.0f).rotateZ((float) Math.toRadians(10.0)).scale(scale);
    }

    @Override
    public String toString() {
        return name;
    }
}
