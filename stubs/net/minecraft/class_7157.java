// Stand-in for Minecraft's CommandRegistryAccess (net.minecraft.class_7157), intermediary names; no registry lookups
// (the mod's client commands take none); see README.
package net.minecraft;

public interface class_7157 {
}
