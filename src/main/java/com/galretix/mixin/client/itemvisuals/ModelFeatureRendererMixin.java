/*
 * Replaces the first model render call in this feature renderer's submit so the vertex consumer
 * can be wrapped. It is tinted as glint when the submit carries a glint color, then made
 * translucent when PlayerTransparency says the submit's class_10042 state should fade.
 */
package com.galretix.mixin.client.itemvisuals;

import com.galretix.ModConfig;
import com.galretix.ext.PlayerTransparency;
import com.galretix.ext.TranslucentVertexConsumer;
import com.galretix.features.itemvisuals.ColoredGlintVertexConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10042;
import net.minecraft.class_11661;
import net.minecraft.class_11683;
import net.minecraft.class_1921;
import net.minecraft.class_3879;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4618;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/*
 * Model glint tint and translucent fading for faded player models.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_11683.class)
public abstract class ModelFeatureRendererMixin {

	@Redirect(
		method = "method_73000(Lnet/minecraft/class_11661$class_11670;Lnet/minecraft/class_1921;Lnet/minecraft/class_4588;Lnet/minecraft/class_4618;Lnet/minecraft/class_4597$class_4598;)V",
		at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/class_3879;method_62100(Lnet/minecraft/class_4587;Lnet/minecraft/class_4588;III)V",
			ordinal = 0
		)
	)
	private <S> void galretix$tintModelGlint(
		class_3879<S> model,
		class_4587 matrices,
		class_4588 consumer,
		int light,
		int overlay,
		int color,
		class_11661.class_11670<S> submit,
		class_1921 renderLayer,
		class_4588 renderConsumer,
		class_4618 outlineProvider,
		class_4597.class_4598 crumblingProvider
	) {
		class_4588 wrappedConsumer = consumer;
		int renderColor = color;

		// A comp_4509 of -1 means no glint color. Any other value wraps the consumer with that
		// color and passes -1 in place of the original color argument.
		if (ModConfig.isModActive() && ModConfig.texturePackEnabled && submit.comp_4509() != -1) {
			wrappedConsumer = new ColoredGlintVertexConsumer(consumer, submit.comp_4509());
			renderColor = -1;
		}

		// The translucent wrapper goes outside the glint wrapper, so faded models fade whatever
		// the glint step produced.
		if (submit.comp_4506() instanceof class_10042 state
				&& PlayerTransparency.shouldFade(state)) {
			wrappedConsumer =
				new TranslucentVertexConsumer(wrappedConsumer,
					PlayerTransparency.alpha01());
		}

		// Same call the redirect replaced, with the possibly wrapped consumer and color.
		model.method_62100(matrices, wrappedConsumer, light, overlay, renderColor);
	}
}
