/*
 * Exposes two private fields of the chest special renderer, its model and its lid openness, so the
 * bandit box glint pass can redraw the same chest.
 */
package com.galretix.mixin.client.itemvisuals;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10502;
import net.minecraft.class_9944;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/*
 * Bandit Box: ChestSpecialRenderer's chest model and openness are private.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_10502.class)
public interface ChestSpecialRendererAccessor {
	@Accessor("field_55433")
	class_9944 galretix$getModel();

	@Accessor("field_55435")
	float galretix$getOpenness();
}
