// Stand-in for Minecraft's DynamicRegistryManager (net.minecraft.class_5455), intermediary names; see README.
package net.minecraft;

public interface class_5455 extends class_7225.class_7874 {
}
