// Stand-in for Fabric Loader's ModMetadata (net.fabricmc.loader.api.metadata.ModMetadata, id/name/version only); see README.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public interface ModMetadata {
    String getId();

    String getName();

    Version getVersion();
}
