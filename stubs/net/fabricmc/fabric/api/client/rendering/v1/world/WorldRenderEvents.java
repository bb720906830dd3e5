// Stand-in for Fabric API's WorldRenderEvents (net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents); see README.
// Only END_MAIN: the game's world render fires it at the end of its main pass, before hand and GUI.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class WorldRenderEvents {
    private WorldRenderEvents() {
    }

    /** Called before the last framebuffer write and before all world rendering is torn down. */
    public static final Event<EndMain> END_MAIN = EventFactory.createArrayBacked(EndMain.class, callbacks -> context -> {
        for (EndMain callback : callbacks) {
            callback.endMain(context);
        }
    });

    @FunctionalInterface
    public interface EndMain {
        void endMain(WorldRenderContext context);
    }
}
