/*
 * Scales the local player's model by one configured factor on all three axes at the end of
 * method_4217, only for render states that LivingEntityRendererMixin flagged as the local player.
 */
package com.galretix.mixin.client.playersize;

import com.galretix.ModConfig;
import com.galretix.ext.LocalPlayerScalable;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_1007.class)
public abstract class AvatarRendererMixin {

    @Inject(method = "method_4217(Lnet/minecraft/class_10055;Lnet/minecraft/class_4587;)V", at = @At("TAIL"))
    private void galretix$applyPlayerSize(class_10055 state, class_4587 poseStack, CallbackInfo ci) {
        // With either switch off, the pose is left untouched.
        if (!ModConfig.isModActive() || !ModConfig.playerSizeEnabled) return;
        // A state whose class lacks the interface, or whose flag is false, is skipped.
        if (!(state instanceof LocalPlayerScalable duck) || !duck.galretix$isLocalPlayer()) return;
        float scale = (float) ModConfig.playerSizeScale;
        // Values of zero or below are rejected and 1 would change nothing; a config of 0.5 passes
        // 0.5 for x, y and z.
        if (scale <= 0f || scale == 1f) return;
        poseStack.method_22905(scale, scale, scale);
    }
}
