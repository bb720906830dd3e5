// Stand-in for Fabric Loader's main entrypoint (net.fabricmc.api.ModInitializer); see README.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
