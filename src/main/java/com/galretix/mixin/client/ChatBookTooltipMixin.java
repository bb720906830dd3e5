/*
 * Routes the text that method_51441 reads from a show-text hover through
 * EnchantBookTooltip.appendChatHoverCost, so the drawn hover uses the returned component instead
 * of the original.
 */
package com.galretix.mixin.client;

import com.galretix.features.book.EnchantBookTooltip;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Environment(EnvType.CLIENT)
@Mixin(class_332.class)
public class ChatBookTooltipMixin {
    /**
     * require = 0 lets the mixin load even when this call site is not found; the hover then
     * renders unchanged.
     */
    @Redirect(
        method = "method_51441(Lnet/minecraft/class_327;Lnet/minecraft/class_2583;II)V",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2568$class_10613;comp_3510()Lnet/minecraft/class_2561;"),
        require = 0
    )
    private class_2561 galretix$appendBookCost(class_2568.class_10613 showText) {
        return EnchantBookTooltip.appendChatHoverCost(showText.comp_3510());
    }
}
