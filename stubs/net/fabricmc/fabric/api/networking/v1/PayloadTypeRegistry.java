// Stand-in for Fabric API's PayloadTypeRegistry (net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry; the play
// channels); see README.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public interface PayloadTypeRegistry<B extends class_2540> {
    /** Registers a payload type with its codec; must be done before registering a receiver for it. */
    <T extends class_8710> class_8710.class_9155<? super B, T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec);

    /** The client-to-server play channel. */
    static PayloadTypeRegistry<class_9129> playC2S() {
        return PayloadTypeRegistryImpl.PLAY_C2S;
    }

    /** The server-to-client play channel. */
    static PayloadTypeRegistry<class_9129> playS2C() {
        return PayloadTypeRegistryImpl.PLAY_S2C;
    }
}
