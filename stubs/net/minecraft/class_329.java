// Stand-in for Minecraft's InGameHud (net.minecraft.class_329), intermediary names; see README.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

import standin.Out;

public class class_329 {
    private final class_310 client;
    private final class_338 chatHud = new class_338();
    private class_2561 overlayMessage;
    private int overlayRemaining;
    private class_2561 title;
    private class_2561 subtitle;
    private int titleRemaining;
    private int titleFadeIn = 10;
    private int titleStay = 70;
    private int titleFadeOut = 20;

    class_329(class_310 client) {
        this.client = client;
    }

    /** getChatHud */
    public class_338 method_1743() {
        return chatHud;
    }

    /** setOverlayMessage: the action bar */
    public void method_1758(class_2561 message, boolean tinted) {
        // The tinted flag is ignored here; in the game it makes the action bar cycle through
        // colors.
        overlayMessage = message;
        overlayRemaining = 60;
        Out.println("[actionbar] " + class_327.strip(message.getString()));
    }

    /** setTitle */
    public void method_34004(class_2561 title) {
        this.title = title;
        titleRemaining = titleFadeIn + titleStay + titleFadeOut;
        Out.println("[title] " + class_327.strip(title.getString()));
    }

    /** setSubtitle */
    public void method_34002(class_2561 subtitle) {
        this.subtitle = subtitle;
        Out.println("[subtitle] " + class_327.strip(subtitle.getString()));
    }

    /** setTitleTicks */
    public void method_34001(int fadeIn, int stay, int fadeOut) {
        titleFadeIn = fadeIn;
        titleStay = stay;
        titleFadeOut = fadeOut;
        if (titleRemaining > 0) titleRemaining = fadeIn + stay + fadeOut;
    }

    /** tick */
    public void method_1821() {
        if (overlayRemaining > 0 && --overlayRemaining == 0) overlayMessage = null;
        if (titleRemaining > 0 && --titleRemaining == 0) {
            title = null;
            subtitle = null;
        }
    }

    /** render: the vanilla HUD (hotbar, action bar, title), then Fabric's HUD callbacks */
    public void method_1753(class_332 context, class_9779 tickCounter) {
        if (client.field_1690.field_1842 || client.field_1724 == null) return;
        int w = context.method_51421(), h = context.method_51443();
        class_1661 inventory = client.field_1724.method_31548();
        // Only the hotbar items, action bar and title are drawn here; the game also draws the
        // crosshair, health, hunger, chat and more, and scales and fades the titles.
        for (int i = 0; i < 9; i++) {
            int x = w / 2 - 90 + i * 20 + 2, y = h - 16 - 3;
            context.method_51427(inventory.method_5438(i), x, y);
            context.method_51431(client.field_1772, inventory.method_5438(i), x, y);
        }
        if (overlayMessage != null) {
            context.method_51439(client.field_1772, overlayMessage, w / 2 - client.field_1772.method_27525(overlayMessage) / 2, h - 68, 0xFFFFFFFF, true);
        }
        if (title != null) {
            context.method_51439(client.field_1772, title, w / 2 - client.field_1772.method_27525(title) / 2, h / 2 - 30, 0xFFFFFFFF, true);
            if (subtitle != null) {
                context.method_51439(client.field_1772, subtitle, w / 2 - client.field_1772.method_27525(subtitle) / 2, h / 2, 0xFFFFFFFF, true);
            }
        }
        HudRenderCallback.EVENT.invoker().onHudRender(context, tickCounter);
    }
}
