// Stand-in for Fabric API's RenderStateDataKey (net.fabricmc.fabric.api.client.rendering.v1); see README.
// A key for extra data carried by a render state (FabricRenderState); keys compare by identity.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.function.Supplier;

public final class RenderStateDataKey<T> {
    private final Supplier<String> debugName;

    private RenderStateDataKey(Supplier<String> debugName) {
        this.debugName = debugName;
    }

    public static <T> RenderStateDataKey<T> create() {
        return new RenderStateDataKey<>(null);
    }

    public static <T> RenderStateDataKey<T> create(Supplier<String> debugName) {
        return new RenderStateDataKey<>(debugName);
    }

    @Override
    public String toString() {
        return debugName == null ? super.toString() : "RenderStateDataKey[" + debugName.get() + "]";
    }
}
