// Stand-in for Fabric API's PayloadTypeRegistryImpl (net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl); see README.
package net.fabricmc.fabric.impl.networking;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistryImpl<B extends class_2540> implements PayloadTypeRegistry<B> {
    public static final PayloadTypeRegistryImpl<class_9129> PLAY_C2S = new PayloadTypeRegistryImpl<>("SERVERBOUND PLAY");
    public static final PayloadTypeRegistryImpl<class_9129> PLAY_S2C = new PayloadTypeRegistryImpl<>("CLIENTBOUND PLAY");

    private final Map<class_2960, class_8710.class_9155<B, ? extends class_8710>> packetTypes = new LinkedHashMap<>();
    private final String name;

    private PayloadTypeRegistryImpl(String name) {
        this.name = name;
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T extends class_8710> class_8710.class_9155<? super B, T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (packetTypes.containsKey(id.comp_2242())) {
            throw new IllegalArgumentException(String.format("Packet type %s is already registered in %s!", id.comp_2242(), name));
        }
        class_8710.class_9155<B, T> type = new class_8710.class_9155<>(id, (class_9139<B, T>) codec);
        packetTypes.put(id.comp_2242(), type);
        return type;
    }

    /** The registered type for this channel, or null. */
    public synchronized class_8710.class_9155<B, ? extends class_8710> get(class_2960 id) {
        return packetTypes.get(id);
    }

    @Override
    public String toString() {
        return name;
    }
}
