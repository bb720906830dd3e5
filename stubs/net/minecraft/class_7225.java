// Stand-in for Minecraft's RegistryWrapper (net.minecraft.class_7225), intermediary names; see README.
package net.minecraft;

public interface class_7225 {
    /** RegistryWrapper.WrapperLookup */
    interface class_7874 {
    }
}
