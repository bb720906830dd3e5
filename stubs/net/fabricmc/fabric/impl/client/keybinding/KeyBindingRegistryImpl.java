// Stand-in for Fabric API's KeyBindingRegistryImpl (net.fabricmc.fabric.impl.client.keybinding.KeyBindingRegistryImpl):
// the ordered list of mod key bindings (the binding itself joins the game's key list in class_304's constructor); see README.
package net.fabricmc.fabric.impl.client.keybinding;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_304;

public final class KeyBindingRegistryImpl {
    private static final List<class_304> MODDED_KEY_BINDINGS = new ArrayList<>();

    private KeyBindingRegistryImpl() {
    }

    public static synchronized class_304 registerKeyBinding(class_304 binding) {
        for (class_304 existing : MODDED_KEY_BINDINGS) {
            if (existing == binding) {
                throw new IllegalArgumentException("Attempted to register a key binding twice: " + binding.method_1431());
            } else if (existing.method_1431().equals(binding.method_1431())) {
                throw new IllegalArgumentException("Attempted to register two key bindings with equal ID: " + binding.method_1431() + "!");
            }
        }
        MODDED_KEY_BINDINGS.add(binding);
        return binding;
    }

    /** The mod key bindings in registration order. */
    public static synchronized List<class_304> getModdedKeyBindings() {
        return List.copyOf(MODDED_KEY_BINDINGS);
    }
}
