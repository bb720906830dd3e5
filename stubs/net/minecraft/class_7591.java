// Stand-in for Minecraft's MessageIndicator (net.minecraft.class_7591), intermediary names; see README.
package net.minecraft;

public record class_7591(int comp_898, String comp_900) {
    /** system() */
    public static class_7591 method_44751() {
        return new class_7591(0xFFFFFF, "System");
    }
}
