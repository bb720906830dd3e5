/*
 * Takes over the glint consumer lookup when a glint is requested and the texture pack is on, and
 * wraps the glint consumer in ColoredGlintVertexConsumer. The color comes first from
 * GlintColorState's queue, which ItemSubmitMixin fills, and otherwise from its current color.
 */
package com.galretix.mixin.client.itemvisuals;

import com.galretix.ModConfig;
import com.galretix.features.itemvisuals.ColoredGlintVertexConsumer;
import com.galretix.features.itemvisuals.GlintColorState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_12249;
import net.minecraft.class_1921;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4720;
import net.minecraft.class_918;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/*
 * Item glint: queued or state-based tint.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_918.class)
public abstract class ItemRendererMixin {

	@Shadow
	private static boolean method_71139(class_1921 renderLayer) {
		throw new AssertionError();
	}

	@Inject(
		method = "method_23181(Lnet/minecraft/class_4597;Lnet/minecraft/class_1921;ZZ)Lnet/minecraft/class_4588;",
		at = @At("HEAD"),
		cancellable = true
	)
	private static void galretix$tintItemGlint(class_4597 provider, class_1921 layer, boolean solid, boolean glint,
			CallbackInfoReturnable<class_4588> cir) {
		// Without glint, or with the feature off, this returns without cancelling, so the vanilla
		// lookup runs.
		if (!glint || !ModConfig.isModActive() || !ModConfig.texturePackEnabled) {
			return;
		}

		class_4588 glintConsumer;
		// The glint layer depends on whether method_71139 accepts the layer and, if it does not,
		// on the solid flag.
		if (method_71139(layer)) {
			glintConsumer = provider.method_73477(class_12249.method_75993());
		} else {
			glintConsumer = provider.method_73477(solid ? class_12249.method_75995() : class_12249.method_75997());
		}

		int glintColor = GlintColorState.pollQueuedColor();
		// 0 means nothing was queued. For example, if poll returns 0 the current color is used,
		// and if that is 0 too the plain glint consumer is kept.
		if (glintColor == 0) {
			glintColor = GlintColorState.currentColor();
		}
		if (glintColor != 0) {
			glintConsumer = new ColoredGlintVertexConsumer(glintConsumer, glintColor);
		}

		cir.setReturnValue(class_4720.method_24037(glintConsumer, provider.method_73477(layer)));
	}
}
