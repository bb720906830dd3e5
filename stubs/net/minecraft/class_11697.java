// Stand-in for Minecraft's AtlasManager (net.minecraft.class_11697), intermediary names; see README.
// The stand-in has no texture atlases: whole textures are sampled 0..1, so it only names the atlas used.
package net.minecraft;

public class class_11697 {
    public class_11697() {
    }

    class_2960 blockAtlas() {
        return class_918.BLOCK_ATLAS;
    }
}
