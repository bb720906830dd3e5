// Stand-in for Minecraft's KeyInput (net.minecraft.class_11908), intermediary names; see README.
package net.minecraft;

public record class_11908(int comp_4795, int comp_4796, int comp_4797) {
    /** getKeycode */
    public int method_74228() {
        return comp_4795;
    }
}
