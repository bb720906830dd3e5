package com.galretix.ext;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4588;

/**
 * Forwards every vertex call to the wrapped consumer with the vertex alpha multiplied by a fixed
 * factor, so a faded player's model is drawn see-through. Position, texture, overlay, light and
 * normal pass through unchanged.
 */
@Environment(EnvType.CLIENT)
public final class TranslucentVertexConsumer implements class_4588 {
    private final class_4588 inner;
    private final float alpha;

    public TranslucentVertexConsumer(class_4588 inner, float alpha) {
        this.inner = inner;
        this.alpha = Math.max(0.0f, Math.min(1.0f, alpha));
    }

    /** Scales an 0-255 alpha, rounding to the nearest step: 255 at 0.35 gives 89. */
    private int scaleAlpha(int a) {
        return Math.max(0, Math.min(255, Math.round((a & 0xFF) * alpha)));
    }

    private int scaleArgb(int argb) {
        return scaleAlpha(argb >>> 24) << 24 | argb & 0xFFFFFF;
    }

    @Override
    public class_4588 method_22912(float x, float y, float z) {
        inner.method_22912(x, y, z);
        return this;
    }

    @Override
    public class_4588 method_1336(int red, int green, int blue, int alpha) {
        inner.method_1336(red, green, blue, scaleAlpha(alpha));
        return this;
    }

    @Override
    public class_4588 method_39415(int argb) {
        inner.method_39415(scaleArgb(argb));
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
        inner.method_23919(x, y, z, scaleArgb(color), u, v, overlay, light, normalX, normalY, normalZ);
    }
}
