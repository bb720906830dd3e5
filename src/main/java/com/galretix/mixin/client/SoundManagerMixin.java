/*
 * Hooks the start of the sound manager's method_4873 and hands every sound's method_4775 value, as
 * a string, to SoundAlertManager.onSound. The play call itself is never changed or cancelled.
 */
package com.galretix.mixin.client;

import com.galretix.features.soundalert.SoundAlertManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1113;
import net.minecraft.class_1140;
import net.minecraft.class_1144;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_1144.class)
public class SoundManagerMixin {

    /**
     * Every sound the client plays passes here, so the sound alerts hear them all.
     */
    @Inject(method = "method_4873(Lnet/minecraft/class_1113;)Lnet/minecraft/class_1140$class_11518;", at = @At("HEAD"))
    private void galretix_onPlaySound(class_1113 sound, CallbackInfoReturnable<class_1140.class_11518> cir) {
        // This runs before the original body, with nothing returned or cancelled, so the alert
        // sees the sound whatever the play call then does.
        SoundAlertManager.onSound(sound.method_4775().toString());
    }
}
