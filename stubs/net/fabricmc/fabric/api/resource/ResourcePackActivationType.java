// Stand-in for Fabric API's ResourcePackActivationType (net.fabricmc.fabric.api.resource.ResourcePackActivationType); see README.
package net.fabricmc.fabric.api.resource;

public enum ResourcePackActivationType {
    /** Off by default; the user can enable it. */
    NORMAL,
    /** On by default; the user can disable it. */
    DEFAULT_ENABLED,
    /** Always on. */
    ALWAYS_ENABLED;

    public boolean isEnabledByDefault() {
        return this == DEFAULT_ENABLED || this == ALWAYS_ENABLED;
    }
}
