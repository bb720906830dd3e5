// Stand-in for Fabric Loader's FabricLoader (net.fabricmc.loader.api.FabricLoader); see README.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Collection;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    Optional<ModContainer> getModContainer(String id);

    Collection<ModContainer> getAllMods();

    boolean isModLoaded(String id);

    EnvType getEnvironmentType();

    /** The game's working directory (set by the host launcher). */
    Path getGameDir();

    /** gameDir/config, created when first asked for. */
    Path getConfigDir();
}
