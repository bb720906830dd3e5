/*
 * Hooks the start of the client player's method_7290. When PickaxeDropGuard.allowDrop rejects the
 * stack from method_6047, the call ends with false before the original body runs; otherwise the
 * method proceeds unchanged.
 */
package com.galretix.mixin.client;

import com.galretix.PickaxeDropGuard;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_746.class)
public abstract class PickaxeDropMixin {
    /**
     * entireStack is not read, so single-item and whole-stack drops are judged the same way.
     */
    @Inject(method = "method_7290(Z)Z", at = @At("HEAD"), cancellable = true)
    private void galretix$confirmPickaxeDrop(boolean entireStack, CallbackInfoReturnable<Boolean> cir) {
        // A blocked drop returns false, so the game neither sends the drop nor swings the hand.
        if (!PickaxeDropGuard.allowDrop(((class_746) (Object) this).method_6047())) cir.setReturnValue(false);
    }
}
