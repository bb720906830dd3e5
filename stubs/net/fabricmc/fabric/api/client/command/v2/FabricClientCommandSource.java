// Stand-in for Fabric API's FabricClientCommandSource (net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
// the CommandSource supertype left out); see README.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_746;

public interface FabricClientCommandSource {
    /** Shows a feedback line in the chat. */
    void sendFeedback(class_2561 message);

    /** Shows an error line (red) in the chat. */
    void sendError(class_2561 message);

    class_310 getClient();

    class_746 getPlayer();

    class_638 getWorld();

    default Object getMeta(String key) {
        return null;
    }
}
