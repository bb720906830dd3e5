// Stand-in for Fabric API's ClientPlayNetworking (net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
// global receivers, canSend, send, getSender); see README.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.impl.networking.client.ClientNetworkingImpl;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;

@Environment(EnvType.CLIENT)
public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    /** Registers a handler for a payload type (registered for S2C first); false if one is already registered. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return ClientNetworkingImpl.registerGlobalReceiver(type, handler);
    }

    /** Whether the connected server can receive this payload type; false when not in game. */
    public static boolean canSend(class_8710.class_9154<?> type) {
        return ClientNetworkingImpl.canSend(type.comp_2242());
    }

    /** Sends a payload to the connected server. */
    public static void send(class_8710 payload) {
        Objects.requireNonNull(payload, "Payload cannot be null");
        Objects.requireNonNull(payload.method_56479(), "CustomPayload#getId() cannot return null for payload class: " + payload.getClass());
        ClientNetworkingImpl.send(payload);
    }

    /** The packet sender for the connected server. */
    public static PacketSender getSender() {
        return ClientNetworkingImpl.getSender();
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        /** Called on the client thread. */
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();

        class_746 player();

        PacketSender responseSender();
    }
}
