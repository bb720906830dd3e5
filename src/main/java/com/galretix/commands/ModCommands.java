/*
 * Registers the mod's client-side commands on the given Brigadier dispatcher: /pickle with its
 * hud, calc, set and notify children, plus /showmines, /clearpulse, /cluescroll, /banpanel and
 * /pv. Most handlers first check ModConfig.isModActive(). When it is false they show the no-access
 * notice and return 0; otherwise they pass a screen factory to ScreenQueue.request. /pv chooses
 * between opening PVOverviewScreen and forwarding the pv command to the server.
 */
package com.galretix.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.galretix.ClientUtil;
import com.galretix.ConfigScreen;
import com.galretix.ModConfig;
import com.galretix.ScreenQueue;
import com.galretix.features.banpanel.BanPanelScreen;
import com.galretix.features.buildplanner.BuildPlannerScreen;
import com.galretix.features.cluescroll.ClueScrollScreen;
import com.galretix.features.hud.HudEditorScreen;
import com.galretix.features.minewaypoints.MineWaypoints;
import com.galretix.features.mrping.PulseTracker;
import com.galretix.features.notify.ChatNotifyScreen;
import com.galretix.features.nrgcalc.NrgCalculatorScreen;
import com.galretix.features.pv.PVListener;
import com.galretix.features.pv.PVOverlayState;
import com.galretix.features.pv.PVOverviewScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_310;
import net.minecraft.class_7472;

@Environment(EnvType.CLIENT)
public final class ModCommands {
    private ModCommands() {}

    public static void register(CommandDispatcher<FabricClientCommandSource> d) {
        d.register(ClientCommandManager.literal("pickle")
            .executes(ctx -> {
                // Returning 0 after the notice marks the command as not carried out. The same gate
                // and return value repeat in each screen-opening branch below.
                if (!ModConfig.isModActive()) {
                    ClientUtil.notifyNoAccess();
                    return 0;
                }
                // A constructor reference is passed rather than a screen, so no ConfigScreen is
                // built on this line.
                ScreenQueue.request(ConfigScreen::new, 2);
                return 1;
            })
            .then(ClientCommandManager.literal("hud")
                .executes(ctx -> {
                    if (!ModConfig.isModActive()) {
                        ClientUtil.notifyNoAccess();
                        return 0;
                    }
                    // A lambda is needed here and for the notify and cluescroll screens, because a
                    // constructor reference cannot supply the false or null argument.
                    ScreenQueue.request(() -> new HudEditorScreen(false), 2);
                    return 1;
                })
            )
            .then(ClientCommandManager.literal("calc")
                .executes(ctx -> {
                    if (!ModConfig.isModActive()) {
                        ClientUtil.notifyNoAccess();
                        return 0;
                    }
                    ScreenQueue.request(NrgCalculatorScreen::new, 2);
                    return 1;
                })
            )
            .then(ClientCommandManager.literal("set")
                .executes(ctx -> {
                    if (!ModConfig.isModActive()) {
                        ClientUtil.notifyNoAccess();
                        return 0;
                    }
                    ScreenQueue.request(BuildPlannerScreen::new, 2);
                    return 1;
                })
            )
            .then(ClientCommandManager.literal("notify")
                .executes(ctx -> {
                    if (!ModConfig.isModActive()) {
                        ClientUtil.notifyNoAccess();
                        return 0;
                    }
                    ScreenQueue.request(() -> new ChatNotifyScreen(null), 2);
                    return 1;
                })
            )
        );

        d.register(ClientCommandManager.literal("showmines")
            .executes(ctx -> {
                // There is no isModActive gate here, so toggling works even while the mod is
                // inactive. The same holds for /clearpulse.
                MineWaypoints.toggle();
                return 1;
            }));

        d.register(ClientCommandManager.literal("clearpulse")
            .executes(ctx -> {
                PulseTracker.clear();
                ClientUtil.sendChat(class_310.method_1551(), "\u00a7d[Pulse]\u00a77 Pulse pings cleared.");
                return 1;
            }));

        d.register(ClientCommandManager.literal("cluescroll")
            .executes(ctx -> {
                if (!ModConfig.isModActive()) {
                    ClientUtil.notifyNoAccess();
                    return 0;
                }
                ScreenQueue.request(() -> new ClueScrollScreen(null), 2);
                return 1;
            }));

        d.register(ClientCommandManager.literal("banpanel")
            .executes(ctx -> {
                if (!ModConfig.isModActive()) {
                    ClientUtil.notifyNoAccess();
                    return 0;
                }
                ScreenQueue.request(BanPanelScreen::new, 2);
                return 1;
            }));

        d.register(ClientCommandManager.literal("pv")
            .executes(ctx -> {
                // When the mod is inactive or the enhanced view is off, a class_7472 holding "pv"
                // is sent through field_3944, or nothing at all if field_1724 is null. It still
                // returns 1, so unlike the gated commands no no-access notice appears.
                if (!ModConfig.isModActive() || !ModConfig.betterPVEnabled) {
                    class_310 mc = class_310.method_1551();
                    if (mc.field_1724 != null) {
                        mc.field_1724.field_3944.method_52787(new class_7472("pv"));
                    }
                    return 1;
                }
                // The factory re-reads betterPVEnabled when it runs, since the setting may change
                // after the request. If the setting is off by then, the factory sends "pv" through
                // method_45730 and returns null instead of a screen.
                ScreenQueue.request(() -> {
                    if (ModConfig.betterPVEnabled) {
                        return new PVOverviewScreen();
                    }
                    class_310 mc = class_310.method_1551();
                    if (mc.field_1724 != null) {
                        mc.field_1724.field_3944.method_45730("pv");
                    }
                    return null;
                }, 2);
                return 1;
            })
            .then(ClientCommandManager.argument("page", IntegerArgumentType.integer(1))
                .executes(ctx -> {
                    int page = IntegerArgumentType.getInteger(ctx, "page");
                    PVListener.noteCommandPage(page);
                    class_310 mc = class_310.method_1551();
                    if (mc.field_1724 != null) {
                        // PVListener has already been told the page, even when field_1724 is null.
                        // The overlay opens the page only under these three conditions, but the
                        // command is always forwarded, for example "pv 3" for page 3.
                        if (ModConfig.isModActive() && ModConfig.betterPVEnabled && !ModConfig.pvClassicMode) {
                            PVOverlayState.requestPageOpen(page);
                        }
                        mc.field_1724.field_3944.method_52787(new class_7472("pv " + page));
                    }
                    return 1;
                })
            )
        );
    }
}
