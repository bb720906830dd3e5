package com.galretix.features.itemoverlay;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Container-screen variant of the item value overlay.
 */
@Environment(EnvType.CLIENT)
public final class ContainerOverlayHud {

    private ContainerOverlayHud() {}

    /**
     * Has no effect; calling it registers no callback.
     */
    public static void register() {
        // Intentionally empty.
    }
}
