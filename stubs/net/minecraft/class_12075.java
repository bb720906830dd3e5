// Stand-in for Minecraft's CameraRenderState (net.minecraft.class_12075), intermediary names; see README.
// Only a parameter of the entity render call here; the stand-in renderers read nothing from it.
package net.minecraft;

public class class_12075 {
    public class_12075() {
    }
}
