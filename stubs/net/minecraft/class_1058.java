// Stand-in for Minecraft's Sprite (net.minecraft.class_1058), intermediary names; see README.
// Only a parameter type of the model submit here: the stand-in renderers pass no sprite.
package net.minecraft;

public class class_1058 {
    private class_1058() {
    }
}
