package com.galretix;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_7923;

/**
 * Drop-pickaxe guard. When {@link ModConfig#pickaxeDropProtect} is on, dropping
 * a pickaxe takes two presses within {@link #CONFIRM_WINDOW_MS}.
 * The first press is blocked and prompts the user; the second within the window
 * is allowed through.
 */
@Environment(EnvType.CLIENT)
public final class PickaxeDropGuard {
    private static final long CONFIRM_WINDOW_MS = 3000L;

    /**
     * 0 means nothing is armed. Because now minus 0 is far past the window, the first press always
     * blocks.
     */
    private static long lastAttemptMs = 0L;

    private PickaxeDropGuard() {
    }

    /** True if the stack is any pickaxe item. */
    public static boolean isPickaxe(class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        // Matches on the id path only, so any namespace's item with "pickaxe" in its path counts.
        return id != null && id.method_12832().contains("pickaxe");
    }

    /**
     * Returns true if the drop should proceed. Returns false on the first press
     * (blocking the drop and arming the confirm window) and true on a second
     * press within the window (resetting the timer). For non-pickaxe items or
     * when the feature is disabled, always returns true.
     */
    public static boolean allowDrop(class_1799 stack) {
        if (!ModConfig.isModActive() || !ModConfig.pickaxeDropProtect) return true;
        if (!isPickaxe(stack)) return true;
        long now = System.currentTimeMillis();
        // The window is inclusive: a second press exactly 3000 ms later passes. Resetting to 0
        // makes a third press block and re-arm again.
        if (now - lastAttemptMs <= CONFIRM_WINDOW_MS) {
            lastAttemptMs = 0L;
            return true;
        }
        // One timer for all stacks, so a press on a different pickaxe inside the window also
        // confirms.
        lastAttemptMs = now;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) {
            mc.field_1724.method_7353(
                    class_2561.method_43470("§e§l[!] §6Press drop again to confirm dropping your pickaxe."),
                    true);
        }
        return false;
    }
}
