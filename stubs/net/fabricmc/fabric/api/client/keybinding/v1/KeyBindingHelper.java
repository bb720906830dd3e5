// Stand-in for Fabric API's KeyBindingHelper (net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper); see README.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.impl.client.keybinding.KeyBindingRegistryImpl;
import net.minecraft.class_304;

@Environment(EnvType.CLIENT)
public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    /** Registers a mod key binding (shown in the controls screen) and returns it. */
    public static class_304 registerKeyBinding(class_304 keyBinding) {
        return KeyBindingRegistryImpl.registerKeyBinding(keyBinding);
    }
}
