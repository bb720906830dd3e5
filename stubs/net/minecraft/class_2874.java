// Stand-in for Minecraft's DimensionType (net.minecraft.class_2874), intermediary names; see README.
package net.minecraft;

/**
 * The game's DimensionType holds many more components than these two ints.
 */
public record class_2874(int comp_651, int comp_652) {
    static final class_2874 OVERWORLD = new class_2874(-64, 384);
    static final class_2874 NETHER = new class_2874(0, 256);
}
