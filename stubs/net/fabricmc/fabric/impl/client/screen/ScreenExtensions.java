// Stand-in for Fabric API's per-screen event holder (net.fabricmc.fabric.impl.client.screen.ScreenExtensions, which the
// real API mixes into Screen; here a weak map from screen to its events). The game calls beforeInit/afterInit around
// class_437's init and resize, as Fabric's ScreenMixin does; see README.
package net.fabricmc.fabric.impl.client.screen;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;
import net.minecraft.class_437;

public final class ScreenExtensions {
    private static final Map<class_437, ScreenExtensions> EXTENSIONS = Collections.synchronizedMap(new WeakHashMap<>());

    private final Event<ScreenEvents.AfterRender> afterRenderEvent = EventFactory.createArrayBacked(ScreenEvents.AfterRender.class,
            callbacks -> (screen, context, mouseX, mouseY, tickDelta) -> {
                for (ScreenEvents.AfterRender callback : callbacks) {
                    callback.afterRender(screen, context, mouseX, mouseY, tickDelta);
                }
            });

    private ScreenExtensions() {
    }

    public static ScreenExtensions getExtensions(class_437 screen) {
        ScreenExtensions extensions = EXTENSIONS.get(screen);
        if (extensions == null) {
            throw new IllegalStateException(String.format("[fabric-screen-api-v1] The current screen (%s) has not been correctly initialised, "
                    + "please send this crash log to the mod author. This is usually caused by calling setScreen on the wrong thread.",
                    screen.getClass().getName()));
        }
        return extensions;
    }

    public Event<ScreenEvents.AfterRender> fabric_getAfterRenderEvent() {
        return afterRenderEvent;
    }

    /** Game: at the head of the screen's init (and resize). Gives the screen fresh events, then fires BEFORE_INIT. */
    public static void beforeInit(class_310 client, class_437 screen, int width, int height) {
        EXTENSIONS.put(screen, new ScreenExtensions());
        ScreenEvents.BEFORE_INIT.invoker().beforeInit(client, screen, width, height);
    }

    /** Game: at the tail of the screen's init (and resize). Fires AFTER_INIT. */
    public static void afterInit(class_310 client, class_437 screen, int width, int height) {
        ScreenEvents.AFTER_INIT.invoker().afterInit(client, screen, width, height);
    }
}
