// Stand-in for Minecraft's Blocks (net.minecraft.class_2246), intermediary names; see README.
package net.minecraft;

public final class class_2246 {
    /** AIR */
    public static final class_2248 field_10124 = register("air", false);
    /** NOTE_BLOCK */
    public static final class_2248 field_10179 = register("note_block", true);

    static {
        // Other vanilla blocks the console may place.
        for (String id : "stone dirt grass_block cobblestone bedrock water lava glass chest oak_planks coal_ore iron_ore gold_ore diamond_ore emerald_ore redstone_ore lapis_ore".split(" ")) {
            // Only these blocks and air are registered here, not the full vanilla set.
            register(id, !id.equals("water") && !id.equals("lava"));
        }
    }

    private class_2246() {
    }

    static void bootstrap() {
    }

    private static class_2248 register(String path, boolean solid) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(path), new class_2248(solid));
    }
}
