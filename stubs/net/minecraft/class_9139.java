// Stand-in for Minecraft's PacketCodec (net.minecraft.class_9139), intermediary names; see README.
package net.minecraft;

public interface class_9139<B, V> extends class_9141<B, V>, class_9142<B, V> {
}
