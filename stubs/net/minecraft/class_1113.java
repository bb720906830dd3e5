// Stand-in for Minecraft's SoundInstance (net.minecraft.class_1113), intermediary names; see README.
package net.minecraft;

public interface class_1113 {
    /** getId */
    class_2960 method_4775();
}
