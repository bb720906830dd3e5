// Stand-in for Minecraft's GameRenderer (net.minecraft.class_757), intermediary names; see README.
// renderWorld puts the camera at the player's eyes and runs the world's main pass; at its end Fabric API's
// WorldRenderEvents.END_MAIN fires, as Fabric's world renderer mixin fires it, then the buffers are drawn.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.fabric.impl.client.rendering.world.WorldRenderContextImpl;

public class class_757 {
    private final class_310 client;
    private final class_4184 camera = new class_4184();

    class_757(class_310 client) {
        this.client = client;
    }

    /** getCamera */
    public class_4184 method_19418() {
        return camera;
    }

    /** renderWorld(tickCounter) */
    public void method_3188(class_9779 tickCounter) {
        // Always first person and not inverted, whatever the perspective option, where the game
        // takes both from the perspective setting.
        camera.method_19321(client.field_1687, client.field_1724, false, false, tickCounter.method_60637(true));
        WorldRenderEvents.END_MAIN.invoker().endMain(new WorldRenderContextImpl(this, new class_4587()));
        client.method_22940().method_23000().method_22993();
    }
}
