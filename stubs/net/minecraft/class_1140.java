// Stand-in for Minecraft's SoundSystem (net.minecraft.class_1140), intermediary names; see README.
package net.minecraft;

public class class_1140 {
    /** PlayResult */
    public enum class_11518 {
        /** STARTED */
        field_60954
    }
}
