// Stand-in for Fabric API's WorldRenderContext (net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext); see README.
// gameRenderer() comes from AbstractWorldRenderContext in the real API.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.minecraft.class_4587;
import net.minecraft.class_757;

public interface WorldRenderContext {
    /** The game renderer instance. */
    class_757 gameRenderer();

    /** The matrix stack of the world renderer's main pass. */
    class_4587 matrices();
}
