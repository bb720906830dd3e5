// Stand-in for Fabric Loader's ModContainer (net.fabricmc.loader.api.ModContainer); see README.
package net.fabricmc.loader.api;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

public interface ModContainer {
    ModMetadata getMetadata();

    /** The mod's root paths: the directories or jars its classes and resources come from. */
    List<Path> getRootPaths();

    /** The first existing file or folder with this path (separated by '/') under one of the root paths. */
    default Optional<Path> findPath(String file) {
        for (Path root : getRootPaths()) {
            Path path = root.resolve(file.replace("/", root.getFileSystem().getSeparator()));
            if (Files.exists(path)) {
                return Optional.of(path);
            }
        }
        return Optional.empty();
    }
}
