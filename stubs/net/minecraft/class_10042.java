// Stand-in for Minecraft's LivingEntityRenderState (net.minecraft.class_10042), intermediary names; see README.
package net.minecraft;

public class class_10042 extends class_10017 {
    float baseScale = 1.0f;
    float bodyYaw;
}
