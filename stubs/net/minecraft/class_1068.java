// Stand-in for Minecraft's DefaultSkinHelper (net.minecraft.class_1068), intermediary names; see README.
// The built-in skins, picked from a player's UUID as the game does.
package net.minecraft;

import java.util.UUID;

public class class_1068 {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};
    private static final class_8685[] SKINS = new class_8685[NAMES.length * 2];

    static {
        for (int i = 0; i < NAMES.length; i++) {
            SKINS[i] = skin("slim", NAMES[i]);
            SKINS[NAMES.length + i] = skin("wide", NAMES[i]);
        }
    }

    private static class_8685 skin(String model, String name) {
        return new class_8685(new class_12079.class_12081(
                class_2960.method_60656("textures/entity/player/" + model + "/" + name + ".png")));
    }

    /** getTexture: the fallback skin (wide Steve) */
    public static class_2960 method_4649() {
        return SKINS[NAMES.length + 6].comp_1626().comp_3627();
    }

    /** getSkinTextures(uuid) */
    public static class_8685 method_4648(UUID uuid) {
        return SKINS[Math.floorMod(uuid.hashCode(), SKINS.length)];
    }
}
