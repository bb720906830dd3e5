// Stand-in for Minecraft's Registries (net.minecraft.class_7923), intermediary names; see README.
package net.minecraft;

public final class class_7923 {
    /** SOUND_EVENT */
    public static final class_2378<class_3414> field_41172 = new class_2370<>(null);
    /** BLOCK (defaulted to minecraft:air) */
    public static final class_2378<class_2248> field_41175 = new class_2370<>(class_2960.method_60656("air"));
    /** ITEM (defaulted to minecraft:air) */
    public static final class_2378<class_1792> field_41178 = new class_2370<>(class_2960.method_60656("air"));

    private class_7923() {
    }

    static {
        // The vanilla content registers itself, as the game does at bootstrap.
        class_2246.bootstrap();
        class_1802.bootstrap();
        class_3417.bootstrap();
    }
}
