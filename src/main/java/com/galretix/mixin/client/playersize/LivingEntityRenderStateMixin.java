/*
 * Adds a local-player flag to each class_10042 render state through LocalPlayerScalable;
 * LivingEntityRendererMixin writes it and AvatarRendererMixin reads it.
 */
package com.galretix.mixin.client.playersize;

import com.galretix.ext.LocalPlayerScalable;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10042;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Environment(EnvType.CLIENT)
@Mixin(class_10042.class)
public class LivingEntityRenderStateMixin implements LocalPlayerScalable {

    /**
     * Starts false, so a state that is never tagged is never scaled.
     */
    @Unique
    private boolean galretix$localPlayer = false;

    @Override
    public boolean galretix$isLocalPlayer() {
        return galretix$localPlayer;
    }

    @Override
    public void galretix$setLocalPlayer(boolean local) {
        galretix$localPlayer = local;
    }
}
