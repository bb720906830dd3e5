/*
 * Passes the plain text of each line added to the chat component, through either the unsigned
 * method_1812 or the signed method_44811, to CooldownTimerHud for trinket-cooldown checks while
 * the mod is active.
 */
package com.galretix.mixin.client;

import com.galretix.ModConfig;
import com.galretix.features.cooldowntimer.CooldownTimerHud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_338;
import net.minecraft.class_7469;
import net.minecraft.class_7591;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_338.class)
public class ChatComponentMixin {

	/**
	 * HEAD with no cancel: the check runs before the line is stored and never stops it being
	 * added.
	 */
	@Inject(method = "method_1812(Lnet/minecraft/class_2561;)V", at = @At("HEAD"))
	private void galretix_onAddChatMessage(class_2561 message, CallbackInfo ci) {
		galretix_checkTrinketMessage(message);
	}

	@Inject(method = "method_44811(Lnet/minecraft/class_2561;Lnet/minecraft/class_7469;Lnet/minecraft/class_7591;)V", at = @At("HEAD"))
	private void galretix_onAddSignedChatMessage(
		class_2561 message,
		class_7469 signature,
		class_7591 tag,
		CallbackInfo ci
	) {
		galretix_checkTrinketMessage(message);
	}

	private static void galretix_checkTrinketMessage(class_2561 message) {
		// Runs for every chat line added to the chat component.
		if (!ModConfig.isModActive() || message == null) return;
		// getString flattens the component, so the check sees the text without its styling.
		CooldownTimerHud.checkChatForTrinketCooldown(message.getString());
	}
}
