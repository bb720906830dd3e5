// Stand-in for Fabric API's WorldRenderContextImpl (net.fabricmc.fabric.impl.client.rendering.world.WorldRenderContextImpl); see README.
// What the world render hands to the world render events.
package net.fabricmc.fabric.impl.client.rendering.world;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.minecraft.class_4587;
import net.minecraft.class_757;

public final class WorldRenderContextImpl implements WorldRenderContext {
    private final class_757 gameRenderer;
    private final class_4587 matrices;

    public WorldRenderContextImpl(class_757 gameRenderer, class_4587 matrices) {
        this.gameRenderer = gameRenderer;
        this.matrices = matrices;
    }

    @Override
    public class_757 gameRenderer() {
        return gameRenderer;
    }

    @Override
    public class_4587 matrices() {
        return matrices;
    }
}
