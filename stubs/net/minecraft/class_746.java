// Stand-in for Minecraft's ClientPlayerEntity (net.minecraft.class_746), intermediary names; see README.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    /** networkHandler */
    public final class_634 field_3944;
    private final class_310 client;

    public class_746(class_310 client, class_638 world, class_634 networkHandler, GameProfile profile) {
        super(world, profile);
        this.client = client;
        this.field_3944 = networkHandler;
    }

    /** dropSelectedItem: one item (or the whole stack) of the selected hotbar slot goes to the server */
    public boolean method_7290(boolean entireStack) {
        class_1661 inventory = method_31548();
        class_1799 held = inventory.method_7391();
        class_1799 dropped = inventory.method_5434(inventory.method_67532(), entireStack ? held.method_7947() : 1);
        standin.Out.println("[server] drop held item" + (entireStack ? " stack" : ""));
        return !dropped.method_7960();
    }

    /** The stand-in player walks on while it sprints: it sprints while the sprint key is held, and stops when let go. */
    void tickSprinting(boolean sprintKeyHeld) {
        if (sprintKeyHeld != method_5624()) method_5728(sprintKeyHeld);
    }

    /** setSprinting: the server hears of each change, as the game's sprint packets tell it */
    @Override
    public void method_5728(boolean sprinting) {
        if (sprinting != method_5624()) standin.Out.println("[server] player command: " + (sprinting ? "START_SPRINTING" : "STOP_SPRINTING"));
        super.method_5728(sprinting);
    }

    /** sendMessage: to the action bar when overlay, else to chat */
    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        if (overlay) client.field_1705.method_1758(message, false);
        else client.field_1705.method_1743().method_1812(message);
    }
}
