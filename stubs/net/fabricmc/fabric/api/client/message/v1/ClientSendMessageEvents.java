// Stand-in for Fabric API's ClientSendMessageEvents (net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
// the ALLOW events); see README.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

@Environment(EnvType.CLIENT)
public final class ClientSendMessageEvents {
    private ClientSendMessageEvents() {
    }

    /** Before a chat message is sent; the first listener returning false cancels it and stops the rest. */
    public static final Event<AllowChat> ALLOW_CHAT = EventFactory.createArrayBacked(AllowChat.class, listeners -> message -> {
        for (AllowChat listener : listeners) {
            if (!listener.allowSendChatMessage(message)) {
                return false;
            }
        }
        return true;
    });

    /** Before a command (without the leading slash) is sent; the first listener returning false cancels it. */
    public static final Event<AllowCommand> ALLOW_COMMAND = EventFactory.createArrayBacked(AllowCommand.class, listeners -> command -> {
        for (AllowCommand listener : listeners) {
            if (!listener.allowSendCommandMessage(command)) {
                return false;
            }
        }
        return true;
    });

    @FunctionalInterface
    public interface AllowChat {
        boolean allowSendChatMessage(String message);
    }

    @FunctionalInterface
    public interface AllowCommand {
        boolean allowSendCommandMessage(String command);
    }
}
