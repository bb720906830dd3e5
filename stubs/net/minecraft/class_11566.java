// Stand-in for Minecraft's HeldItemContext (net.minecraft.class_11566), intermediary names; see README.
// What holds an item being resolved (living entities are one); the stand-in item models read nothing from it.
package net.minecraft;

public interface class_11566 {
}
