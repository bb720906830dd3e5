/*
 * Tags each class_10042 render state after method_62355 fills it from an entity, recording whether
 * that entity is the client's field_1724 so that AvatarRendererMixin scales only that one.
 */
package com.galretix.mixin.client.playersize;

import com.galretix.ext.LocalPlayerScalable;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10042;
import net.minecraft.class_1309;
import net.minecraft.class_310;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_922.class)
public abstract class LivingEntityRendererMixin {

    @Inject(
            method = "method_62355(Lnet/minecraft/class_1309;Lnet/minecraft/class_10042;F)V",
            at = @At("TAIL")
    )
    private void galretix$tagLocalPlayer(class_1309 entity, class_10042 state, float partialTick, CallbackInfo ci) {
        if (state instanceof LocalPlayerScalable duck) {
            class_310 mc = class_310.method_1551();
            // The flag is written on every call, false included, so a state never keeps a true set
            // for an earlier entity; identity decides, and a null field_1724 gives false.
            duck.galretix$setLocalPlayer(mc.field_1724 != null && entity == mc.field_1724);
        }
    }
}
