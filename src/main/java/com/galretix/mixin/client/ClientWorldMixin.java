/*
 * While the mod is active and hideLightningEnabled is set, cancels method_8509 on class_638 and
 * zeroes field_21526 instead, so the passed value is discarded.
 */
package com.galretix.mixin.client;

import com.galretix.ModConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_638.class)
public abstract class ClientWorldMixin {
    @Shadow private int field_21526;

    @Inject(method = "method_8509(I)V", at = @At("HEAD"), cancellable = true)
    private void galretix$hideLightningFlash(int skyFlashTime, CallbackInfo ci) {
        if (!ModConfig.isModActive() || !ModConfig.hideLightningEnabled) {
            return;
        }
        // Zeroing before the cancel also clears a value that was already set, not only the
        // incoming one.
        field_21526 = 0;
        ci.cancel();
    }
}
