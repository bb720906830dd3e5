// Stand-in for Minecraft's PacketDecoder (net.minecraft.class_9141), intermediary names; see README.
package net.minecraft;

@FunctionalInterface
public interface class_9141<I, T> {
    T decode(I buf);
}
