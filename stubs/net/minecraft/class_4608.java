// Stand-in for Minecraft's OverlayTexture (net.minecraft.class_4608), intermediary names; see README.
package net.minecraft;

public class class_4608 {
    /** DEFAULT_UV: no hurt tint, no white flash (u 0, v 10) */
    public static final int field_21444 = method_23625(0, 10);

    /** packUv(u, v) */
    public static int method_23625(int u, int v) {
        return u | v << 16;
    }
}
