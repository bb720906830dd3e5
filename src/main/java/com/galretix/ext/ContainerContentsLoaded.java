package com.galretix.ext;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public interface ContainerContentsLoaded {
    /**
     * The galretix$ prefix keeps this name distinct from the implementing type's own members.
     */
    boolean galretix$contentsLoaded();
}
