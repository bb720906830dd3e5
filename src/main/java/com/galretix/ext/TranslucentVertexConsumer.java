/*
 * Lowers only the alpha of every colour that reaches the wrapped consumer, scaling it by one
 * factor fixed at construction, and keeps RGB as it was.
 */
package com.galretix.ext;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4588;

/**
 * Draws through the wrapped consumer with the vertex alpha multiplied by a fixed factor, so a
 * faded player's model is drawn see-through.
 */
@Environment(EnvType.CLIENT)
public final class TranslucentVertexConsumer extends RecoloringVertexConsumer {
    private final float alpha;

    public TranslucentVertexConsumer(class_4588 inner, float alpha) {
        super(inner);
        // The factor is clamped: 1.5 acts as 1, leaving alpha as given, and -0.2 acts as 0, making
        // alpha always 0.
        this.alpha = Math.max(0.0f, Math.min(1.0f, alpha));
    }

    /** Scales an 0-255 alpha, rounding to the nearest step: 255 at 0.35 gives 89. */
    private int scaleAlpha(int a) {
        return Math.max(0, Math.min(255, Math.round((a & 0xFF) * alpha)));
    }

    @Override
    protected int recolor(int argb) {
        // Only the top byte changes. For example, 0xFF112233 at 0.5 scales 255 to round(127.5) =
        // 128, giving 0x80112233.
        return scaleAlpha(argb >>> 24) << 24 | argb & 0xFFFFFF;
    }
}
