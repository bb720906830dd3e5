/*
 * Hooks the three item model update paths (top-level, living holder, other entity) so that each
 * one renders the stack that ItemVisuals picks and records glint data for later passes. At HEAD, a
 * ModifyVariable replaces the stack argument with ItemVisuals.visualStack. At TAIL, an Inject
 * stores the glint color and bandit-box flag from ItemVisuals.renderData in the render state and
 * also sets GlintColorState's current color. Every hook first checks galretix$texturePackActive,
 * so with the mod or the texture pack off, the vanilla stack and state pass through untouched.
 */
package com.galretix.mixin.client.itemvisuals;

import com.galretix.ModConfig;
import com.galretix.features.itemvisuals.GlintColorState;
import com.galretix.features.itemvisuals.ItemVisuals;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10442;
import net.minecraft.class_10444;
import net.minecraft.class_11566;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/*
 * Swaps in the visual stack and stores RenderData in the render state.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_10442.class)
public abstract class ItemModelResolverMixin {

	/**
	 * Runs after the top-level update. ItemStackRenderStateMixin and LayerRenderStateMixin read
	 * the render-state data back at submit time, and the current color set here stays in
	 * GlintColorState until another hook overwrites it.
	 */
	@Inject(method = "method_65598(Lnet/minecraft/class_10444;Lnet/minecraft/class_1799;Lnet/minecraft/class_811;Lnet/minecraft/class_1937;Lnet/minecraft/class_11566;I)V", at = @At("TAIL"))
	private void galretix$setGlintColorAfterTopItem(class_10444 state, class_1799 stack,
			class_811 displayContext, class_1937 level, class_11566 owner, int seed, CallbackInfo ci) {
		if (!galretix$texturePackActive()) {
			return;
		}
		ItemVisuals.RenderData data = ItemVisuals.renderData(stack);
		state.setData(ItemVisuals.GLINT_COLOR, data.glintColor());
		state.setData(ItemVisuals.BANDIT_BOX_GLINT, data.banditBoxGlint());
		GlintColorState.setCurrentColor(data.glintColor());
	}

	/**
	 * Same as the top-level hook, for the path that takes a living holder.
	 */
	@Inject(method = "method_65597(Lnet/minecraft/class_10444;Lnet/minecraft/class_1799;Lnet/minecraft/class_811;Lnet/minecraft/class_1309;)V", at = @At("TAIL"))
	private void galretix$setGlintColorAfterLiving(class_10444 state, class_1799 stack,
			class_811 displayContext, class_1309 holder, CallbackInfo ci) {
		if (!galretix$texturePackActive()) {
			return;
		}
		ItemVisuals.RenderData data = ItemVisuals.renderData(stack);
		state.setData(ItemVisuals.GLINT_COLOR, data.glintColor());
		state.setData(ItemVisuals.BANDIT_BOX_GLINT, data.banditBoxGlint());
		GlintColorState.setCurrentColor(data.glintColor());
	}

	/**
	 * Same again for the non-living entity path; keep all three in step when changing what is
	 * stored.
	 */
	@Inject(method = "method_65595(Lnet/minecraft/class_10444;Lnet/minecraft/class_1799;Lnet/minecraft/class_811;Lnet/minecraft/class_1297;)V", at = @At("TAIL"))
	private void galretix$setGlintColorAfterNonLiving(class_10444 state, class_1799 stack,
			class_811 displayContext, class_1297 entity, CallbackInfo ci) {
		if (!galretix$texturePackActive()) {
			return;
		}
		ItemVisuals.RenderData data = ItemVisuals.renderData(stack);
		state.setData(ItemVisuals.GLINT_COLOR, data.glintColor());
		state.setData(ItemVisuals.BANDIT_BOX_GLINT, data.banditBoxGlint());
		GlintColorState.setCurrentColor(data.glintColor());
	}

	/**
	 * Replaces the first stack argument before the body runs, so the model is resolved from the
	 * visual stack rather than the real one.
	 */
	@ModifyVariable(method = "method_65598(Lnet/minecraft/class_10444;Lnet/minecraft/class_1799;Lnet/minecraft/class_811;Lnet/minecraft/class_1937;Lnet/minecraft/class_11566;I)V", at = @At("HEAD"), argsOnly = true, ordinal = 0)
	private class_1799 galretix$useVisualStack(class_1799 stack) {
		if (!galretix$texturePackActive()) {
			return stack;
		}
		return ItemVisuals.visualStack(stack);
	}

	@ModifyVariable(method = "method_65597(Lnet/minecraft/class_10444;Lnet/minecraft/class_1799;Lnet/minecraft/class_811;Lnet/minecraft/class_1309;)V", at = @At("HEAD"), argsOnly = true, ordinal = 0)
	private class_1799 galretix$useVisualStackLiving(class_1799 stack) {
		if (!galretix$texturePackActive()) {
			return stack;
		}
		return ItemVisuals.visualStack(stack);
	}

	@ModifyVariable(method = "method_65595(Lnet/minecraft/class_10444;Lnet/minecraft/class_1799;Lnet/minecraft/class_811;Lnet/minecraft/class_1297;)V", at = @At("HEAD"), argsOnly = true, ordinal = 0)
	private class_1799 galretix$useVisualStackNonLiving(class_1799 stack) {
		if (!galretix$texturePackActive()) {
			return stack;
		}
		return ItemVisuals.visualStack(stack);
	}

	/**
	 * Shared gate: true only when the mod is active and the texture pack option is on.
	 */
	private static boolean galretix$texturePackActive() {
		return ModConfig.isModActive() && ModConfig.texturePackEnabled;
	}
}
