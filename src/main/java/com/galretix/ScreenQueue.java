/*
 * Holds at most one screen request and opens it from tick() once its tick delay has passed. Each
 * request replaces any earlier one. The screen opens only if the mod is active and no screen is
 * showing, although an open chat screen can be allowed. The factory runs only at the moment the
 * screen actually opens.
 */
package com.galretix;

import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_408;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class ScreenQueue {
    private static Supplier<class_437> pending;
    private static int delay;
    private static boolean allowChatScreen;
    private static boolean waitForScreen;

    private ScreenQueue() {
    }

    public static void request(Supplier<class_437> factory, int delayTicks) {
        request(factory, delayTicks, false, false);
    }

    public static void request(Supplier<class_437> factory, int delayTicks, boolean allowChatScreen, boolean waitForScreen) {
        pending = factory;
        delay = delayTicks;
        ScreenQueue.allowChatScreen = allowChatScreen;
        ScreenQueue.waitForScreen = waitForScreen;
    }

    public static void tick(class_310 client) {
        if (pending == null) return;
        // Counts down before checking, so a delay of 0 or 1 opens on the next tick and 3 opens on
        // the third.
        delay--;
        if (delay > 0) return;

        // Drop any queued screen if the mod was disabled while we waited.
        if (!ModConfig.isModActive()) {
            pending = null;
            return;
        }

        boolean screenOk = client.field_1755 == null ||
                (allowChatScreen && client.field_1755 instanceof class_408);
        if (!screenOk) {
            // With waitForScreen set, the request is kept and retried every tick until the
            // blocking screen closes.
            if (!waitForScreen) {
                pending = null;
            }
            return;
        }

        Supplier<class_437> factory = pending;
        // Cleared before the factory runs, so a factory that queues another request keeps it, and
        // a factory that throws does not retry.
        pending = null;
        class_437 screen = factory.get();
        if (screen != null) {
            client.method_1507(screen);
        }
    }
}
