// Stand-in for Minecraft's MouseInput (net.minecraft.class_11910), intermediary names; see README.
package net.minecraft;

public record class_11910(int comp_4801, int comp_4802) {
}
