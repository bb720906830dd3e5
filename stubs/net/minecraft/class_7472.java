// Stand-in for Minecraft's CommandExecutionC2SPacket (net.minecraft.class_7472), intermediary names; see README.
package net.minecraft;

public record class_7472(String comp_808) implements class_2596<Object> {
}
