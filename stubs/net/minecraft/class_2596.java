// Stand-in for Minecraft's Packet (net.minecraft.class_2596), intermediary names; see README.
package net.minecraft;

public interface class_2596<T> {
}
