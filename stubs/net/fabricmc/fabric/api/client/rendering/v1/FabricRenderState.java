// Stand-in for Fabric API's FabricRenderState (net.fabricmc.fabric.api.client.rendering.v1); see README.
// Extra render data keyed by RenderStateDataKey. As in Fabric API, the methods are implemented on the
// game's render states (here class_10017 and class_10444 themselves; in Fabric API by mixin).
package net.fabricmc.fabric.api.client.rendering.v1;

public interface FabricRenderState {
    default <T> T getData(RenderStateDataKey<T> key) {
        throw new UnsupportedOperationException("Implemented via mixin");
    }

    default <T> T getDataOrDefault(RenderStateDataKey<T> key, T defaultValue) {
        throw new UnsupportedOperationException("Implemented via mixin");
    }

    default <T> void setData(RenderStateDataKey<T> key, T value) {
        throw new UnsupportedOperationException("Implemented via mixin");
    }

    default void clearExtraData() {
        throw new UnsupportedOperationException("Implemented via mixin");
    }
}
