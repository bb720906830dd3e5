package com.galretix.mixin.client;

import com.galretix.ModConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10017;
import net.minecraft.class_11685;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Shrinks entity on-fire flame visuals to 40% (2.5x smaller) when enabled.
 *
 * <p>Redirects the reads of the render state's {@code field_53329} (width) and
 * {@code field_53330} (height) inside {@code method_73005} and multiplies them by a factor.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_11685.class)
public class EntityFlameSizeMixin {

    /**
     * Checked on every read, so toggling the setting takes effect on the next frame. Example:
     * width 1.0 renders as 0.4.
     */
    private static float galretix_factor() {
        return (ModConfig.isModActive() && ModConfig.smallPowerballEnabled) ? 0.40f : 1.0f;
    }

    @Redirect(method = "method_73005(Lnet/minecraft/class_4587$class_4665;Lnet/minecraft/class_4597;Lnet/minecraft/class_10017;Lorg/joml/Quaternionf;Lnet/minecraft/class_11697;)V",
              at = @At(value = "FIELD", opcode = Opcodes.GETFIELD,
                       target = "Lnet/minecraft/class_10017;field_53329:F"))
    private float galretix_shrinkFlameWidth(class_10017 state) {
        // Only the reads inside method_73005 are changed. The value stored in the render state
        // stays unscaled for any other reader.
        return state.field_53329 * galretix_factor();
    }

    @Redirect(method = "method_73005(Lnet/minecraft/class_4587$class_4665;Lnet/minecraft/class_4597;Lnet/minecraft/class_10017;Lorg/joml/Quaternionf;Lnet/minecraft/class_11697;)V",
              at = @At(value = "FIELD", opcode = Opcodes.GETFIELD,
                       target = "Lnet/minecraft/class_10017;field_53330:F"))
    private float galretix_shrinkFlameHeight(class_10017 state) {
        return state.field_53330 * galretix_factor();
    }
}
