package com.galretix.features.itemvisuals;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public interface GlintColorHolder {
    /**
     * The galretix$ prefix keeps this name from clashing in implementing classes.
     */
    int galretix$getGlintColor();
}
