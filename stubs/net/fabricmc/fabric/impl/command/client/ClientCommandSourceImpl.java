// Stand-in for the FabricClientCommandSource side of the game's ClientCommandSource (class_637), which the real API adds
// with a mixin: chat feedback through the client's chat HUD; see README.
package net.fabricmc.fabric.impl.command.client;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;

final class ClientCommandSourceImpl implements FabricClientCommandSource {
    private final class_310 client;

    ClientCommandSourceImpl(class_310 client) {
        this.client = client;
    }

    @Override
    public void sendFeedback(class_2561 message) {
        // Only adds the message to chat; Fabric API's source also narrates it as a system message.
        client.field_1705.method_1743().method_1812(message);
    }

    @Override
    public void sendError(class_2561 message) {
        sendFeedback(class_2561.method_43470("").method_10852(message).method_27692(class_124.field_1061));
    }

    @Override
    public class_310 getClient() {
        return client;
    }

    @Override
    public class_746 getPlayer() {
        return client.field_1724;
    }

    @Override
    public class_638 getWorld() {
        return client.field_1687;
    }
}
