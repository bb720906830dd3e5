// Stand-in for Minecraft's PlayerEntityModel (net.minecraft.class_591), intermediary names; see README.
// Head, body, arms and legs with the game's sizes: 32/16 blocks tall from the top of the head to the feet.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_591 extends class_3879<class_10055> {
    private final boolean thinArms;

    public class_591(class_630 root, boolean thinArms) {
        super(root, class_12249::method_75994);
        this.thinArms = thinArms;
    }

    static class_630 createRoot(boolean slim) {
        // Only base parts; the game adds hat, jacket, sleeve and pants layers.
        Map<String, class_630> parts = new LinkedHashMap<>();
        parts.put("head", part(-4.0f, -8.0f, -4.0f, 8.0f, 8.0f, 8.0f, 0.0f, 0.0f));
        parts.put("body", part(-4.0f, 0.0f, -2.0f, 8.0f, 12.0f, 4.0f, 0.0f, 0.0f));
        float armWidth = slim ? 3.0f : 4.0f;
        // Slim arms pivot at height 2 here, not 2.5 as in the game.
        parts.put("right_arm", part(-armWidth + 1.0f, -2.0f, -2.0f, armWidth, 12.0f, 4.0f, -5.0f, 2.0f));
        parts.put("left_arm", part(-1.0f, -2.0f, -2.0f, armWidth, 12.0f, 4.0f, 5.0f, 2.0f));
        parts.put("right_leg", part(-2.0f, 0.0f, -2.0f, 4.0f, 12.0f, 4.0f, -1.9f, 12.0f));
        parts.put("left_leg", part(-2.0f, 0.0f, -2.0f, 4.0f, 12.0f, 4.0f, 1.9f, 12.0f));
        return new class_630(List.of(), parts);
    }

    private static class_630 part(float x, float y, float z, float sizeX, float sizeY, float sizeZ, float originX,
            float originY) {
        class_630 part = new class_630(List.of(new class_630.class_628(0, 0, x, y, z, sizeX, sizeY, sizeZ, 0.0f, 0.0f,
                0.0f, false, 64.0f, 64.0f)), Map.of());
        part.setOrigin(originX, originY, 0.0f);
        return part;
    }
}
