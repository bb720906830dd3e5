// Stand-in for Fabric API's ResourceManagerHelperImpl (net.fabricmc.fabric.impl.resource.loader.ResourceManagerHelperImpl):
// the ordered list of registered built-in packs, which the game's resource-pack manager reads; see README.
package net.fabricmc.fabric.impl.resource.loader;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.resource.ResourcePackActivationType;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

public final class ResourceManagerHelperImpl {
    private static final List<BuiltinPack> BUILTIN_PACKS = new ArrayList<>();

    private ResourceManagerHelperImpl() {
    }

    /** A registered built-in pack: id (the Identifier as a string), name, activation and its folder in the mod. */
    public record BuiltinPack(String id, class_2561 displayName, ResourcePackActivationType activationType, Path root) {
    }

    public static synchronized boolean registerBuiltinResourcePack(class_2960 id, String subPath, ModContainer container,
            class_2561 displayName, ResourcePackActivationType activationType) {
        Optional<Path> root = container.findPath(subPath);
        if (root.isEmpty()) {
            return false;
        }
        BUILTIN_PACKS.add(new BuiltinPack(id.toString(), displayName, activationType, root.get()));
        return true;
    }

    /** Game: the built-in packs in registration order. */
    public static synchronized List<BuiltinPack> getBuiltinPacks() {
        return List.copyOf(BUILTIN_PACKS);
    }
}
