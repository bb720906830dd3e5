// Stand-in for Minecraft's PacketEncoder (net.minecraft.class_9142), intermediary names; see README.
package net.minecraft;

@FunctionalInterface
public interface class_9142<O, T> {
    void encode(O buf, T value);
}
