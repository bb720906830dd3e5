/*
 * Wires the mod into the Fabric client at startup by loading config, registering a built-in
 * resource pack, five key bindings in one category, client commands, a per-tick handler, a world
 * render hook, chat and connection listeners, and then each feature and HUD. The tick handler
 * first runs profiled timer ticks that ignore the active flag and drains the viewer and menu keys.
 * It then runs a hold-and-release state machine for the three ping keys, kept in static fields,
 * and finally the ticks that need an active mod and a present player. The chat listeners strip §
 * formatting codes and pass the text to parsers, feeding PlanetState before the active check. The
 * key category is moved in the static sort list once at init and again before every class_6599
 * screen is built.
 */
package com.galretix;

import com.galretix.commands.ModCommands;
import com.galretix.commands.OutgoingCommandWatcher;
import com.galretix.features.banpanel.BanPanelClient;
import com.galretix.features.banpanel.BanPanelToast;
import com.galretix.features.blinkwarp.BlinkWarpRenderer;
import com.galretix.features.book.EnchantBookTooltip;
import com.galretix.features.buildplanner.BuildPlannerClient;
import com.galretix.features.cooldowntimer.CooldownTimerHud;
import com.galretix.features.hud.ArmorHud;
import com.galretix.features.hud.ChatNotifyHud;
import com.galretix.features.hud.CooldownHud;
import com.galretix.features.hud.EventsHud;
import com.galretix.features.hud.FutureEventsClient;
import com.galretix.features.hud.FutureEventsHud;
import com.galretix.features.hud.HudConfigData;
import com.galretix.features.hud.HudRenderer;
import com.galretix.features.hud.InventoryHud;
import com.galretix.features.hud.JamTimerHud;
import com.galretix.features.hud.MiningHud;
import com.galretix.features.hud.PrisonBreakEnchantHud;
import com.galretix.features.hud.SatchelHud;
import com.galretix.features.hud.StrongholdHud;
import com.galretix.features.itemoverlay.ContainerOverlayHud;
import com.galretix.features.itemoverlay.HotbarOverlayHud;
import com.galretix.features.itemvisuals.BanditBoxTimerHud;
import com.galretix.features.itemvisuals.GangPointsHud;
import com.galretix.features.itemvisuals.GangPointsTooltip;
import com.galretix.features.itemvisuals.ItemVisuals;
import com.galretix.features.itemvisuals.PageChestHud;
import com.galretix.features.minewaypoints.MineWaypoints;
import com.galretix.features.mrping.BossTracker;
import com.galretix.features.mrping.GangChatPingBridge;
import com.galretix.features.mrping.MeteorTracker;
import com.galretix.features.mrping.PingManager;
import com.galretix.features.mrping.PingRenderer;
import com.galretix.features.mrping.PrisonBreakTracker;
import com.galretix.features.mrping.PulseTracker;
import com.galretix.features.nbtviewer.NbtViewer;
import com.galretix.features.notify.ChatNotifyManager;
import com.galretix.features.prisonbreakpack.PrisonBreakResourcePackManager;
import com.galretix.features.pv.PVListener;
import com.galretix.features.pv.PVSearchHud;
import com.galretix.features.pv.PVStore;
import com.galretix.features.sprint.SprintFeature;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.ResourcePackActivationType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_4184;
import net.minecraft.class_6599;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class ExampleModClient implements ClientModInitializer {
    /**
     * Shared logger: chat handlers that return a value log here and then return true, so an
     * exception never hides a message.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("galretix");

    // Key bindings (Fabric API — castom kategoriya)
    private static class_304 gangPingKey;
    /**
     * Each binding is null until onInitializeClient assigns it, which is why the tick handler
     * checks every binding for null before polling it.
     */
    private static class_304 trucePingKey;
    private static class_304 hostPingKey;
    private static class_304 nbtViewerKey;
    private static class_304 openMenuKey;

    // Ping animatsiya state
    private static boolean pingActive = false;
    /**
     * Wall-clock time at which the ping press was first consumed; the hold length is
     * pingLastDownMs minus this value.
     */
    private static long pingPressStartMs = 0;
    /**
     * One of "gang", "truce" or "host" while a ping is held, and null when idle; it picks which
     * key's down state is read and which send call runs on release.
     */
    private static String activePingType = null;
    /**
     * Last aimed point, set only on ticks where the active key is down, so it stays null if the
     * key is released before any such tick.
     */
    private static class_243 pingPreviewPos = null;
    /**
     * One timestamp covers all three ping types, so a ping of any type blocks every type for 1500
     * ms.
     */
    private static long lastPingSentMs = 0L;
    /**
     * Updated only on down ticks, so grace ticks after release are not counted in the hold time.
     */
    private static long pingLastDownMs = 0L;
    /**
     * Counts consecutive ticks with the active key up and resets to 0 on any down tick.
     */
    private static int pingUpTicks = 0;
    /**
     * A release counts only on the third consecutive up tick. Example: the state down, up, up,
     * down leaves the counter at 0 and the ping alive, whereas down, up, up, up gives 1, 2, 3 and
     * sends.
     */
    private static final int PING_RELEASE_GRACE_TICKS = 3;
    /**
     * Example: a press at 1000 ms with the last down tick at 1050 ms gives a 50 ms hold, which is
     * under 80, so the ping goes at the feet or local spot. A last down tick at 1120 ms gives 120
     * ms, so the aimed point is used.
     */
    private static final long PING_HOLD_LOOK_THRESHOLD_MS = 80L;

    /**
     * Runs once on the client; ModConfig.load and ChatChannelState.loadFromConfig are placed
     * before all registrations, and PVStore is loaded here and again on every server join.
     */
    @Override
    public void onInitializeClient() {
        // Config yukla
        ModConfig.load();
        ChatChannelState.loadFromConfig();

        // Prison Break resource pack registratsiya
        registerPrisonBreakResourcePack();

        // ── Key bindings — Fabric API ile ──
        // Kategoriya yarat
        class_304.class_11900 category;
        // If method_74698 throws IllegalArgumentException for this id, the category is constructed
        // directly with the same id, so category is always assigned before the bindings use it.
        try {
            category = class_304.class_11900.method_74698(
                    class_2960.method_60655("galretix", "galretix")
            );
        } catch (IllegalArgumentException e) {
            // Kategoriya artıq qeydiyyatda var — birbaşa yarat
            category = new class_304.class_11900(
                    class_2960.method_60655("galretix", "galretix")
            );
        }

        // Unlike the keyboard bindings below, this one uses the constructor that takes an input
        // type (class_3675.class_307.field_1672) and the code 2.
        gangPingKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "Gang Ping",
                class_3675.class_307.field_1672,
                2,
                category
        ));
        trucePingKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "Truce Ping",
                GLFW.GLFW_KEY_J,
                category
        ));
        hostPingKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "Host Ping",
                GLFW.GLFW_KEY_H,
                category
        ));
        nbtViewerKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "NBT Viewer",
                GLFW.GLFW_KEY_N,
                category
        ));

        openMenuKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "Open Pickle Menu",
                GLFW.GLFW_KEY_P,
                category
        ));

        // Mexican binding-lərini field_62558 kateqoriyasından sonra göstərmək üçün
        // kateqoriyaların sort/order siyahısını refleksiya ilə dəyişirik.
        class_304.class_11900 keyCategory = category;
        // The reorder runs once here and again before every class_6599 screen init. Because it
        // removes the category before inserting it, repeating it is harmless.
        galretix_reorderKeybindCategory(keyCategory);

        // Keybind ekranı açılanda sıralamanı yenidən tətbiq et.
        ScreenEvents.BEFORE_INIT.register((client, screen, w, h) -> {
            if (screen instanceof class_6599) {
                galretix_reorderKeybindCategory(keyCategory);
            }
        });

        // Client komutları qeydiyyat
        ClientCommandRegistrationCallback.EVENT.register(
                (d, r) -> ModCommands.register(d)
        );

        // Client tick event
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // ── Timer-based sistemler həmişə işleyir (mod deaktiv olsa da) ──
            long started = ModProfiler.begin();
            ItemVisuals.onClientTick();
            // Each profiled call is bracketed by begin and end under its own label; these four run
            // even with the mod inactive or no player present.
            started = ModProfiler.begin(); BlinkWarpRenderer.tick(); ModProfiler.end("tick.blinkwarp", started);
            started = ModProfiler.begin(); CooldownTimerHud.tick(client); ModProfiler.end("tick.cooldowns", started);
            started = ModProfiler.begin(); PVStore.tick(); ModProfiler.end("tick.pv_store", started);
            started = ModProfiler.begin(); PrisonBreakResourcePackManager.tick(client); ModProfiler.end("tick.resource_pack", started);

            // NBT Viewer key — yığılmış bütün basmaları işlə
            while (nbtViewerKey != null && nbtViewerKey.method_1436()) {
                // method_1436 is polled until false, so each loop pass consumes one queued press.
                // While inactive, every press gives one notice and is discarded instead of firing
                // later once the mod turns on.
                if (!ModConfig.isModActive()) {
                    ClientUtil.notifyNoAccess();
                    continue;
                }
                // Without a player the press is still consumed but no viewer opens.
                if (client.field_1724 != null) {
                    NbtViewer.show(client);
                }
            }
            // Pickle menyu — ekranı heç nə yoxdursa açır
            while (openMenuKey != null && openMenuKey.method_1436()) {
                // The config screen opens only when no screen is shown; presses made while a
                // screen is open are consumed and dropped.
                if (client.field_1755 == null) {
                    client.method_1507(new ConfigScreen());
                }
            }

            // The ping state machine runs only with a player present and the mod active; otherwise
            // the else branch below cancels any held ping.
            if (client.field_1724 != null && ModConfig.isModActive()) {
                // ── Ping animatsiya — polling ilə ──
                long nowMs = System.currentTimeMillis();

                // 1) Hər tick-də basılan key-i yoxla
                if (!pingActive) {
                    // Only one ping can start per tick, and gang is checked first, so a queued
                    // gang press keeps truce and host from being polled this tick; their leftover
                    // presses are drained in step 3.
                    String pressed = null;
                    if (gangPingKey != null && gangPingKey.method_1436()) pressed = "gang";
                    else if (trucePingKey != null && trucePingKey.method_1436()) pressed = "truce";
                    else if (hostPingKey != null && hostPingKey.method_1436()) pressed = "host";
                    if (pressed != null) {
                        // The hold starts at the moment the press is consumed, and the counters
                        // are reset so values from the previous ping can't shorten this one.
                        pingActive = true;
                        pingPressStartMs = nowMs;
                        pingLastDownMs = nowMs;
                        pingUpTicks = 0;
                        activePingType = pressed;
                        // Clearing the preview makes a release before any down tick fall back to
                        // the feet or local ping.
                        pingPreviewPos = null;
                    }
                }

                // 2) Active isə, basılı key-i real state-dən oxu (method_1436-dan asılı deyil)
                if (pingActive) {
                    // Key hələ də basılıdır?
                    boolean stillDown = false;
                    // Only the held state (method_1434) of the key matching activePingType is
                    // read; the other two keys are ignored until this ping ends.
                    if ("gang".equals(activePingType) && gangPingKey != null && gangPingKey.method_1434()) stillDown = true;
                    else if ("truce".equals(activePingType) && trucePingKey != null && trucePingKey.method_1434()) stillDown = true;
                    else if ("host".equals(activePingType) && hostPingKey != null && hostPingKey.method_1434()) stillDown = true;

                    if (stillDown) {
                        pingUpTicks = 0;
                    } else {
                        // Up ticks accumulate while the key stays up; the counter is reset by the
                        // branch above as soon as the key is seen down again.
                        pingUpTicks++;
                    }
                    boolean reallyReleased = pingUpTicks >= PING_RELEASE_GRACE_TICKS;

                    // During grace ticks with the key up, the preview point and pingLastDownMs
                    // stay frozen at their last down-tick values.
                    if (!reallyReleased) {
                        // Hələ də basılıdır — preview yenilə
                        if (stillDown) {
                            pingLastDownMs = nowMs;
                            // If the hit from method_5745 at distance 250 has type field_1332, its
                            // position is the preview. Otherwise the point is 250 units along the
                            // look vector from the player's three coordinate getters.
                            class_239 hit = client.field_1724.method_5745(250.0, 0.0f, false);
                            if (hit.method_17783() == class_239.class_240.field_1332) {
                                pingPreviewPos = hit.method_17784();
                            } else {
                                class_243 look = client.field_1724.method_5720();
                                double projDist = 250.0;
                                pingPreviewPos = new class_243(
                                        client.field_1724.method_23317() + look.field_1352 * projDist,
                                        client.field_1724.method_23320() + look.field_1351 * projDist,
                                        client.field_1724.method_23321() + look.field_1350 * projDist
                                );
                            }
                            // The preview ping is refreshed on every down tick and cleared on
                            // release or cancel.
                            PingManager.updatePreviewPing(pingPreviewPos);
                        }
                    } else {
                        // Release oldu — cooldown yoxla, göndər
                        PingManager.updatePreviewPing(null);
                        // Uses the last down tick and not nowMs, so the three grace ticks are not
                        // counted as hold time.
                        long heldMs = pingLastDownMs - pingPressStartMs;
                        // Both conditions are needed: a long hold with a null preview still falls
                        // back to the feet or local ping.
                        boolean useLook = heldMs >= PING_HOLD_LOOK_THRESHOLD_MS && pingPreviewPos != null;
                        // Example: a last send at 10000 ms and a release at 11000 ms give 1000,
                        // which is under 1500, so nothing is sent; the state is still reset below,
                        // so that release is lost.
                        if (nowMs - lastPingSentMs >= 1500L) {
                            // The timestamp is set for all three types, host included, before the
                            // send call runs.
                            lastPingSentMs = nowMs;
                            if ("gang".equals(activePingType)) {
                                if (useLook) {
                                    PingManager.sendGangPingAt(pingPreviewPos.field_1352, pingPreviewPos.field_1351, pingPreviewPos.field_1350);
                                } else {
                                    PingManager.sendGangPingAtFeet();
                                }
                            } else if ("truce".equals(activePingType)) {
                                if (useLook) {
                                    PingManager.sendTrucePingAt(pingPreviewPos.field_1352, pingPreviewPos.field_1351, pingPreviewPos.field_1350);
                                } else {
                                    PingManager.sendTrucePingAtFeet();
                                }
                            } else if ("host".equals(activePingType)) {
                                if (useLook) {
                                    PingManager.createPingAt(pingPreviewPos.field_1352, pingPreviewPos.field_1351, pingPreviewPos.field_1350);
                                } else {
                                    PingManager.createLocalPing();
                                }
                            }
                        }
                        // Reset runs whether or not the cooldown allowed a send, so a new ping
                        // always needs a fresh press.
                        pingActive = false;
                        activePingType = null;
                        pingPreviewPos = null;
                    }
                }

                // 3) Qalan basma queue-nu boşalt
                if (gangPingKey != null) { while (gangPingKey.method_1436()) { /* consume */ } }
                if (trucePingKey != null) { while (trucePingKey.method_1436()) { /* consume */ } }
                if (hostPingKey != null) { while (hostPingKey.method_1436()) { /* consume */ } }
            } else {
                // Mod deaktiv və ya player yoxdur — ping state reset + preview təmizlə
                if (pingActive) {
                    // A ping cut off mid-hold is dropped without sending, and its preview is
                    // cleared.
                    PingManager.updatePreviewPing(null);
                    pingActive = false;
                    activePingType = null;
                    pingPreviewPos = null;
                }
                // Presses are drained here too, so they don't start a ping once the mod becomes
                // active or a player appears.
                if (gangPingKey != null) { while (gangPingKey.method_1436()); }
                if (trucePingKey != null) { while (trucePingKey.method_1436()); }
                if (hostPingKey != null) { while (hostPingKey.method_1436()); }
            }

            // Hər tick-də ScreenQueue-ya vaxt ver
            ScreenQueue.tick(client);
            // Feature keybinds and sprint run every tick, whether or not the mod is active or a
            // player exists.
            FeatureKeybinds.tick(client);
            started = ModProfiler.begin();
            SprintFeature.tick(client);
            ModProfiler.end("tick.sprint", started);

            // Everything below needs an active mod and a present player; the return skips the
            // remaining profiled ticks.
            if (!ModConfig.isModActive() || client.field_1724 == null) return;

            started = ModProfiler.begin();
            PingManager.tick(client);
            ModProfiler.end("tick.ping_manager", started);
            started = ModProfiler.begin();
            MeteorTracker.tick();
            ModProfiler.end("tick.meteor_tracker", started);
            started = ModProfiler.begin();
            PrisonBreakTracker.tick();
            ModProfiler.end("tick.prisonbreak_tracker", started);
            started = ModProfiler.begin();
            HudRenderer.tick(client);
            ModProfiler.end("tick.hud_renderer", started);
        });

        // Ping beams, markers and the blink warp box are drawn at the end of the world's main pass.
        // Neither renderer reads the projection matrix.
        WorldRenderEvents.END_MAIN.register(context -> {
            // The camera comes from the game renderer, and the tick progress from the client's
            // render tick counter with the argument true.
            class_4184 camera = context.gameRenderer().method_19418();
            float tickProgress = class_310.method_1551().method_61966().method_60637(true);
            // The model-view matrix is taken from the current entry of the context's matrix stack
            // and passed to both renderers.
            Matrix4f modelView = context.matrices().method_23760().method_23761();
            Matrix4f projection = new Matrix4f();
            PingRenderer.renderWorld(camera, tickProgress, modelView, projection);
            BlinkWarpRenderer.renderWorld(camera, tickProgress, modelView, projection);
        });

        // Returning false from ALLOW_GAME cancels the message; only the bonus-hiding check returns
        // false, and every other path, errors included, returns true.
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            try {
                // PlanetState chat parse-ı mod aktivlik yoxlamasından əvvəl — user mod OFF
                // olsa da planet doğru göstərsin.
                try {
                    // Has its own try, so a failure in planet parsing still lets the rest of the
                    // handler run.
                    String earlyText = message.getString();
                    if (earlyText != null) {
                        // The pattern removes § followed by one of 0-9, a-f, k-o or r; for
                        // example, "§aGold §lRush" becomes "Gold Rush" after trimming.
                        String earlyStripped = earlyText.replaceAll("§[0-9a-fk-or]", "").trim();
                        PlanetState.observeChat(earlyStripped);
                    }
                } catch (Exception ignored) {}
                // While inactive, the message is allowed unchanged and only planet parsing has
                // run.
                if (!ModConfig.isModActive()) return true;
                String text = message.getString();
                // Strip Minecraft color/formatting codes for pattern matching
                String stripped = text.replaceAll("§[0-9a-fk-or]", "").trim();
                // All parsers receive the same stripped text in this fixed order, and none of them
                // can cancel the message.
                ChatChannelState.updateFromServerMessage(stripped);
                ChatChannelState.handleNotInGang(stripped);
                // CooldownHud, EventsHud, JamTimerHud, StrongholdHud, ChatNotify: chat-dən məlumat parse
                CooldownHud.onChatMessage(stripped);
                EventsHud.onChatMessage(stripped);
                JamTimerHud.onChatMessage(stripped);
                StrongholdHud.onChatMessage(stripped);
                ChatNotifyManager.onChatMessage(stripped);
                // Trinket cooldown chat detection
                CooldownTimerHud.checkChatForTrinketCooldown(stripped);
                // DM notification: "[name to me]" style + generic patterns
                String low = stripped.toLowerCase();
                // Each pattern allows any number of leading bracketed tags, and names are 2 to 16
                // characters of a-z, 0-9 or underscore. For example, "[vip] [abc12 to me] hi"
                // matches the first pattern and "abc12 -> me: hi" matches the second.
                boolean isDm = low.matches("(?:\\[[^\\]]*\\]\\s*)*\\[[a-z0-9_]{2,16}\\s+to\\s+me\\].*")
                        || low.matches("(?:\\[[^\\]]*\\]\\s*)*[a-z0-9_]{2,16}\\s*->\\s*me\\b.*")
                        || low.matches("(?:\\[[^\\]]*\\]\\s*)*from\\s+[a-z0-9_]{2,16}\\s*:.*")
                        || low.matches("(?:\\[[^\\]]*\\]\\s*)*[a-z0-9_]{2,16}\\s+whispers\\s+to\\s+you\\b.*")
                        || low.matches("(?:\\[[^\\]]*\\]\\s*)*msg\\s+from\\s+[a-z0-9_]{2,16}\\b.*");
                // The sound plays at volume and pitch 1.0, only when the setting is on and a
                // player exists.
                if (isDm && ModConfig.msgNotificationEnabled) {
                    class_310 mc = class_310.method_1551();
                    if (mc.field_1724 != null) {
                        mc.field_1724.method_5783(ConfigScreen.getMsgNotificationSoundEvent(), 1.0F, 1.0F);
                    }
                }
                // Hide Prison Break bonus messages
                if (PrisonBreakTracker.shouldHideBonus(message)) {
                    return false; // Cancel the message
                }
                return true; // Allow the message
            } catch (Exception e) {
                // Any parser exception is logged and the message is still shown.
                LOGGER.error("[Mexican] Error in chat handler", e);
                return true;
            }
        });

        // ALLOW_CHAT — real adam mesajlarinda chat channel state update et
        ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signedMessage, sender, params, receptionTimestamp) -> {
            // ALLOW_CHAT never cancels: every path returns true.
            try {
                try {
                    String earlyText = message.getString();
                    if (earlyText != null) {
                        // Player chat is stripped with ClientUtil.stripChatFormatting, not the
                        // regex used in the game-message handler, and reaches PlanetState before
                        // the active check.
                        PlanetState.observeChat(ClientUtil.stripChatFormatting(earlyText));
                    }
                } catch (Exception ignored) {}
                // Only the chat channel state is updated from player chat here; the timer parsers
                // get player chat from the CHAT callback below.
                if (ModConfig.isModActive())
                    ChatChannelState.updateFromServerMessage(ClientUtil.stripChatFormatting(message.getString()));
                return true;
            } catch (Exception e) {
                LOGGER.error("[Mexican] Error in allow chat handler", e);
                return true;
            }
        });

        // CHAT — trinket cooldown passive detection (player mesajlarında da)
        ClientReceiveMessageEvents.CHAT.register(
                (message, signedMessage, sender, params, receptionTimestamp) -> {
                    // CHAT has no return value and cannot cancel; it feeds player chat to the
                    // trinket and jam parsers, which the game-message handler also feeds.
                    try {
                        if (!ModConfig.isModActive()) return;
                        String stripped = ClientUtil.stripChatFormatting(message.getString());
                        CooldownTimerHud.checkChatForTrinketCooldown(stripped);
                        JamTimerHud.onChatMessage(stripped);
                    } catch (Exception e) {
                        LOGGER.error("[Mexican] Error in trinket chat handler", e);
                    }
                });

        // Outgoing chat command — player yazdığını yaxala
        ClientSendMessageEvents.ALLOW_COMMAND.register(
                OutgoingCommandWatcher::handle);

        // Join — serverdə doğru chat state-ı başla
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // The chat state is reset before PV data is reloaded on each join.
            ChatChannelState.resetOnJoin();
            // Read again now that the player is known: at start an older layout migrates to "Unknown".
            // Pending captures are written first, so a join without a disconnect keeps them.
            PVStore.flushPendingSaves();
            PVStore.loadFromDisk();
        });

        // Disconnect zamanı PV save-ini dərhal flush et
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Pending PV saves are written before planet state is cleared on disconnect.
            PVStore.flushPendingSaves();
            PlanetState.onDisconnect();
        });

        // Planet dəyişəndə MineWaypoints-ə xəbər ver
        PlanetState.addChangeListener(MineWaypoints::onPlanetChanged);

        // Feature qeydiyyatı
        PVStore.loadFromDisk();
        // PVStore.loadFromDisk has already run above at startup, before any join; the JOIN handler
        // loads it again once a server session starts.
        PVListener.register();
        PVSearchHud.register();
        CooldownTimerHud.register();
        PrisonBreakTracker.register();
        EnchantBookTooltip.register();
        HotbarOverlayHud.register();
        ContainerOverlayHud.register();

        // Future events
        try { FutureEventsClient.init(); } catch (Throwable t) { LOGGER.error("[Mexican] FutureEventsClient init skipped", t); }

        // Ban panel
        BanPanelClient.init();
        BanPanelToast.register();

        // HUD-lari qeydiyyatdan kec ve render listener-leri qur
        HudRenderer.register(new CooldownHud());
        HudRenderer.register(new SatchelHud());
        HudRenderer.register(new EventsHud());
        HudRenderer.register(new FutureEventsHud());
        HudRenderer.register(new ArmorHud());
        HudRenderer.register(new MiningHud());
        HudRenderer.register(new InventoryHud());
        HudRenderer.register(new BanditBoxTimerHud());
        HudRenderer.register(new PageChestHud());
        HudRenderer.register(new GangPointsHud());
        HudRenderer.register(new JamTimerHud());
        HudRenderer.register(new PrisonBreakEnchantHud());
        HudRenderer.register(new StrongholdHud());
        HudRenderer.register(new ChatNotifyHud());
        // Item visuals HUD
        BanditBoxTimerHud.register();
        PageChestHud.register();
        GangPointsHud.register();
        GangPointsTooltip.register();
        // Build planner
        BuildPlannerClient.register();
        // HUD mövqelərini yüklə
        HudConfigData.loadPositions();
        ConfigScreen.registerKeybinds();
        // Runs only after every HUD above is registered and the saved positions are loaded.
        HudRenderer.init();
        PingManager.init();
        GangChatPingBridge.register();
        MeteorTracker.register();
        PulseTracker.register();
        BossTracker.register();

        LOGGER.info("Mexican initialized!");
    }

    /**
     * Mod jar-ındakı built-in Prison Break resource pack-ı qeydiyyatdan keçirir.
     */
    private static void registerPrisonBreakResourcePack() {
        // If no mod container with this id is present, nothing is registered and nothing is
        // logged; the warning appears only when registration returns false.
        FabricLoader.getInstance().getModContainer("mrtimer96").ifPresent(container -> {
            boolean ok = ResourceManagerHelper.registerBuiltinResourcePack(
                    class_2960.method_60655("galretix", "prisonbreak"),
                    container,
                    "Prison Break",
                    ResourcePackActivationType.NORMAL
            );
            if (!ok) LOGGER.warn("[Mexican] Failed to register built-in Prison Break resource pack");
        });
    }

    /**
     * Kateqoriyaların static {@code SORT_ORDER} siyahısını refleksiya ilə tap və
     * bizim kateqoriyanı {@code field_62558}-dən dərhal sonra (tapılmasa əvvələ) qoy.
     */
    private static void galretix_reorderKeybindCategory(class_304.class_11900 category) {
        try {
            // The list is changed in place through reflection. If it can't be modified, removeIf
            // or add throws UnsupportedOperationException, which the last catch logs as a warning.
            Field sortField = class_304.class_11900.class.getDeclaredField("SORT_ORDER");
            sortField.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<class_304.class_11900> order = (List<class_304.class_11900>) sortField.get(null);
            // removeIf runs before the insert, so repeated calls leave exactly one copy. For
            // example, [A, field_62558, B, ours] becomes [A, field_62558, B] and then [A,
            // field_62558, ours, B]. If field_62558 is absent, ours goes to index 0.
            order.removeIf(c -> c.equals(category));
            // Stays -1 when field_62558 is not in the list, which sends the category to index 0.
            int gIdx = -1;
            for (int i = 0; i < order.size(); i++) {
                if (order.get(i).equals(class_304.class_11900.field_62558)) { gIdx = i; break; }
            }
            // Example: [A, field_62558, B] becomes [A, field_62558, ours, B], while a list lacking
            // field_62558, such as [A, B], becomes [ours, A, B].
            order.add(gIdx >= 0 ? gIdx + 1 : 0, category);
            LOGGER.info("[Mexican] SORT_ORDER after reorder: {}", order);
        } catch (NoSuchFieldException nsfe) {
            // İsim dəyişibsə — ilk static List field-i götür
            try {
                // Java does not fix the order of getDeclaredFields, so "first" means the first
                // static List field in the array it returns.
                Field sortField = null;
                for (Field f : class_304.class_11900.class.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && List.class.isAssignableFrom(f.getType())) {
                        sortField = f;
                        break;
                    }
                }
                // When no static List field exists, the order is left unchanged and nothing is
                // logged.
                if (sortField != null) {
                    sortField.setAccessible(true);
                    @SuppressWarnings("unchecked")
                    List<class_304.class_11900> order = (List<class_304.class_11900>) sortField.get(null);
                    order.removeIf(c -> c.equals(category));
                    int gIdx = -1;
                    for (int i = 0; i < order.size(); i++) {
                        if (order.get(i).equals(class_304.class_11900.field_62558)) { gIdx = i; break; }
                    }
                    order.add(gIdx >= 0 ? gIdx + 1 : 0, category);
                }
            } catch (Exception ex) {
                // A failure in the fallback is logged with its message only and never reaches the
                // caller.
                LOGGER.warn("[Mexican] Keybind reorder fallback failed: {}", ex.getMessage());
            }
        } catch (Exception e) {
            // Any other reflection or list error is logged with its class name, and the key
            // bindings stay registered in their current order.
            LOGGER.warn("[Mexican] Keybind reorder failed: {} ({})", e.getMessage(), e.getClass().getSimpleName());
        }
    }
}
