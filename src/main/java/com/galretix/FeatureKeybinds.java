/*
 * Toggles named features from configured keys, polling GLFW on each client tick. Code registers
 * each feature name with a getter and a toggler in ENTRIES. ModConfig.featureKeybinds maps those
 * names to GLFW key codes. tick() polls every bound key and calls fire() only when a key goes from
 * up to down. fire() runs the toggler, saves the config, and shows the getter's new state to the
 * player. downLastTick is keyed by key code, not by name. So if two names share a key, only the
 * first one iterated fires on a press.
 */
package com.galretix;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

/**
 * Named feature keybinds. Each entry pairs a toggle getter with a toggler, and
 * fires a config-save + action-bar message.
 */
@Environment(EnvType.CLIENT)
public final class FeatureKeybinds {
    private FeatureKeybinds() {
    }

    /**
     * getter may be null, because register() does not check it; fire() then reports the feature as
     * OFF.
     */
    @Environment(EnvType.CLIENT)
    public record Entry(BooleanSupplier getter, Runnable toggler) {
    }

    /**
     * Keyed by feature name. Registering the same name again replaces the earlier entry.
     */
    private static final Map<String, Entry> ENTRIES = new LinkedHashMap<>();
    /**
     * Key codes seen pressed on the previous poll. Holding a key across many ticks therefore
     * toggles only once.
     */
    private static final Set<Integer> downLastTick = new HashSet<>();

    public static void register(String name, BooleanSupplier getter, Runnable toggler) {
        if (name == null || toggler == null) return;
        ENTRIES.put(name, new Entry(getter, toggler));
    }

    public static boolean isRegistered(String name) {
        return ENTRIES.containsKey(name);
    }

    /**
     * Polls each configured keybind every tick and fires its entry on the
     * press edge.
     */
    public static void tick(class_310 mc) {
        if (mc == null || mc.field_1724 == null) return;
        if (!ModConfig.isModActive()) {
            downLastTick.clear();
            return;
        }
        // Skip while any screen is open.
        if (mc.field_1755 != null) {
            // Clearing here means a key still held when the screen closes reads as a fresh press
            // and fires.
            downLastTick.clear();
            return;
        }
        if (ModConfig.featureKeybinds.isEmpty()) {
            if (!downLastTick.isEmpty()) downLastTick.clear();
            return;
        }
        long window = mc.method_22683().method_4490();
        for (var e : ModConfig.featureKeybinds.entrySet()) {
            // A missing (null) value and -1 both mean the name is unbound.
            int key = e.getValue() == null ? -1 : e.getValue();
            if (key == -1) continue;
            boolean down;
            try {
                down = GLFW.glfwGetKey(window, key) == GLFW.GLFW_PRESS;
            } catch (Exception ex) {
                // A failed poll leaves this key's recorded state unchanged.
                continue;
            }
            boolean wasDown = downLastTick.contains(key);
            if (down && !wasDown) {
                fire(mc, e.getKey());
            }
            // Example: a key pressed for three ticks fires on tick 1 only; it must be released for
            // one poll before it can fire again.
            if (down) downLastTick.add(key);
            else downLastTick.remove(key);
        }
    }

    /**
     * Bound names with no registered entry are ignored. Any exception is swallowed: a throwing
     * toggler skips both the save and the message.
     */
    private static void fire(class_310 mc, String name) {
        Entry entry = ENTRIES.get(name);
        if (entry == null) return;
        try {
            entry.toggler().run();
            ModConfig.save();
            // The getter is read after toggling, so the message shows the new state.
            boolean on = entry.getter() != null && entry.getter().getAsBoolean();
            mc.field_1724.method_7353(
                    class_2561.method_43470("§6[Mexican]§r " + name + ": " + (on ? "§aON" : "§cOFF")),
                    true);
        } catch (Exception ignored) {
        }
    }

    /**
     * glfwGetKeyName is called with scancode 0, so it resolves only printable keys; other keys use
     * the table below.
     */
    public static String keyName(int key) {
        if (key == -1) return "None";
        try {
            String n = GLFW.glfwGetKeyName(key, 0);
            if (n != null && !n.isBlank()) return n.toUpperCase(Locale.ROOT);
        } catch (Exception ignored) {
        }
        // Fallback for modifier/function keys glfwGetKeyName can't resolve
        return switch (key) {
            case GLFW.GLFW_KEY_SPACE -> "SPACE";
            case GLFW.GLFW_KEY_TAB -> "TAB";
            case GLFW.GLFW_KEY_ENTER -> "ENTER";
            case GLFW.GLFW_KEY_LEFT_SHIFT -> "LSHIFT";
            case GLFW.GLFW_KEY_RIGHT_SHIFT -> "RSHIFT";
            case GLFW.GLFW_KEY_LEFT_CONTROL -> "LCTRL";
            case GLFW.GLFW_KEY_RIGHT_CONTROL -> "RCTRL";
            case GLFW.GLFW_KEY_LEFT_ALT -> "LALT";
            default -> {
                if (key >= GLFW.GLFW_KEY_F1 && key <= GLFW.GLFW_KEY_F25) {
                    // Example: F5 gives 294 - 290 + 1 = 5, so "F5".
                    yield "F" + (key - GLFW.GLFW_KEY_F1 + 1);
                }
                // Any other key, including right Alt, falls through to its raw code, e.g. "KEY
                // 346".
                yield "KEY " + key;
            }
        };
    }

    public static int keyFor(String name) {
        Integer k = ModConfig.featureKeybinds.get(name);
        return k == null ? -1 : k;
    }

    /**
     * Passing -1 unbinds the name by removing it. Every change is saved at once.
     */
    public static void setKey(String name, int key) {
        if (key == -1) ModConfig.featureKeybinds.remove(name);
        else ModConfig.featureKeybinds.put(name, key);
        ModConfig.save();
    }
}
