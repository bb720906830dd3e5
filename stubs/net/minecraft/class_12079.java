// Stand-in for Minecraft's AssetInfo (net.minecraft.class_12079) with its texture asset (class_12081),
// intermediary names; see README. Only the texture path the mod reads (comp_3627).
package net.minecraft;

public interface class_12079 {
    /** TextureAsset: a texture by its path */
    record class_12081(class_2960 comp_3627) {
    }
}
