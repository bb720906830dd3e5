package com.galretix.ext;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Flags whether the render state being drawn belongs to the local player.
 */
@Environment(EnvType.CLIENT)
public interface LocalPlayerScalable {
    /**
     * PlayerTransparency.shouldFade reads this flag and never fades a state marked as the local
     * player.
     */
    boolean galretix$isLocalPlayer();
    void galretix$setLocalPlayer(boolean value);
}
