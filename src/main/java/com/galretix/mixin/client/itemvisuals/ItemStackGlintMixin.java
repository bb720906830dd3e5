package com.galretix.mixin.client.itemvisuals;

import com.galretix.ModConfig;
import com.galretix.features.itemvisuals.ItemVisuals;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/*
 * Client: forced glint for cosmic books.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_1799.class)
public abstract class ItemStackGlintMixin {

	/**
	 * This hook can only turn glint on. When shouldForceGlint is false, the vanilla result
	 * stands.
	 */
	@Inject(method = "method_7958()Z", at = @At("HEAD"), cancellable = true)
	private void galretix$forceCosmicBookGlint(CallbackInfoReturnable<Boolean> cir) {
		if (!ModConfig.isModActive() || !ModConfig.texturePackEnabled) {
			return;
		}
		if (ItemVisuals.shouldForceGlint((class_1799) (Object) this)) {
			cir.setReturnValue(true);
		}
	}
}
