/*
 * Adds a callback at the head of class_310.method_1514; it has no statements, so the method's
 * behaviour is unchanged.
 */
package com.galretix.mixin.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public class ExampleClientMixin {
    /**
     * Without cancellable, this callback cannot stop the method.
     */
    @Inject(at = @At("HEAD"), method = "method_1514()V")
    private void init(CallbackInfo info) {
        // Injected into the start of class_310.method_1514()V
    }
}
