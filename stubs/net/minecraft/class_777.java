// Stand-in for Minecraft's BakedQuad (net.minecraft.class_777), intermediary names; see README.
// The mod only passes lists of quads along, so the stand-in keeps its four corners and UVs package-private.
package net.minecraft;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class class_777 {
    private final Vector3fc[] positions;
    private final long[] packedUvs;
    private final int tintIndex;

    class_777(Vector3fc[] positions, long[] packedUvs, int tintIndex) {
        this.positions = positions;
        this.packedUvs = packedUvs;
        this.tintIndex = tintIndex;
    }

    /** A flat 16x16 item face from (0,0,0.5) to (1,1,0.5), UVs 0..1. */
    static class_777 itemFace(int tintIndex) {
        Vector3fc[] corners = {
            new Vector3f(0.0f, 0.0f, 0.5f), new Vector3f(1.0f, 0.0f, 0.5f),
            new Vector3f(1.0f, 1.0f, 0.5f), new Vector3f(0.0f, 1.0f, 0.5f)
        };
        long[] uvs = {pack(0.0f, 1.0f), pack(1.0f, 1.0f), pack(1.0f, 0.0f), pack(0.0f, 0.0f)};
        return new class_777(corners, uvs, tintIndex);
    }

    private static long pack(float u, float v) {
        return (long) Float.floatToIntBits(u) << 32 | Float.floatToIntBits(v) & 0xFFFFFFFFL;
    }

    Vector3fc position(int index) {
        return positions[index];
    }

    long texcoords(int index) {
        return packedUvs[index];
    }

    boolean hasTint() {
        return tintIndex != -1;
    }

    int tintIndex() {
        return tintIndex;
    }
}
