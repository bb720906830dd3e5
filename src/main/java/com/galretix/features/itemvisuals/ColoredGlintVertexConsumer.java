/*
 * Splits a fixed ARGB tint into four channels once, at construction, then multiplies every
 * incoming colour by it channel by channel before passing it to the wrapped consumer.
 */
package com.galretix.features.itemvisuals;

import com.galretix.ext.RecoloringVertexConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4588;

/**
 * Draws through the wrapped consumer with the vertex colour multiplied, channel by channel, by a
 * fixed ARGB tint. Each channel becomes value * tint / 255, so a tint of -1 (0xFFFFFFFF) leaves
 * every colour exactly as it was.
 */
@Environment(EnvType.CLIENT)
public final class ColoredGlintVertexConsumer extends RecoloringVertexConsumer {
    private final int tintA;
    private final int tintR;
    private final int tintG;
    private final int tintB;

    public ColoredGlintVertexConsumer(class_4588 inner, int argb) {
        super(inner);
        // >>> keeps the tint's alpha in 0-255 even when the top bit of argb is set.
        this.tintA = argb >>> 24;
        this.tintR = argb >> 16 & 0xFF;
        this.tintG = argb >> 8 & 0xFF;
        this.tintB = argb & 0xFF;
    }

    private static int multiply(int value, int tint) {
        // Integer division truncates. For example, value 200 with tint 128 gives 25600 / 255 =
        // 100, not 100.39. With both factors in 0-255, the result stays in 0-255.
        return (value & 0xFF) * tint / 255;
    }

    @Override
    protected int recolor(int argb) {
        // Each shifted value is masked inside multiply, so bits above the channel are dropped. For
        // example, 0x80FF0000 tinted by 0xFF808080 gives alpha 128, red 128, green 0 and blue 0,
        // which is 0x80800000.
        return multiply(argb >>> 24, tintA) << 24 | multiply(argb >> 16, tintR) << 16
                | multiply(argb >> 8, tintG) << 8 | multiply(argb, tintB);
    }
}
