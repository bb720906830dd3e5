// Stand-in for Minecraft's ChestBlockModel (net.minecraft.class_9944), intermediary names; see README.
// The state is the lid openness, 0 (shut) to 1 (open).
package net.minecraft;

import java.util.List;
import java.util.Map;

public class class_9944 extends class_3879<Float> {
    private final class_630 lid;
    private final class_630 lock;

    public class_9944(class_630 root) {
        super(root, class_12249::method_75982);
        this.lid = root.method_32086("lid");
        this.lock = root.method_32086("lock");
    }

    /** The single chest's parts (bottom, lid, lock) as the game's model data builds them. */
    static class_630 createRoot() {
        class_630 bottom = new class_630(List.of(new class_630.class_628(0, 19, 1.0f, 0.0f, 1.0f, 14.0f, 10.0f, 14.0f,
                0.0f, 0.0f, 0.0f, false, 64.0f, 64.0f)), Map.of());
        class_630 lid = new class_630(List.of(new class_630.class_628(0, 0, 1.0f, 0.0f, 0.0f, 14.0f, 5.0f, 14.0f,
                0.0f, 0.0f, 0.0f, false, 64.0f, 64.0f)), Map.of());
        lid.setOrigin(0.0f, 9.0f, 1.0f);
        class_630 lock = new class_630(List.of(new class_630.class_628(0, 0, 7.0f, -2.0f, 14.0f, 2.0f, 4.0f, 1.0f,
                0.0f, 0.0f, 0.0f, false, 64.0f, 64.0f)), Map.of());
        lock.setOrigin(0.0f, 9.0f, 1.0f);
        return new class_630(List.of(), Map.of("bottom", bottom, "lid", lid, "lock", lock));
    }

    @Override
    public void method_62069(Float openness) {
        super.method_62069(openness);
        this.lid.field_3654 = -(openness * 1.5707964f);
        this.lock.field_3654 = this.lid.field_3654;
    }
}
