// Stand-in for Minecraft's PlayerEntity (net.minecraft.class_1657), intermediary names; see README.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    private final class_1661 inventory = new class_1661(this);
    private final GameProfile gameProfile;

    protected class_1657(class_1937 world, GameProfile profile) {
        super(world, profile.id());
        this.gameProfile = profile;
    }

    /** getInventory */
    public class_1661 method_31548() {
        return inventory;
    }

    /** getGameProfile */
    public GameProfile method_7334() {
        return gameProfile;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(gameProfile.name());
    }

    /** The hands and armour are the inventory's slots, as in the game. */
    @Override
    public class_1799 method_6118(class_1304 slot) {
        return switch (slot) {
            case field_6173 -> inventory.method_5438(inventory.method_67532());
            case field_6171 -> inventory.method_5438(40);
            case field_6166 -> inventory.method_5438(36);
            case field_6172 -> inventory.method_5438(37);
            case field_6174 -> inventory.method_5438(38);
            case field_6169 -> inventory.method_5438(39);
        };
    }

    /** sendMessage: nothing reaches a player on this side but the client's own */
    public void method_7353(class_2561 message, boolean overlay) {
    }
}
