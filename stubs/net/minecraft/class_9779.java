// Stand-in for Minecraft's RenderTickCounter (net.minecraft.class_9779), intermediary names; see README.
package net.minecraft;

public interface class_9779 {
    /** getTickProgress */
    float method_60637(boolean ignoreFreeze);
}
