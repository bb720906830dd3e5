// Stand-in for Fabric API's PacketSender (net.fabricmc.fabric.api.networking.v1.PacketSender; sending a payload only); see README.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_8710;

public interface PacketSender {
    /** Sends a payload to the other side. */
    void sendPacket(class_8710 payload);
}
