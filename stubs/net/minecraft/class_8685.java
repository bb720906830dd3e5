// Stand-in for Minecraft's SkinTextures (net.minecraft.class_8685), intermediary names; see README.
// Only the body texture (comp_1626), the one the mod and the player renderer read.
package net.minecraft;

public record class_8685(class_12079.class_12081 comp_1626) {
}
