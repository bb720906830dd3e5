/*
 * Sets GlintColorState's current color at the start of the item render state's submit, using the
 * GLINT_COLOR that ItemModelResolverMixin stored earlier, before any layer submits.
 */
package com.galretix.mixin.client.itemvisuals;

import com.galretix.ModConfig;
import com.galretix.features.itemvisuals.GlintColorState;
import com.galretix.features.itemvisuals.ItemVisuals;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10444;
import net.minecraft.class_11659;
import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/*
 * Set the current glint color in {@link net.minecraft.class_10444#method_65604} (before layer submits).
 */
@Environment(EnvType.CLIENT)
@Mixin(class_10444.class)
public abstract class ItemStackRenderStateMixin {

	@Inject(method = "method_65604(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;III)V", at = @At("HEAD"))
	private void galretix$setGlintColor(class_4587 matrices, class_11659 queue, int light, int overlay,
			int outlineColor, CallbackInfo ci) {
		if (!ModConfig.isModActive() || !ModConfig.texturePackEnabled) {
			// Resetting to 0 keeps a color left over from an earlier item from tinting this one
			// while the feature is off.
			GlintColorState.setCurrentColor(0);
			return;
		}
		class_10444 self = (class_10444) (Object) this;
		// Items stored without a color read as 0, meaning untinted.
		int c = self.getDataOrDefault(ItemVisuals.GLINT_COLOR, 0);
		GlintColorState.setCurrentColor(c);
	}
}
