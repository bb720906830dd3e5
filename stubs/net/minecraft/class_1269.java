// Stand-in for Minecraft's ActionResult (net.minecraft.class_1269), intermediary names; see README.
package net.minecraft;

public interface class_1269 {
    /** PASS */
    class_1269 field_5811 = new class_1269() {
    };
}
