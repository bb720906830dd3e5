/*
 * Wraps another vertex consumer and forwards every call to it, changing only the colour arguments,
 * which go through the subclass's recolor hook. Colour can arrive three ways: as four channel ints
 * (method_1336), as one packed ARGB int (method_39415), or inside the full-vertex call
 * (method_23919). All three reach recolor in packed ARGB form, so a subclass handles just one
 * format. Every chained method returns this wrapper rather than the inner consumer's result, which
 * keeps later calls in a chain on the wrapper.
 */
package com.galretix.ext;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4588;

/**
 * Forwards every vertex call to the wrapped consumer, passing each vertex colour through
 * {@link #recolor(int)}. Position, texture, overlay, light and normal pass through unchanged.
 */
@Environment(EnvType.CLIENT)
public abstract class RecoloringVertexConsumer implements class_4588 {
    /**
     * The consumer every call is forwarded to. It is set once and never replaced.
     */
    private final class_4588 inner;

    protected RecoloringVertexConsumer(class_4588 inner) {
        this.inner = inner;
    }

    /** The colour, as packed ARGB, the wrapped consumer receives for this one. */
    protected abstract int recolor(int argb);

    @Override
    public class_4588 method_22912(float x, float y, float z) {
        inner.method_22912(x, y, z);
        // Returning this instead of inner's result matters: otherwise a chained colour call after
        // it would reach the inner consumer directly and skip recolor.
        return this;
    }

    @Override
    public class_4588 method_1336(int red, int green, int blue, int alpha) {
        // Each channel is masked to 0-255 and packed as A, R, G, B. For example, red 255, green
        // 128, blue 0 and alpha 64 pack to 0x40FF8000.
        int argb = recolor((alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | blue & 0xFF);
        // This unpacks the recoloured value back into the r, g, b, a argument order. Alpha uses
        // >>> so the top byte comes out as 0-255 even when the packed int is negative.
        inner.method_1336(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24);
        return this;
    }

    @Override
    public class_4588 method_39415(int argb) {
        inner.method_39415(recolor(argb));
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
        // The full-vertex call already carries colour packed, so only that argument is recoloured
        // and all the others are passed through as given.
        inner.method_23919(x, y, z, recolor(color), u, v, overlay, light, normalX, normalY, normalZ);
    }
}
