// Stand-in for Minecraft's OutlineVertexConsumerProvider (net.minecraft.class_4618), intermediary names;
// see README. Entity outlines (the glowing effect) are drawn through it; the stand-in entities carry no
// outline colour, so it only hands out the outline layers' buffers and draws them.
package net.minecraft;

public class class_4618 implements class_4597 {
    private final class_4597.class_4598 plainDrawer = class_4597.method_22991(new class_9799(1536));

    @Override
    public class_4588 method_73477(class_1921 layer) {
        return plainDrawer.method_73477(layer);
    }

    /** draw */
    public void method_23285() {
        plainDrawer.method_22993();
    }
}
