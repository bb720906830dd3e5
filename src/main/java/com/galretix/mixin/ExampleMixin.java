/*
 * Adds a callback at the start of MinecraftServer.method_3735; the callback has no statements, so
 * the method runs as before.
 */
package com.galretix.mixin;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MinecraftServer.class)
public class ExampleMixin {
    @Inject(at = @At("HEAD"), method = "method_3735()V")
    private void init(CallbackInfo info) {
        // Injected into the start of MinecraftServer.method_3735()V
    }
}
