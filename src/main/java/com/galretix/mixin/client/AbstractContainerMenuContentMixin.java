package com.galretix.mixin.client;

import com.galretix.ext.ContainerContentsLoaded;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1703;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Flags that a container's contents were initialized from the server.
 * The flag is set AFTER {@code method_7610} completes, so code waiting on
 * {@link ContainerContentsLoaded} only sees it once the contents are fully loaded.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1703.class)
public abstract class AbstractContainerMenuContentMixin implements ContainerContentsLoaded {
    /**
     * Starts false for each menu instance and is never cleared here. Once set, it stays true for
     * that menu even across later content updates.
     */
    @Unique
    private boolean galretix$contentsLoaded = false;

    @Inject(method = "method_7610(ILjava/util/List;Lnet/minecraft/class_1799;)V", at = @At("TAIL"))
    private void galretix$markContentsLoaded(CallbackInfo ci) {
        this.galretix$contentsLoaded = true;
    }

    @Override
    public boolean galretix$contentsLoaded() {
        return this.galretix$contentsLoaded;
    }
}
