/*
 * A static registry of BaseHud instances that draws and ticks every enabled one each frame or
 * tick. Each HUD call runs inside its own ModProfiler measurement keyed by the HUD id, plus one
 * measurement around the whole pass. An exception from one HUD is swallowed, so the rest still
 * run. renderScaled applies a HUD's scale around its top-left corner, and HudEditorScreen reuses
 * it.
 */
package com.galretix.features.hud;

import com.galretix.ModConfig;
import com.galretix.ModProfiler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.joml.Matrix3x2fStack;

@Environment(EnvType.CLIENT)
public class HudRenderer {

    /**
     * Registration order is draw order, so later HUDs paint over earlier ones.
     */
    private static final List<BaseHud> huds = new ArrayList<>();

    public static void register(BaseHud hud) {
        huds.add(hud);
    }

    public static List<BaseHud> getHuds() {
        // The wrapper is a read-only view, so callers see later registrations but cannot change
        // the list.
        return Collections.unmodifiableList(huds);
    }

    public static BaseHud getHudById(String id) {
        // A linear search that returns the first HUD with a matching id, or null when none
        // matches.
        for (BaseHud hud : huds) if (hud.id.equals(id)) return hud;
        return null;
    }

    public static void renderScaled(BaseHud hud, class_332 g, class_310 mc) {
        // At exactly 1.0 the matrix stack is not touched at all.
        if (hud.scale == 1.0f) {
            hud.render(g, mc);
            return;
        }
        Matrix3x2fStack pose = g.method_51448();
    pose.pushMatrix();
    // Translate, scale, translate back: scaling happens about the HUD's own corner, so (x, y)
    // stays fixed and only the content grows or shrinks.
    pose.translate(hud.x, hud.y);
    pose.scale(hud.scale, hud.scale);
    pose.translate(-hud.x, -hud.y);
        // Popped even when the HUD throws, so the callers' catch leaves no scale behind.
        try { hud.render(g, mc); } finally { pose.popMatrix(); }
    }

    public static void init() {
        // Drawing is skipped unless field_1724 and field_1687 are both set and the mod is active.
        // It is also skipped while field_1690.field_1842 is true.
        HudRenderCallback.EVENT.register((graphics, tickCounter) -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 == null || mc.field_1687 == null) return;
            if (!ModConfig.isModActive()) return;
            if (mc.field_1690.field_1842) return;
            // The editor draws HUDs itself, so skipping here avoids drawing them twice.
            if (mc.field_1755 instanceof HudEditorScreen) return;
            long allStarted = ModProfiler.begin();
            for (BaseHud hud : huds) {
                if (!hud.enabled) continue;
                long started = ModProfiler.begin();
                try { renderScaled(hud, graphics, mc); } catch (Exception e) {}
                finally { ModProfiler.end("hud.render." + hud.id, started); }
            }
            ModProfiler.end("hud.render.all", allStarted);
        });
    }

    /**
     * Unlike rendering, ticking has no player, world or screen checks; only the mod-active flag
     * and each HUD's enabled flag gate it.
     */
    public static void tick(class_310 client) {
        if (!ModConfig.isModActive()) return;
        long allStarted = ModProfiler.begin();
        for (BaseHud hud : huds) {
            if (!hud.enabled) continue;
            long started = ModProfiler.begin();
            try { hud.tick(client); } catch (Exception e) {}
            finally { ModProfiler.end("hud.tick." + hud.id, started); }
        }
        ModProfiler.end("hud.tick.all", allStarted);
    }
}
