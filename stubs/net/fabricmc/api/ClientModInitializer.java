// Stand-in for Fabric Loader's client entrypoint (net.fabricmc.api.ClientModInitializer); see README.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
