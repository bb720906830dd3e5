// Stand-in for Fabric Loader's implementation (net.fabricmc.loader.impl.FabricLoaderImpl), configured by the host
// launcher: the game dir and the loaded mods (id, name, version, root paths); see README.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private volatile Path gameDir;

    private FabricLoaderImpl() {
    }

    /** Host: sets the game directory; the config directory is gameDir/config. */
    public static void setGameDir(Path gameDir) {
        INSTANCE.gameDir = gameDir.toAbsolutePath().normalize();
    }

    /** Host: adds (or replaces) a loaded mod with its root paths on the classpath, in load order. */
    public static void addMod(String id, String name, String version, List<Path> rootPaths) {
        ModMetadata metadata = new Metadata(id, name, () -> version);
        List<Path> roots = List.copyOf(rootPaths);
        synchronized (INSTANCE.mods) {
            INSTANCE.mods.put(id, new Container(metadata, roots));
        }
    }

    /** Host: forgets every loaded mod (between in-process runs). */
    public static void clearMods() {
        synchronized (INSTANCE.mods) {
            INSTANCE.mods.clear();
        }
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        synchronized (mods) {
            return Optional.ofNullable(mods.get(id));
        }
    }

    @Override
    public Collection<ModContainer> getAllMods() {
        synchronized (mods) {
            return List.copyOf(new ArrayList<>(mods.values()));
        }
    }

    @Override
    public boolean isModLoaded(String id) {
        synchronized (mods) {
            return mods.containsKey(id);
        }
    }

    @Override
    public EnvType getEnvironmentType() {
        return EnvType.CLIENT;
    }

    @Override
    public Path getGameDir() {
        if (gameDir == null) {
            throw new IllegalStateException("invoked too early?");
        }
        return gameDir;
    }

    @Override
    public Path getConfigDir() {
        Path configDir = getGameDir().resolve("config");
        if (!Files.exists(configDir)) {
            try {
                Files.createDirectories(configDir);
            } catch (IOException e) {
                throw new UncheckedIOException("Creating config directory", e);
            }
        }
        return configDir;
    }

    private record Metadata(String getId, String getName, Version getVersion) implements ModMetadata {
    }

    private record Container(ModMetadata getMetadata, List<Path> getRootPaths) implements ModContainer {
    }
}
