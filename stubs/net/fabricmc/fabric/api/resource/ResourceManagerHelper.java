// Stand-in for Fabric API's ResourceManagerHelper (net.fabricmc.fabric.api.resource.ResourceManagerHelper; built-in
// resource packs only); see README.
package net.fabricmc.fabric.api.resource;

import net.fabricmc.fabric.impl.resource.loader.ResourceManagerHelperImpl;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

public interface ResourceManagerHelper {
    /**
     * Registers the mod's built-in pack at resources/resourcepacks/&lt;id path&gt;; false when that folder is not
     * in the mod.
     */
    static boolean registerBuiltinResourcePack(class_2960 id, ModContainer container, ResourcePackActivationType activationType) {
        return ResourceManagerHelperImpl.registerBuiltinResourcePack(id, "resourcepacks/" + id.method_12832(), container,
                class_2561.method_43470(id.method_12836() + "/" + id.method_12832()), activationType);
    }

    static boolean registerBuiltinResourcePack(class_2960 id, ModContainer container, class_2561 displayName,
            ResourcePackActivationType activationType) {
        return ResourceManagerHelperImpl.registerBuiltinResourcePack(id, "resourcepacks/" + id.method_12832(), container, displayName, activationType);
    }

    /** @deprecated use the Text display name. */
    @Deprecated
    static boolean registerBuiltinResourcePack(class_2960 id, ModContainer container, String displayName,
            ResourcePackActivationType activationType) {
        return registerBuiltinResourcePack(id, container, class_2561.method_43470(displayName), activationType);
    }
}
