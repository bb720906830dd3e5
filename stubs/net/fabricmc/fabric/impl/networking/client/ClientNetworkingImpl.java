// Stand-in for Fabric API's ClientNetworkingImpl (net.fabricmc.fabric.impl.networking.client.ClientNetworkingImpl):
// payloads sent to the server are encoded and printed; the host's receive(channel, bytes) decodes a server payload
// and runs its receiver on the client thread; see README.
package net.fabricmc.fabric.impl.networking.client;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import standin.Out;

public final class ClientNetworkingImpl {
    private static final Map<class_2960, ClientPlayNetworking.PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static final PacketSender SENDER = ClientNetworkingImpl::send;

    private ClientNetworkingImpl() {
    }

    public static synchronized <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type,
            ClientPlayNetworking.PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistryImpl.PLAY_S2C.get(type.comp_2242()) == null) {
            throw new IllegalArgumentException(String.format("Cannot register handler as no payload type has been registered with name \"%s\" for %s",
                    type.comp_2242(), PayloadTypeRegistryImpl.PLAY_S2C));
        }
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    public static boolean canSend(class_2960 channel) {
        // True whenever in game with the channel registered locally for C2S; Fabric API also
        // requires the server to have declared that it accepts the channel.
        return class_310.method_1551().method_1562() != null && PayloadTypeRegistryImpl.PLAY_C2S.get(channel) != null;
    }

    public static PacketSender getSender() {
        if (class_310.method_1551().method_1562() == null) {
            throw new IllegalStateException("Cannot get packet sender when not in game!");
        }
        return SENDER;
    }

    /** Encodes the payload with its C2S codec and prints "[server] payload <channel> <n> bytes". */
    @SuppressWarnings("unchecked")
    public static void send(class_8710 payload) {
        if (class_310.method_1551().method_1562() == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        class_2960 channel = payload.method_56479().comp_2242();
        class_8710.class_9155<class_9129, ? extends class_8710> type = PayloadTypeRegistryImpl.PLAY_C2S.get(channel);
        if (type == null) {
            throw new IllegalArgumentException("Payload type " + channel + " is not registered for " + PayloadTypeRegistryImpl.PLAY_C2S);
        }
        class_9129 buf = new class_9129();
        ((class_9139<class_9129, class_8710>) type.comp_2244()).encode(buf, payload);
        Out.println("[server] payload " + channel + " " + buf.readableBytes() + " bytes");
    }

    /**
     * Host: a custom payload from the server on this channel. Decodes it with its S2C codec and queues its receiver
     * on the client thread. False when no payload type or receiver is registered for the channel (it is dropped).
     */
    @SuppressWarnings("unchecked")
    public static boolean receive(class_2960 channel, byte[] data) {
        class_8710.class_9155<class_9129, ? extends class_8710> type = PayloadTypeRegistryImpl.PLAY_S2C.get(channel);
        ClientPlayNetworking.PlayPayloadHandler<class_8710> handler;
        synchronized (ClientNetworkingImpl.class) {
            handler = (ClientPlayNetworking.PlayPayloadHandler<class_8710>) RECEIVERS.get(channel);
        }
        if (type == null || handler == null) {
            return false;
        }
        class_9129 buf = new class_9129(data);
        class_8710 payload = type.comp_2244().decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalArgumentException("Payload " + channel + " was larger than I expected, found " + buf.readableBytes() + " bytes extra");
        }
        class_310 client = class_310.method_1551();
        ClientPlayNetworking.Context context = new ClientPlayNetworking.Context() {
            @Override
            public class_310 client() {
                return client;
            }

            @Override
            public class_746 player() {
                return client.field_1724;
            }

            @Override
            public PacketSender responseSender() {
                return SENDER;
            }
        };
        client.execute(() -> handler.receive(payload, context));
        return true;
    }
}
