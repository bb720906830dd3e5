// Stand-in for Minecraft's PlayerEntityRenderState / avatar render state (net.minecraft.class_10055),
// intermediary names; see README.
package net.minecraft;

public class class_10055 extends class_10042 {
    /** skinTextures */
    public class_8685 field_53520;
}
