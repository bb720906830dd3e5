// Stand-in for Minecraft's HoverEvent (net.minecraft.class_2568), intermediary names; see README.
package net.minecraft;

public interface class_2568 {
    /** HoverEvent.ShowText */
    record class_10613(class_2561 comp_3510) implements class_2568 {
    }
}
