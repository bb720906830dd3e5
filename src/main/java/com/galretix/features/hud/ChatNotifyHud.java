package com.galretix.features.hud;

import com.galretix.features.notify.ChatNotifyManager;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;

/**
 * The center "Notification!" flash, as a draggable HUD module.
 *
 * <p>The render gates on {@code ChatNotifyManager.activeText()}: this file only knows
 * "render if the manager says there's something to render".</p>
 *
 * <p><b>Default position.</b> Defaults to centre-of-screen the first time the HUD
 * is ticked or rendered (before that x/y live as {@code -1}; we resolve them against
 * the live screen). Once resolved, the position is left alone.</p>
 */
@Environment(EnvType.CLIENT)
public class ChatNotifyHud extends BaseHud {

    /**
     * Unscaled box; at the default scale 2.0 it covers 240 by 20.
     */
    private static final int BOX_W = 120;
    private static final int BOX_H = 10;

    public ChatNotifyHud() {
        // -1, -1 marks a position that resolveDefaults has not yet set.
        super("chatnotify", true, -1, -1, 2.0f);
    }

    /**
     * Place on screen centre the first time we have a live client so the
     * negative sentinel position is resolved once, then left alone.
     */
    private void resolveDefaults(class_310 client) {
        // If either coordinate is negative the HUD is re-centred, so a position past the left or
        // top edge does not persist.
        if (x >= 0 && y >= 0) return;
        if (client == null) return;
        if (client.method_22683() == null) return;
        // Centres the scaled box. For example, width 960 and scaled width 240 give x = 360.
        x = client.method_22683().method_4486() / 2 - getScaledWidth(client) / 2;
        y = client.method_22683().method_4502() / 2 - getScaledHeight(client) / 2;
    }

    @Override
    public void tick(class_310 client) {
        // Resolving on tick sets the position before the first render.
        resolveDefaults(client);
    }

    @Override
    public void render(class_332 g, class_310 mc) {
        resolveDefaults(mc);

        // In the editor a fixed sample shows at full opacity, even with no active text.
        if (isEditorOpen()) {
            // even here we centre inside the placeholder so it looks like
            // what it will render as.
            drawCentered(g, mc, ChatNotifyManager.toSectionCodes("&d&lNotification!"), 0xFFFFFFFF);
            return;
        }

        String msg = ChatNotifyManager.activeText();
        if (msg == null) return;
        // The flash only appears with no screen open or inside the chat screen;
        // in any other screen it is not shown.
        net.minecraft.class_437 currentScreen = mc.field_1755;
        if (currentScreen != null && !(currentScreen instanceof class_408)) return;
        float a = ChatNotifyManager.activeAlpha();
        // a is scaled to 0..255 and truncated; 0.5 gives 0x7FFFFFFF.
        int argb = ((int) (a * 255) & 0xFF) << 24 | 0xFFFFFF;
        // Frames with alpha 8 or less (a below about 0.035) are skipped.
        if (((argb >>> 24) & 0xFF) <= 8) return;
        drawCentered(g, mc, msg, argb);
    }

    /**
     * Centre the text horizontally around the non-scaled bounding box regardless
     * of the chosen {@code textAlign}.
     */
    private void drawCentered(class_332 g, class_310 mc, String msg, int color) {
        // The centre is x + 60 from the unscaled width, ignoring textAlign; wider text spills
        // equally on both sides.
        int cx = x + BOX_W / 2;
        int ty = y + (BOX_H - mc.field_1772.field_2000) / 2;
        g.method_51433(mc.field_1772, msg, cx - mc.field_1772.method_1727(msg) / 2, ty, color, true);
    }

    @Override
    public int getWidth(class_310 mc)  { return BOX_W; }
    @Override
    public int getHeight(class_310 mc) { return BOX_H; }

    @Override
    public String getDisplayName() { return "Chat Notify Popup"; }
}
