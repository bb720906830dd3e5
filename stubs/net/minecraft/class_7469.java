// Stand-in for Minecraft's MessageSignatureData (net.minecraft.class_7469), intermediary names; see README.
package net.minecraft;

public record class_7469(byte[] comp_925) {
}
