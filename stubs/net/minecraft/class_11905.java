// Stand-in for Minecraft's CharInput (net.minecraft.class_11905), intermediary names; see README.
package net.minecraft;

public record class_11905(int comp_4793, int comp_4794) {
}
