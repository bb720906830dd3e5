// Stand-in for Minecraft's PlayerListEntry (net.minecraft.class_640), intermediary names; see README.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;

    public class_640(GameProfile profile) {
        this.profile = profile;
    }

    /** getProfile */
    public GameProfile method_2966() {
        return profile;
    }

    /** getSkinTextures */
    public class_8685 method_52810() {
        // Always the UUID's default skin, where the game loads the profile's own skin.
        return class_1068.method_4648(profile.id());
    }
}
