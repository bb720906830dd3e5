// Stand-in for Minecraft's Enchantment (net.minecraft.class_1887), intermediary names; see README.
package net.minecraft;

public final class class_1887 {
    class_1887() {
    }
}
