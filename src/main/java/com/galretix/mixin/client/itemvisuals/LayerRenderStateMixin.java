/*
 * Works on each item layer's render state during submit. At HEAD it sets GlintColorState's current
 * color from the owning item state's GLINT_COLOR. After the special renderer's submit, it adds a
 * second pass for chest special renderers flagged as bandit boxes, drawing the chest model again
 * in a glint layer chosen by color.
 */
package com.galretix.mixin.client.itemvisuals;

import com.galretix.ModConfig;
import com.galretix.features.itemvisuals.BanditBoxGlintRenderLayers;
import com.galretix.features.itemvisuals.GlintColorState;
import com.galretix.features.itemvisuals.ItemVisuals;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10444;
import net.minecraft.class_10502;
import net.minecraft.class_10515;
import net.minecraft.class_11659;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_9944;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/*
 * Glint color and bandit box glint pass for item layers.
 */
@Environment(EnvType.CLIENT)
@Mixin(targets = "net/minecraft/class_10444$class_10446")
public abstract class LayerRenderStateMixin {
	/**
	 * Owning item render state; it holds the GLINT_COLOR and BANDIT_BOX_GLINT data written by
	 * ItemModelResolverMixin.
	 */
	@Shadow @Final private class_10444 field_55345;
	/**
	 * Special renderer of this layer; only a class_10502 instance gets the extra pass.
	 */
	@Shadow @Final private class_10515 field_55350;

	@Inject(method = "method_65614(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;III)V", at = @At("HEAD"))
	private void galretix$setGlintColor(class_4587 matrices, class_11659 queue, int light, int overlay,
			int outlineColor, CallbackInfo ci) {
		if (!ModConfig.isModActive() || !ModConfig.texturePackEnabled) {
			GlintColorState.setCurrentColor(0);
			return;
		}
		int c = field_55345.getDataOrDefault(ItemVisuals.GLINT_COLOR, 0);
		GlintColorState.setCurrentColor(c);
	}

	/*
	 * Bandit box: after the special renderer submit, redraw the chest model in a colored glint layer.
	 */
	@Inject(method = "method_65614(Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;III)V", at = @At(
			value = "INVOKE",
			target = "Lnet/minecraft/class_10515;method_65694(Ljava/lang/Object;Lnet/minecraft/class_811;Lnet/minecraft/class_4587;Lnet/minecraft/class_11659;IIZI)V",
			shift = At.Shift.AFTER))
	private void galretix$afterSpecialSubmit(class_4587 matrices, class_11659 queue, int light, int overlay,
			int outlineColor, CallbackInfo ci) {
		if (!ModConfig.isModActive() || !ModConfig.texturePackEnabled) {
			return;
		}
		// All three checks must pass: a chest renderer, a true bandit-box flag and a nonzero
		// color, since color 0 means no tint.
		if (!(field_55350 instanceof class_10502)) {
			return;
		}
		if (!field_55345.getDataOrDefault(ItemVisuals.BANDIT_BOX_GLINT, false)) {
			return;
		}
		int color = field_55345.getDataOrDefault(ItemVisuals.GLINT_COLOR, 0);
		if (color == 0) {
			return;
		}
		// Model and openness are read now, at submit, and captured by the lambda that the queue
		// calls later.
		ChestSpecialRendererAccessor acc = (ChestSpecialRendererAccessor) field_55350;
		class_9944 chestModel = acc.galretix$getModel();
		float chestOpenness = acc.galretix$getOpenness();
		queue.method_73483(matrices, BanditBoxGlintRenderLayers.forColor(color),
				(pose, consumer) -> {
					// pose the lid to the captured openness before drawing
					chestModel.method_62069(chestOpenness);
					// A fresh pose stack seeded with the queued pose lets the model's render call
					// use the transform passed to the lambda.
					class_4587 poseStack = new class_4587();
					poseStack.method_23760().method_66521(pose);
					chestModel.method_63512().method_22698(poseStack, consumer, light, overlay);
				});
	}
}
