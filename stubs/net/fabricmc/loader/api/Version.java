// Stand-in for Fabric Loader's Version (net.fabricmc.loader.api.Version, the friendly string only); see README.
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
