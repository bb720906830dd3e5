// Stand-in for Minecraft's World (net.minecraft.class_1937), intermediary names; see README.
// Blocks the console places are kept in a map; every other position is air.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public abstract class class_1937 {
    private final class_5321<class_1937> registryKey;
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    long time;

    protected class_1937(class_5321<class_1937> registryKey) {
        this.registryKey = registryKey;
    }

    /** getRegistryKey: the dimension */
    public class_5321<class_1937> method_27983() {
        return registryKey;
    }

    /** getBlockState */
    public class_2680 method_8320(class_2338 pos) {
        return blocks.getOrDefault(pos, class_2246.field_10124.method_9564());
    }

    /** setBlockState */
    public boolean method_8501(class_2338 pos, class_2680 state) {
        if (state.method_26215()) blocks.remove(pos);
        else blocks.put(pos, state);
        // True even when the state is unchanged, unlike the game's World, which then returns
        // false.
        return true;
    }

    /** isPosLoaded: the stand-in world is loaded within 16 chunks of the origin row the player stands in */
    public boolean method_22340(class_2338 pos) {
        // Only the height is checked here; the game asks whether the chunk holding the position is
        // loaded.
        return pos.method_10264() >= -64 && pos.method_10264() < 320;
    }

    /** raycast: steps through the blocks on the segment and stops at the first solid one */
    public class_3965 method_17742(class_3959 context) {
        class_243 start = context.start, end = context.end;
        double len = start.method_1022(end);
        int steps = Math.max(1, (int) Math.ceil(len * 16));
        for (int i = 0; i <= steps; i++) {
            class_243 p = start.method_1019(end.method_1020(start).method_1021((double) i / steps));
            class_2338 pos = class_2338.method_49637(p.field_1352, p.field_1351, p.field_1350);
            if (method_8320(pos).method_51367()) return new class_3965(p, pos, false);
        }
        return new class_3965(end, class_2338.method_49637(end.field_1352, end.field_1351, end.field_1350), true);
    }

    /** getTime */
    public long method_75260() {
        return time;
    }

    static class_5321<class_1937> dimension(String id) {
        return class_5321.of("dimension", class_2960.method_60654(id));
    }
}
