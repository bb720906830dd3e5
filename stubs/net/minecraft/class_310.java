// Stand-in for Minecraft's MinecraftClient (net.minecraft.class_310), intermediary names; see README.
// The game loop runs the stand-in console (net.minecraft.StandInConsole) on the client thread.
package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

import standin.Out;

public class class_310 {
    private static class_310 instance;

    /** player */
    public class_746 field_1724;
    /** currentScreen */
    public class_437 field_1755;
    /** inGameHud */
    public final class_329 field_1705;
    /** world */
    public class_638 field_1687;
    /** textRenderer */
    public final class_327 field_1772 = new class_327();
    /** options */
    public final class_315 field_1690 = new class_315();
    /** targetedEntity */
    public class_1297 field_1692;
    /** interactionManager */
    final class_636 field_1761 = new class_636();
    /** keyboard */
    public final class_309 field_1774 = new class_309();
    /** runDirectory */
    public final java.io.File field_1697;
    /** gameRenderer */
    public final class_757 field_1773 = new class_757(this);

    private final class_1041 window = new class_1041();
    private final class_320 session;
    private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_3283 resourcePackManager = new class_3283();
    private final class_4599 bufferBuilders = new class_4599(1);
    private final class_776 blockRenderManager = new class_776();
    private final class_1144 soundManager = new class_1144();
    /**
     * The tick progress is always 1 here; the game's counter gives the fraction of the current
     * tick that has passed.
     */
    private final class_9779 renderTickCounter = ignoreFreeze -> 1.0f;
    StandInConsole console;
    class_634 networkHandler;
    class_642 serverEntry;
    boolean integratedServer;

    class_310(Path gameDir, String username) {
        instance = this;
        this.field_1697 = gameDir.toFile();
        this.session = new class_320(username);
        this.field_1705 = new class_329(this);
    }

    /** getInstance */
    public static class_310 method_1551() {
        return instance;
    }

    /** run: the game loop */
    public void method_1514() {
        console.run();
    }

    /** execute: runs the task on the client thread at the next tick */
    public void execute(Runnable task) {
        // Always queued here; the game's execute runs the task at once when it is already called
        // on the client thread.
        tasks.add(task);
    }

    /** tick */
    public void method_1574() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        if (field_1755 != null) field_1755.method_25393();
        field_1705.method_1821();
        if (field_1687 != null) field_1687.method_8441(() -> true);
        if (field_1724 != null) field_1724.tickSprinting(field_1690.field_1867.method_1434());
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** doItemUse: each hand in turn until one use is taken */
    void method_1583() {
        for (class_1268 hand : class_1268.values()) {
            // Only the item use in each hand is tried here; the game first tries the entity or
            // block under the crosshair for each hand.
            if (field_1761.method_2919(field_1724, hand) != class_1269.field_5811) return;
        }
    }

    /** setScreen */
    public void method_1507(class_437 screen) {
        class_437 old = field_1755;
        if (old != null) {
            old.method_25432();
            Out.println("[screen] closed " + old.getClass().getSimpleName());
        }
        // A null screen just closes the open one here; the game opens the title screen instead
        // when no world is loaded, and the death screen for a dead player.
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
            Out.println("[screen] opened " + screen.getClass().getSimpleName() + " \"" + class_327.strip(screen.method_25440().getString()) + "\"");
        }
    }

    /** isIntegratedServerRunning */
    public boolean method_1496() {
        return integratedServer;
    }

    /** isInSingleplayer */
    public boolean method_1542() {
        return integratedServer;
    }

    /** getCurrentServerEntry */
    public class_642 method_1558() {
        return serverEntry;
    }

    /** getNetworkHandler */
    public class_634 method_1562() {
        return networkHandler;
    }

    /** getSession */
    public class_320 method_1548() {
        return session;
    }

    /** getWindow */
    public class_1041 method_22683() {
        return window;
    }

    /** getBufferBuilders */
    public class_4599 method_22940() {
        return bufferBuilders;
    }

    /** getRenderTickCounter */
    public class_9779 method_61966() {
        return renderTickCounter;
    }

    /** getBlockRenderManager */
    public class_776 method_1541() {
        return blockRenderManager;
    }

    /** getSoundManager */
    public class_1144 method_1483() {
        return soundManager;
    }

    /** getResourcePackManager */
    public class_3283 method_1520() {
        return resourcePackManager;
    }

    /** reloadResources */
    public java.util.concurrent.CompletableFuture<Void> method_1521() {
        resourcePackManager.applyReload();
        // Completes at once; the game's reload runs asynchronously and its future completes only
        // when the resources are loaded.
        return java.util.concurrent.CompletableFuture.completedFuture(null);
    }

    /** Renders one frame: the world, the HUD, then the open screen, and returns what was drawn. */
    List<String> renderFrame() {
        List<String> draws = new ArrayList<>();
        class_332 context = new class_332(this, draws);
        class_9779 tickCounter = renderTickCounter;
        if (field_1687 != null && field_1724 != null) {
            field_1773.method_3188(tickCounter);
            class_243 cam = field_1773.method_19418().method_71156();
            draws.addAll(net.minecraft.client.main.RenderWalk.describeWorld(cam.field_1352, cam.field_1351, cam.field_1350));
            draws.addAll(net.minecraft.client.main.RenderWalk.renderEntities());
            // The sky is drawn brighter while a lightning flash lasts.
            if (field_1687.lightningTicksLeft() > 0) draws.add("sky flash ticks=" + field_1687.lightningTicksLeft());
            field_1705.method_1753(context, tickCounter);
        }
        if (field_1755 != null) {
            int mx = (int) standin.InputState.mouseX(), my = (int) standin.InputState.mouseY();
            field_1755.method_47413(context, mx, my, 1.0f);
        }
        context.finish();
        return draws;
    }
}
