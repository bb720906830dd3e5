/*
 * Queues the current glint color each time an item submit record is built with a foil type other
 * than field_55341. The later glint consumer lookup in ItemRendererMixin can then poll the color
 * that belonged to this submit.
 */
package com.galretix.mixin.client.itemvisuals;

import com.galretix.ModConfig;
import com.galretix.features.itemvisuals.GlintColorState;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10444;
import net.minecraft.class_11661;
import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_777;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/*
 * Enqueue the current glint color for the next ItemRenderer glint lookup.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_11661.class_11668.class)
public abstract class ItemSubmitMixin {

	@Inject(method = "<init>(Lnet/minecraft/class_4587$class_4665;Lnet/minecraft/class_811;III[ILjava/util/List;Lnet/minecraft/class_1921;Lnet/minecraft/class_10444$class_10445;)V", at = @At("TAIL"))
	private void galretix$captureGlintColor(class_4587.class_4665 pose, class_811 displayContext,
			int lightCoords, int overlayCoords, int outlineColor, int[] tintLayers, List<class_777> quads,
			class_1921 renderType, class_10444.class_10445 foilType, CallbackInfo ci) {
		if (!ModConfig.isModActive() || !ModConfig.texturePackEnabled) {
			return;
		}
		// Submits of type field_55341 add no queue entry. The queued value is whatever current
		// color the render-state mixins set before this constructor ran.
		if (foilType != class_10444.class_10445.field_55341) {
			GlintColorState.enqueueCurrentColor();
		}
	}
}
