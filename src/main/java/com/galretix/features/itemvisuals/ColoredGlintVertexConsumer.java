package com.galretix.features.itemvisuals;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4588;

/**
 * Forwards every vertex call to the wrapped consumer with the vertex colour multiplied, channel by
 * channel, by a fixed ARGB tint. Each channel becomes value * tint / 255, so a tint of -1
 * (0xFFFFFFFF) leaves every colour exactly as it was.
 */
@Environment(EnvType.CLIENT)
public final class ColoredGlintVertexConsumer implements class_4588 {
    private final class_4588 inner;
    private final int tintA;
    private final int tintR;
    private final int tintG;
    private final int tintB;

    public ColoredGlintVertexConsumer(class_4588 inner, int argb) {
        this.inner = inner;
        this.tintA = argb >>> 24;
        this.tintR = argb >> 16 & 0xFF;
        this.tintG = argb >> 8 & 0xFF;
        this.tintB = argb & 0xFF;
    }

    private static int multiply(int value, int tint) {
        return (value & 0xFF) * tint / 255;
    }

    private int tintArgb(int argb) {
        return multiply(argb >>> 24, tintA) << 24 | multiply(argb >> 16, tintR) << 16
                | multiply(argb >> 8, tintG) << 8 | multiply(argb, tintB);
    }

    @Override
    public class_4588 method_22912(float x, float y, float z) {
        inner.method_22912(x, y, z);
        return this;
    }

    @Override
    public class_4588 method_1336(int red, int green, int blue, int alpha) {
        inner.method_1336(multiply(red, tintR), multiply(green, tintG), multiply(blue, tintB), multiply(alpha, tintA));
        return this;
    }

    @Override
    public class_4588 method_39415(int argb) {
        inner.method_39415(tintArgb(argb));
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        inner.method_22913(u, v);
        return this;
    }

    @Override
    public class_4588 method_60796(int u, int v) {
        inner.method_60796(u, v);
        return this;
    }

    @Override
    public class_4588 method_22921(int u, int v) {
        inner.method_22921(u, v);
        return this;
    }

    @Override
    public class_4588 method_22914(float x, float y, float z) {
        inner.method_22914(x, y, z);
        return this;
    }

    @Override
    public class_4588 method_75298(float width) {
        inner.method_75298(width);
        return this;
    }

    @Override
    public void method_23919(float x, float y, float z, int color, float u, float v, int overlay, int light,
            float normalX, float normalY, float normalZ) {
        inner.method_23919(x, y, z, tintArgb(color), u, v, overlay, light, normalX, normalY, normalZ);
    }
}
