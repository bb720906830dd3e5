/*
 * Builds one fixed list of setting rows in a static initializer and then draws and edits that list
 * on a scrolling panel. Each helper (section, flag, sw, num, sound, hud) appends a record to ROWS,
 * and the record carries the lambdas that read and write the config field. registerKeybinds walks
 * the same list to hand every keyed switch to FeatureKeybinds. On the instance side, method_25426
 * computes the panel geometry and creates text boxes for the visible Text rows. Rendering and
 * clicks both map a row index to a y position through rowY and scrollOffset, and clickRow runs the
 * row's setter and then ModConfig.save. Scrolling changes scrollOffset and re-runs method_25426 so
 * the text boxes follow their rows.
 */
package com.galretix;

import com.galretix.features.banpanel.BanPanelScreen;
import com.galretix.features.banpanel.BanPanelToast;
import com.galretix.features.buildplanner.BuildPlannerScreen;
import com.galretix.features.cluescroll.ClueScrollScreen;
import com.galretix.features.hud.BaseHud;
import com.galretix.features.hud.HudConfigData;
import com.galretix.features.hud.HudEditorScreen;
import com.galretix.features.hud.HudRenderer;
import com.galretix.features.mrping.PingConfig;
import com.galretix.features.mrping.PingHttpClient;
import com.galretix.features.mrping.PingManager;
import com.galretix.features.notify.ChatNotifyScreen;
import com.galretix.features.notify.ChatNotifySounds;
import com.galretix.features.nrgcalc.NrgCalculatorScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;
import java.util.function.Function;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/**
 * The settings screen ("/pickle", key P). One scrolling list of rows built once from ROWS; every
 * click applies its change at once and saves the config. Feature switches carry a key button
 * (FeatureKeybinds); the ping URL and API key are the only widgets, rebuilt when the list scrolls.
 */
@Environment(EnvType.CLIENT)
public class ConfigScreen extends class_437 {

    // ===== Palette (as ChatNotifyScreen) =====
    private static final int COL_BG          = 0xC0000000;
    private static final int COL_PANEL       = 0xFF222224;
    private static final int COL_HEADER      = 0xFF313135;
    private static final int COL_LIST        = 0xFF191919;
    private static final int COL_ROW         = 0xFF2C2C2F;
    private static final int COL_ROW_ALT     = 0xFF2A2A2D;
    private static final int COL_ROW_HOVER   = 0xFF3A3A40;
    private static final int COL_TEXT        = 0xFFE2E2E2;
    private static final int COL_MUTED       = 0xFF8A8A90;
    private static final int COL_VALUE       = 0xFF9ECBFF;
    private static final int COL_ACCENT      = 0xFF4AA3E0;
    /**
     * Colours keep alpha in the top byte: COL_BG and COL_SHADOW are partly see-through and the
     * others are opaque. COL_ON_BG and COL_ON mark a switch that is on.
     */
    private static final int COL_ON_BG       = 0xFF2E4A2E;
    private static final int COL_ON          = 0xFF9EE09E;
    /**
     * Background of a key button while it waits for a key, that is, while capturing holds its
     * label.
     */
    private static final int COL_CAPTURE     = 0xFF2E3A46;
    private static final int COL_CTRL        = 0xFF3A3A3F;
    private static final int COL_CTRL_BORDER = 0xFF55555C;
    private static final int COL_SHADOW      = 0x50000000;
    private static final int COL_DIVIDER     = 0xFF3C3C41;

    // ===== Geometry =====
    private static final int PANEL_W = 420;
    private static final int HEADER_H = 28;
    private static final int HINT_H = 16;
    private static final int FOOTER_H = 30;
    /**
     * Every row has the same height, because method_25402 finds the clicked row by dividing the y
     * offset by ROW_H. Rows of different heights would break that hit test.
     */
    private static final int ROW_H = 22;
    /**
     * Controls are centred in a row: (22 - 16) / 2 puts their top 3 px below the row top.
     */
    private static final int CTRL_H = 16;
    /**
     * Columns are laid out leftward from ctrlRight. The key button covers [ctrlRight-50,
     * ctrlRight), the toggle covers [ctrlRight-90, ctrlRight-56) after GAP, and the wide
     * Num/Choice/Open control covers [ctrlRight-100, ctrlRight).
     */
    private static final int W_TOG = 34;
    private static final int W_KEY = 50;
    private static final int W_CTRL = 100;
    private static final int GAP = 6;

    // ===== Row descriptors =====
    private interface Row { String label(); }
    /**
     * Header rows only draw a coloured bar. clickRow returns for them without saving.
     */
    @Environment(EnvType.CLIENT)
    private record Header(String label) implements Row {}
    /** keyed: the row has a key button and is registered with FeatureKeybinds under its label. */
    @Environment(EnvType.CLIENT)
    private record Toggle(String label, BooleanSupplier on, Runnable flip, boolean keyed) implements Row {}
    /**
     * min and max bound each step in clickRow. A step below 1 makes the value show with two
     * decimals, and any other step shows it as a rounded whole number.
     */
    @Environment(EnvType.CLIENT)
    private record Num(String label, DoubleSupplier get, DoubleConsumer set, double min, double max, double step) implements Row {}
    /**
     * ids and names are parallel arrays, and get and set work with ids. If get returns an id that
     * is not listed, the row shows the raw value and the next click jumps to ids[0].
     */
    @Environment(EnvType.CLIENT)
    private record Choice(String label, String[] ids, String[] names, Supplier<String> get, Consumer<String> set) implements Row {}
    /**
     * Edited only through a class_342 box created in method_25426. Clicks on these rows pass
     * through to that widget.
     */
    @Environment(EnvType.CLIENT)
    private record Text(String label, Supplier<String> get, Consumer<String> set) implements Row {}
    /**
     * The function receives the current ConfigScreen and returns the screen to switch to. Several
     * rows ignore the argument.
     */
    @Environment(EnvType.CLIENT)
    private record Open(String label, Function<class_437, class_437> screen) implements Row {}

    /** The notification sounds without "off": the enable switches next to them do that. */
    private static final String[] SOUND_IDS = Arrays.copyOfRange(ChatNotifySounds.IDS, 1, ChatNotifySounds.IDS.length);
    /**
     * Same slice as SOUND_IDS, so an id and its display name keep the same index.
     */
    private static final String[] SOUND_NAMES = Arrays.copyOfRange(ChatNotifySounds.LABELS, 1, ChatNotifySounds.LABELS.length);
    /**
     * These strings are the values stored in ModConfig.banPanelCorner, and CORNER_NAMES at the
     * same index is what the row shows.
     */
    private static final String[] CORNERS = { "TOP_LEFT", "TOP_RIGHT", "BOTTOM_LEFT", "BOTTOM_RIGHT" };
    private static final String[] CORNER_NAMES = { "Top left", "Top right", "Bottom left", "Bottom right" };

    /**
     * Shared by every ConfigScreen and by registerKeybinds, and filled once when the class
     * initialises. A row's position in the list is its display order and also the index that
     * clicks resolve to.
     */
    private static final List<Row> ROWS = new ArrayList<>();

    static {
        // The order of the calls below is the on-screen order. Labels double as keys in
        // FeatureKeybinds and in the fields map, so they must stay unique.
        section("General");
        // The two gates use flag, so they get no key button.
        flag("Mod enabled", () -> ModConfig.modEnabled, () -> ModConfig.modEnabled = !ModConfig.modEnabled);
        flag("Server-only mode", () -> ModConfig.serverOnlyEnabled, () -> ModConfig.serverOnlyEnabled = !ModConfig.serverOnlyEnabled);
        sw("Auto sprint", () -> ModConfig.sprintEnabled, () -> ModConfig.sprintEnabled = !ModConfig.sprintEnabled);
        sw("Hide lightning", () -> ModConfig.hideLightningEnabled, () -> ModConfig.hideLightningEnabled = !ModConfig.hideLightningEnabled);
        sw("Small powerball flames", () -> ModConfig.smallPowerballEnabled, () -> ModConfig.smallPowerballEnabled = !ModConfig.smallPowerballEnabled);
        sw("Pickaxe drop protection", () -> ModConfig.pickaxeDropProtect, () -> ModConfig.pickaxeDropProtect = !ModConfig.pickaxeDropProtect);
        sw("Chat channel buttons", () -> ModConfig.chatButtonsEnabled, () -> ModConfig.chatButtonsEnabled = !ModConfig.chatButtonsEnabled);
        sw("Hide Ad channel", () -> ModConfig.chatButtonsHideAd, () -> ModConfig.chatButtonsHideAd = !ModConfig.chatButtonsHideAd);
        sw("Blink warp preview", () -> ModConfig.blinkWarpEnabled, () -> ModConfig.blinkWarpEnabled = !ModConfig.blinkWarpEnabled);
        // Colour channels are stored as int, and each click moves them by 15 within 0..255. For
        // example, 240 plus 15 gives 255, and a further plus click is clamped back to 255.
        num("Blink warp red", () -> ModConfig.blinkWarpColorR, v -> ModConfig.blinkWarpColorR = (int) v, 0, 255, 15);
        num("Blink warp green", () -> ModConfig.blinkWarpColorG, v -> ModConfig.blinkWarpColorG = (int) v, 0, 255, 15);
        num("Blink warp blue", () -> ModConfig.blinkWarpColorB, v -> ModConfig.blinkWarpColorB = (int) v, 0, 255, 15);
        // Opacity moves in 0.05 steps between 0 and 1 and is narrowed to float on store.
        num("Blink warp opacity", () -> ModConfig.blinkWarpOpacity, v -> ModConfig.blinkWarpOpacity = (float) v, 0, 1, 0.05);
        sw("Transparent players", () -> ModConfig.playerTransparencyEnabled, () -> ModConfig.playerTransparencyEnabled = !ModConfig.playerTransparencyEnabled);
        num("Player opacity", () -> ModConfig.playerTransparencyOpacity, v -> ModConfig.playerTransparencyOpacity = (float) v, 0, 1, 0.05);
        // Stored without a cast, so this setting keeps the full double.
        num("Transparency radius", () -> ModConfig.playerTransparencyRadius, v -> ModConfig.playerTransparencyRadius = v, 1, 10, 0.5);
        sw("Player size", () -> ModConfig.playerSizeEnabled, () -> ModConfig.playerSizeEnabled = !ModConfig.playerSizeEnabled);
        num("Player scale", () -> ModConfig.playerSizeScale, v -> ModConfig.playerSizeScale = v, 0.5, 3, 0.1);

        section("Items & Tooltips");
        sw("Enchant book details", () -> ModConfig.booksDetailEnabled, () -> ModConfig.booksDetailEnabled = !ModConfig.booksDetailEnabled);
        sw("Gang points tooltip", () -> ModConfig.gangPointsTooltipEnabled, () -> ModConfig.gangPointsTooltipEnabled = !ModConfig.gangPointsTooltipEnabled);
        sw("Item value overlay", () -> ModConfig.itemOverlayEnabled, () -> ModConfig.itemOverlayEnabled = !ModConfig.itemOverlayEnabled);
        sw("Booster values", () -> ModConfig.itemOverlayBoosterEnabled, () -> ModConfig.itemOverlayBoosterEnabled = !ModConfig.itemOverlayBoosterEnabled);
        sw("Clue scroll numbers", () -> ModConfig.clueScrollNumberEnabled, () -> ModConfig.clueScrollNumberEnabled = !ModConfig.clueScrollNumberEnabled);
        // ClueScrollScreen is built with this screen passed as its constructor argument.
        ROWS.add(new Open("Clue scroll order", ClueScrollScreen::new));
        sw("Item textures", () -> ModConfig.texturePackEnabled, () -> ModConfig.texturePackEnabled = !ModConfig.texturePackEnabled);
        sw("Page tier colours", () -> ModConfig.texPackPagesEnabled, () -> ModConfig.texPackPagesEnabled = !ModConfig.texPackPagesEnabled);
        sw("Bandit box tiers", () -> ModConfig.texPackBanditBoxEnabled, () -> ModConfig.texPackBanditBoxEnabled = !ModConfig.texPackBanditBoxEnabled);
        sw("Bandit box key tiers", () -> ModConfig.texPackBanditBoxKeyEnabled, () -> ModConfig.texPackBanditBoxKeyEnabled = !ModConfig.texPackBanditBoxKeyEnabled);
        sw("Slot bot tickets", () -> ModConfig.texPackSlotBotEnabled, () -> ModConfig.texPackSlotBotEnabled = !ModConfig.texPackSlotBotEnabled);
        sw("Energy boosters", () -> ModConfig.texPackBoosterEnabled, () -> ModConfig.texPackBoosterEnabled = !ModConfig.texPackBoosterEnabled);
        sw("Prison Break pack", () -> ModConfig.texPackPrisonBreakEnabled, () -> ModConfig.texPackPrisonBreakEnabled = !ModConfig.texPackPrisonBreakEnabled);

        section("Player Vaults");
        sw("Better PV", () -> ModConfig.betterPVEnabled, () -> ModConfig.betterPVEnabled = !ModConfig.betterPVEnabled);
        sw("PV search", () -> ModConfig.pvSearchEnabled, () -> ModConfig.pvSearchEnabled = !ModConfig.pvSearchEnabled);
        sw("PV classic mode", () -> ModConfig.pvClassicMode, () -> ModConfig.pvClassicMode = !ModConfig.pvClassicMode);

        section("Cooldowns & Timers");
        // The step is 5, so the value is shown as a whole number, within 5..300.
        num("Near cooldown (s)", () -> ModConfig.near, v -> ModConfig.near = (int) v, 5, 300, 5);
        sw("Trinket cooldown timer", () -> ModConfig.cooldownTimerEnabled, () -> ModConfig.cooldownTimerEnabled = !ModConfig.cooldownTimerEnabled);
        sw("Short time format", () -> ModConfig.cooldownTimerShortFormat, () -> ModConfig.cooldownTimerShortFormat = !ModConfig.cooldownTimerShortFormat);
        sw("Combat timer", () -> ModConfig.cooldownCombatTimerEnabled, () -> ModConfig.cooldownCombatTimerEnabled = !ModConfig.cooldownCombatTimerEnabled);
        sw("Jam timer", () -> ModConfig.jamTimerEnabled, () -> ModConfig.jamTimerEnabled = !ModConfig.jamTimerEnabled);
        sw("Jam pet highlight", () -> ModConfig.jamBlockPetsHighlightEnabled, () -> ModConfig.jamBlockPetsHighlightEnabled = !ModConfig.jamBlockPetsHighlightEnabled);

        section("HUD");
        // The argument is ignored, and the HUD editor always opens with true.
        ROWS.add(new Open("HUD editor", p -> new HudEditorScreen(true)));
        sw("Hide armor names", () -> ModConfig.hideArmorName, () -> ModConfig.hideArmorName = !ModConfig.hideArmorName);
        sw("Hide tier satchels", () -> ModConfig.satchelHudHideSpecial, () -> ModConfig.satchelHudHideSpecial = !ModConfig.satchelHudHideSpecial);
        // Each hud row is a keyed switch whose state lives on the HUD object found by id, not on
        // ModConfig.
        hud("Command Cooldowns HUD", "cooldown");
        hud("Satchel HUD", "satchel");
        hud("Events HUD", "events");
        hud("Future Events HUD", "futureevents");
        hud("Armor HUD", "armor");
        hud("Mining Tracker HUD", "mining");
        hud("Inventory HUD", "inventory");
        hud("Bandit Box Timer HUD", "banditbox");
        hud("Page Chest HUD", "pagechest");
        hud("Gang Points HUD", "gangpoints");
        hud("Jam Timer HUD", "jamtimer");
        hud("PrisonBreak enchants", "pbenchants");
        hud("Stronghold HUD", "stronghold");
        hud("Chat Notify Popup", "chatnotify");

        section("Future Events");
        // Each label is captured by its own lambdas, so every row reads and flips only its own
        // event. They are added with flag, so they get no key binding.
        for (String ev : ModConfig.FUTURE_EVENT_LABELS) {
            flag(ev, () -> ModConfig.isFutureEventVisible(ev), () -> ModConfig.setFutureEventVisible(ev, !ModConfig.isFutureEventVisible(ev)));
        }

        section("Notifications");
        // The notification editor receives this screen as its argument.
        ROWS.add(new Open("Edit notifications", ChatNotifyScreen::new));
        sw("Chat notifications", () -> ModConfig.chatNotificationsEnabled, () -> ModConfig.chatNotificationsEnabled = !ModConfig.chatNotificationsEnabled);
        sw("Sound alerts", () -> ModConfig.soundAlertsEnabled, () -> ModConfig.soundAlertsEnabled = !ModConfig.soundAlertsEnabled);
        sw("DM notification", () -> ModConfig.msgNotificationEnabled, () -> ModConfig.msgNotificationEnabled = !ModConfig.msgNotificationEnabled);
        // Choosing a sound also plays it (see sound).
        sound("DM sound", () -> ModConfig.msgNotificationSound, v -> ModConfig.msgNotificationSound = v);

        section("Prison Break");
        sw("Prison Break tracker", () -> ModConfig.prisonBreakEnabled, () -> ModConfig.prisonBreakEnabled = !ModConfig.prisonBreakEnabled);
        sw("Hide bonus spam", () -> ModConfig.prisonBreakIgnoreSpam, () -> ModConfig.prisonBreakIgnoreSpam = !ModConfig.prisonBreakIgnoreSpam);
        sw("Treasure finder", () -> ModConfig.prisonBreakTreasureEnabled, () -> ModConfig.prisonBreakTreasureEnabled = !ModConfig.prisonBreakTreasureEnabled);
        sw("Hide treasure chat", () -> ModConfig.prisonBreakTreasureHideChat, () -> ModConfig.prisonBreakTreasureHideChat = !ModConfig.prisonBreakTreasureHideChat);
        sw("Queue notification", () -> ModConfig.prisonBreakNotificationEnabled, () -> ModConfig.prisonBreakNotificationEnabled = !ModConfig.prisonBreakNotificationEnabled);
        sound("Queue sound", () -> ModConfig.prisonBreakNotificationSound, v -> ModConfig.prisonBreakNotificationSound = v);
        sw("Prison Break enchant HUD", () -> ModConfig.prisonBreakEnchantHudEnabled, () -> ModConfig.prisonBreakEnchantHudEnabled = !ModConfig.prisonBreakEnchantHudEnabled);

        section("Ping");
        sw("Ping sharing", () -> PingConfig.pingEnabled, () -> PingConfig.pingEnabled = !PingConfig.pingEnabled);
        // The setter runs on every change in the text box, so each typed character updates the URL
        // and drops the ping session again.
        ROWS.add(new Text("Server URL", () -> PingConfig.pingServerUrl, v -> { PingConfig.pingServerUrl = v; dropPingSession(); }));
        ROWS.add(new Text("API key", () -> PingConfig.pingApiKey, v -> { PingConfig.pingApiKey = v; dropPingSession(); }));
        sw("Gang pings", () -> PingConfig.gangChatPingEnabled, () -> PingConfig.gangChatPingEnabled = !PingConfig.gangChatPingEnabled);
        sw("Truce pings", () -> PingConfig.truceChatPingEnabled, () -> PingConfig.truceChatPingEnabled = !PingConfig.truceChatPingEnabled);
        sw("Read pings from chat", () -> PingConfig.parseChatPings, () -> PingConfig.parseChatPings = !PingConfig.parseChatPings);
        // Left click moves solid to rainbow, and either click wraps around with two entries.
        ROWS.add(new Choice("Beam style", new String[] { "solid", "rainbow" }, new String[] { "Solid", "Rainbow" },
                () -> PingConfig.pingBeamStyle, v -> PingConfig.pingBeamStyle = v));
        num("Beam red", () -> PingConfig.pingColorR, v -> PingConfig.pingColorR = (int) v, 0, 255, 15);
        num("Beam green", () -> PingConfig.pingColorG, v -> PingConfig.pingColorG = (int) v, 0, 255, 15);
        num("Beam blue", () -> PingConfig.pingColorB, v -> PingConfig.pingColorB = (int) v, 0, 255, 15);
        num("Beam width", () -> PingConfig.pingBeamSize, v -> PingConfig.pingBeamSize = v, 0.05, 1.5, 0.05);
        num("Beam opacity", () -> PingConfig.pingBeamOpacity, v -> PingConfig.pingBeamOpacity = v, 0, 1, 0.05);
        num("Label size", () -> PingConfig.pingTextScale, v -> PingConfig.pingTextScale = v, 0.5, 4, 0.1);
        num("Label red", () -> PingConfig.pingTextColorR, v -> PingConfig.pingTextColorR = (int) v, 0, 255, 15);
        num("Label green", () -> PingConfig.pingTextColorG, v -> PingConfig.pingTextColorG = (int) v, 0, 255, 15);
        num("Label blue", () -> PingConfig.pingTextColorB, v -> PingConfig.pingTextColorB = (int) v, 0, 255, 15);
        // Coarse 250-block steps across 250..10000, shown as whole numbers.
        num("Max distance", () -> PingConfig.pingMaxDistance, v -> PingConfig.pingMaxDistance = v, 250, 10000, 250);
        num("Hide within (blocks)", () -> PingConfig.pingHideRadius, v -> PingConfig.pingHideRadius = v, 0, 50, 1);
        // The lower bound of 0.3 keeps far pings from fading fully. Two decimals are shown because
        // the step is below 1.
        num("Far fade alpha", () -> PingConfig.pingMinimumAlpha, v -> PingConfig.pingMinimumAlpha = v, 0.3, 0.95, 0.05);
        sw("Ping icons", () -> PingConfig.pingIconsEnabled, () -> PingConfig.pingIconsEnabled = !PingConfig.pingIconsEnabled);
        sw("Bandit icons", () -> PingConfig.pingBanditIconsEnabled, () -> PingConfig.pingBanditIconsEnabled = !PingConfig.pingBanditIconsEnabled);
        sw("Pulse pings", () -> ModConfig.pulseEnabled, () -> ModConfig.pulseEnabled = !ModConfig.pulseEnabled);
        sw("Ore pulses", () -> ModConfig.pulsePingOres, () -> ModConfig.pulsePingOres = !ModConfig.pulsePingOres);
        sw("Refined pulses", () -> ModConfig.pulsePingRefined, () -> ModConfig.pulsePingRefined = !ModConfig.pulsePingRefined);
        sw("Contraband pulses", () -> ModConfig.pulsePingContraband, () -> ModConfig.pulsePingContraband = !ModConfig.pulsePingContraband);
        sw("Boss pings", () -> ModConfig.bossPingEnabled, () -> ModConfig.bossPingEnabled = !ModConfig.bossPingEnabled);
        sw("Ban panel", () -> ModConfig.banPanelEnabled, () -> ModConfig.banPanelEnabled = !ModConfig.banPanelEnabled);
        sw("Show warnings", () -> ModConfig.banPanelShowWarning, () -> ModConfig.banPanelShowWarning = !ModConfig.banPanelShowWarning);
        sw("Show temp mutes", () -> ModConfig.banPanelShowTempMute, () -> ModConfig.banPanelShowTempMute = !ModConfig.banPanelShowTempMute);
        sw("Show mutes", () -> ModConfig.banPanelShowMute, () -> ModConfig.banPanelShowMute = !ModConfig.banPanelShowMute);
        sw("Show temp bans", () -> ModConfig.banPanelShowTempBan, () -> ModConfig.banPanelShowTempBan = !ModConfig.banPanelShowTempBan);
        sw("Show bans", () -> ModConfig.banPanelShowBan, () -> ModConfig.banPanelShowBan = !ModConfig.banPanelShowBan);
        // Cycles through the four CORNERS ids. Right click goes backwards.
        ROWS.add(new Choice("Ban panel corner", CORNERS, CORNER_NAMES, () -> ModConfig.banPanelCorner, v -> ModConfig.banPanelCorner = v));
        // The ban list ignores the parent argument.
        ROWS.add(new Open("Ban list", p -> new BanPanelScreen()));
        // The toast draws only over the game, so the settings close to show it.
        ROWS.add(new Open("Test Pop Up", p -> { BanPanelToast.enqueueTest(); return null; }));

        section("Tools");
        // Tool screens open fresh and ignore the parent argument.
        ROWS.add(new Open("Energy calculator", p -> new NrgCalculatorScreen()));
        ROWS.add(new Open("Build planner", p -> new BuildPlannerScreen()));
    }

    /**
     * Adds a non-interactive heading row.
     */
    private static void section(String label) {
        ROWS.add(new Header(label));
    }

    /** A switch without a key button (the two gates, future-event visibility). */
    private static void flag(String label, BooleanSupplier on, Runnable flip) {
        // keyed is false, so no key column is drawn or hit-tested, and registerKeybinds skips the
        // row.
        ROWS.add(new Toggle(label, on, flip, false));
    }

    /** A feature switch: its label is also its FeatureKeybinds name and the action-bar text. */
    private static void sw(String label, BooleanSupplier on, Runnable flip) {
        // keyed is true, so the same on/flip pair is given to FeatureKeybinds. A bound key and a
        // click therefore change the same field.
        ROWS.add(new Toggle(label, on, flip, true));
    }

    /**
     * Registers every feature switch with FeatureKeybinds under its label. Runs once, at client
     * start.
     */
    public static void registerKeybinds() {
        // Touching ROWS runs the static initializer first, so the list is complete here. Only
        // Toggle rows with keyed set are registered.
        for (Row row : ROWS) {
            if (row instanceof Toggle t && t.keyed()) FeatureKeybinds.register(t.label(), t.on(), t.flip());
        }
    }

    /**
     * Adds a stepped numeric row; the bounds and step are applied in clickRow.
     */
    private static void num(String label, DoubleSupplier get, DoubleConsumer set, double min, double max, double step) {
        ROWS.add(new Num(label, get, set, min, max, step));
    }

    /** A sound choice plays the chosen sound as a preview, as the notification screen does. */
    private static void sound(String label, Supplier<String> get, Consumer<String> set) {
        // The setter stores the id and then previews it. soundOrBell keeps the preview from
        // receiving a null sound.
        ROWS.add(new Choice(label, SOUND_IDS, SOUND_NAMES, get, v -> { set.accept(v); preview(soundOrBell(v)); }));
    }

    /** HUD switches go through the live HUD, then copy back into HudConfigData. */
    private static void hud(String label, String id) {
        // The HUD is looked up on every read, and a HUD missing from HudRenderer reads as off.
        sw(label, () -> {
            BaseHud h = HudRenderer.getHudById(id);
            return h != null && h.enabled;
        }, () -> {
            BaseHud h = HudRenderer.getHudById(id);
            // With no HUD the flip does nothing. clickRow still calls ModConfig.save afterwards.
            if (h == null) return;
            h.enabled = !h.enabled;
            // HUD state is persisted through HudConfigData, separately from the ModConfig.save
            // that clickRow does next.
            HudConfigData.savePositions();
        });
    }

    /** A new URL or key: forget the token and close the socket so the next tick reconnects. */
    private static void dropPingSession() {
        // Both calls run on each URL or key change.
        PingHttpClient.clearSession();
        PingManager.disconnectWebSocket();
    }

    // ===== Sounds used by the DM and Prison Break queue notifications =====

    public static class_3414 getMsgNotificationSoundEvent() {
        // Same fallback as soundOrBell, applied to the stored DM sound id.
        return soundOrBell(ModConfig.msgNotificationSound);
    }

    /**
     * Same as above for the Prison Break queue sound id.
     */
    public static class_3414 getPrisonBreakNotificationSoundEvent() {
        return soundOrBell(ModConfig.prisonBreakNotificationSound);
    }

    /** soundEventFor gives null for "off"; the callers play the result, so fall back to the bell. */
    private static class_3414 soundOrBell(String id) {
        // If "bell" also yields null, null is returned.
        class_3414 s = ChatNotifySounds.soundEventFor(id);
        return s != null ? s : ChatNotifySounds.soundEventFor("bell");
    }

    private static void preview(class_3414 sound) {
        // Without a client instance or a player there is nothing to play from, so the preview is
        // skipped silently.
        class_310 mc = class_310.method_1551();
        if (mc == null || mc.field_1724 == null) return;
        // Any exception from playing is swallowed, so a failed preview never interrupts the click
        // that changed the setting.
        try {
            mc.field_1724.method_5783(sound, 1.0f, 1.0f);
        } catch (Exception ignored) {}
    }

    // ===== Instance state =====

    private int panelX, panelY, panelH, listX, listY, listW, listH;
    /** Right edge of the controls; key column, toggle column and the wide control end here. */
    private int ctrlRight;
    /**
     * Pixels scrolled from the top of the list. clampScroll keeps it in 0..max.
     */
    private int scrollOffset;
    /** Label of the switch whose key button waits for a key, or null. */
    private String capturing;
    /**
     * Label to text box, for the Text rows visible after the last layout only. It is cleared and
     * refilled by every method_25426.
     */
    private final Map<String, class_342> fields = new LinkedHashMap<>();

    /**
     * The title given to super is the same "Pickle Menu" drawn in the header.
     */
    public ConfigScreen() {
        super(class_2561.method_43470("Pickle Menu"));
    }

    @Override
    protected void method_25426() {
        // Also called on scroll: the text fields are rebuilt at their new rows, keeping focus.
        String focused = null;
        // Records which box had focus before the boxes are discarded, so focus can move to the
        // rebuilt box with the same label.
        for (Map.Entry<String, class_342> e : fields.entrySet()) {
            if (e.getValue().method_25370()) focused = e.getKey();
        }
        // Old boxes and children are dropped first; otherwise every scroll would stack a new box
        // over the old one.
        fields.clear();
        method_37067();
        method_25395(null);

        // The panel is capped at 560 px and keeps 12 px margins. For a 480 px tall window, panelH
        // is 456 and panelY is 12.
        panelH = Math.min(560, field_22790 - 24);
        panelX = (field_22789 - PANEL_W) / 2;
        panelY = (field_22790 - panelH) / 2;
        listX = panelX + 10;
        listW = PANEL_W - 20;
        // The list starts under the header, the hint line and a 4 px gap. Its height leaves room
        // for the footer: with panelH 456, listH is 456 - 28 - 16 - 4 - 30 = 378, about 17 rows.
        listY = panelY + HEADER_H + HINT_H + 4;
        listH = panelH - HEADER_H - HINT_H - 4 - FOOTER_H;
        // Leaves 8 px at the right for the scrollbar strip drawn at the list edge.
        ctrlRight = listX + listW - 8;
        // The window size may have changed listH, so the old offset can now exceed the maximum.
        clampScroll();

        // Boxes start 130 px into the row, after the label, and end at ctrlRight. Their width is
        // listW - 138 = 262.
        int fieldX = listX + 130;
        for (int i = 0; i < ROWS.size(); i++) {
            int y = rowY(i);
            // Only rows wholly inside the list get a widget; widgets are not clipped.
            if (!(ROWS.get(i) instanceof Text t) || y < listY || y + ROW_H > listY + listH) continue;
            class_342 box = new class_342(field_22793, fieldX, y + (ROW_H - CTRL_H) / 2, ctrlRight - fieldX, CTRL_H,
                    class_2561.method_43470(t.label()));
            // Allows up to 256 characters, since URLs and keys can be long.
            box.method_1880(256);
            box.method_1852(t.get().get());
            // Set after the text, so filling the box is not taken for an edit.
            box.method_1863(s -> {
                // Skips the write when the text equals the stored value, so no save happens
                // without a real change.
                if (s.equals(t.get().get())) return;
                t.set().accept(s);
                ModConfig.save();
            });
            // Adds the box as a child and records it so the next layout can find its focus.
            method_37063(box);
            fields.put(t.label(), box);
            // Restores focus to the box rebuilt for the same row, so typing continues after a
            // scroll.
            if (t.label().equals(focused)) {
                method_25395(box);
                box.method_25365(true);
            }
        }

        // The Done button is bottom-right in the footer (x = panelX + 340, width 70) and calls
        // method_25419.
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> method_25419())
                .method_46434(panelX + PANEL_W - 80, panelY + panelH - FOOTER_H + 5, 70, 20).method_46431());
    }

    /**
     * Row top in screen space. For example, row 3 with scrollOffset 30 sits at listY + 66 - 30 =
     * listY + 36.
     */
    private int rowY(int i) {
        return listY + i * ROW_H - scrollOffset;
    }

    private void clampScroll() {
        // The maximum is the content height beyond the list. When all rows fit, it is 0 and the
        // list cannot scroll.
        int maxScroll = Math.max(0, ROWS.size() * ROW_H - listH);
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset));
    }

    // ===== Render =====

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        // Layering runs back to front: dimmed screen, shadow offset by 4 px, panel, header bar and
        // divider.
        g.method_25294(0, 0, field_22789, field_22790, COL_BG);
        g.method_25294(panelX + 4, panelY + 4, panelX + PANEL_W + 4, panelY + panelH + 4, COL_SHADOW);
        g.method_25294(panelX, panelY, panelX + PANEL_W, panelY + panelH, COL_PANEL);
        g.method_25294(panelX, panelY, panelX + PANEL_W, panelY + HEADER_H, COL_HEADER);
        g.method_25294(panelX, panelY + HEADER_H, panelX + PANEL_W, panelY + HEADER_H + 1, COL_DIVIDER);
        g.method_25300(field_22793, "Pickle Menu", panelX + PANEL_W / 2, panelY + 10, 0xFFFFFFFF);
        // The header shows "Active" or "Inactive" from ModConfig.isModActive, right-aligned 10 px
        // inside the panel.
        boolean active = ModConfig.isModActive();
        String state = active ? "Active" : "Inactive";
        g.method_51433(field_22793, state, panelX + PANEL_W - 10 - field_22793.method_1727(state), panelY + 10,
                active ? COL_ON : COL_MUTED, false);
        // The hint line matches clickRow and method_25404: right click goes back or clears a
        // binding, and Esc while capturing clears a binding.
        g.method_51433(field_22793, "Right-click steps back. Key buttons: press a key, Esc clears.",
                panelX + 10, panelY + HEADER_H + 5, COL_MUTED, false);

        renderRows(g, mouseX, mouseY);
        // After the rows, so the text fields and the Done button draw on top.
        super.method_25394(g, mouseX, mouseY, delta);
    }

    /**
     * Draws the list frame, every row at least partly inside it, and a scrollbar when content
     * overflows.
     */
    private void renderRows(class_332 g, int mouseX, int mouseY) {
        g.method_25294(listX - 1, listY - 1, listX + listW + 1, listY + listH + 1, COL_DIVIDER);
        g.method_25294(listX, listY, listX + listW, listY + listH, COL_LIST);
        // Column x positions match the hit tests in clickRow, which are measured from ctrlRight.
        int keyX = ctrlRight - W_KEY;
        int togX = keyX - GAP - W_TOG;
        int wideX = ctrlRight - W_CTRL;

        // Must stay paired with the method_44380 call after the loop that draws the rows.
        g.method_44379(listX, listY, listX + listW, listY + listH);
        for (int i = 0; i < ROWS.size(); i++) {
            int y = rowY(i);
            // Skips rows wholly above or below the list; rows cut by an edge are still drawn.
            if (y + ROW_H <= listY || y >= listY + listH) continue;
            Row row = ROWS.get(i);
            // Centres the text line in the 22 px row, and cy centres the 16 px controls the same
            // way.
            int textY = y + (ROW_H - field_22793.field_2000) / 2;
            int cy = y + (ROW_H - CTRL_H) / 2;
            if (row instanceof Header) {
                g.method_25294(listX + 1, y, listX + listW - 1, y + ROW_H - 1, COL_HEADER);
                g.method_25294(listX + 1, y, listX + 3, y + ROW_H - 1, COL_ACCENT);
                g.method_51433(field_22793, row.label(), listX + 8, textY, 0xFFFFFFFF, false);
                continue;
            }
            // The hover test also requires the mouse to be inside the list, so a row cut by the
            // list edge only highlights over its visible part. The last pixel line is the gap
            // between rows.
            boolean hover = mouseX >= listX && mouseX < listX + listW && mouseY >= y && mouseY < y + ROW_H - 1
                    && mouseY >= listY && mouseY < listY + listH;
            g.method_25294(listX + 1, y, listX + listW - 1, y + ROW_H - 1,
                    hover ? COL_ROW_HOVER : ((i & 1) == 0 ? COL_ROW : COL_ROW_ALT));
            g.method_51433(field_22793, row.label(), listX + 12, textY, COL_TEXT, false);

            if (row instanceof Toggle t) {
                boolean on = t.on().getAsBoolean();
                ctrl(g, togX, cy, W_TOG, on ? COL_ON_BG : COL_CTRL, on ? "On" : "Off", on ? COL_ON : COL_MUTED);
                if (t.keyed()) {
                    // The key button shows "> ? <" only for the row whose label matches capturing.
                    // Other rows show their current binding.
                    boolean cap = t.label().equals(capturing);
                    ctrl(g, keyX, cy, W_KEY, cap ? COL_CAPTURE : COL_CTRL,
                            cap ? "> ? <" : FeatureKeybinds.keyName(FeatureKeybinds.keyFor(t.label())),
                            cap ? COL_ACCENT : COL_TEXT);
                }
            } else if (row instanceof Num n) {
                ctrl(g, wideX, cy, CTRL_H, COL_CTRL, "-", COL_TEXT);
                ctrl(g, ctrlRight - CTRL_H, cy, CTRL_H, COL_CTRL, "+", COL_TEXT);
                double v = n.get().getAsDouble();
                // Locale.ROOT always gives a dot as the separator. For example, 0.35 shows as
                // "0.35", and 240.0 with step 15 shows as "240".
                String shown = n.step() < 1 ? String.format(Locale.ROOT, "%.2f", v) : String.valueOf(Math.round(v));
                g.method_25300(field_22793, shown, wideX + W_CTRL / 2, cy + 4, COL_VALUE);
            } else if (row instanceof Choice c) {
                // An unknown id gives -1, and the raw value is shown instead of a name.
                int idx = Arrays.asList(c.ids()).indexOf(c.get().get());
                String shown = idx >= 0 ? c.names()[idx] : String.valueOf(c.get().get());
                ctrl(g, wideX, cy, W_CTRL, COL_CTRL, "< " + shown + " >", COL_VALUE);
            } else if (row instanceof Open) {
                ctrl(g, wideX, cy, W_CTRL, COL_CTRL, "Open", COL_ACCENT);
            }
            // Text rows: the class_342 widget draws itself.
        }
        g.method_44380();

        // Scrollbar, as in ChatNotifyScreen.
        int totalH = ROWS.size() * ROW_H;
        if (totalH > listH) {
            int knobH = Math.max(16, (int) ((float) listH / totalH * listH));
            // The knob top goes from listY to listY + listH - knobH as the offset goes from 0 to
            // its maximum. The divisor is positive inside this branch.
            int knobY = listY + (int) ((float) scrollOffset / (totalH - listH) * (listH - knobH));
            g.method_25294(listX + listW - 3, listY, listX + listW, listY + listH, 0xFF111114);
            g.method_25294(listX + listW - 3, knobY, listX + listW, knobY + knobH, COL_ACCENT);
        }
    }

    /** A bordered control box with a centred label (drawCtrl of ChatNotifyScreen). */
    private void ctrl(class_332 g, int x, int y, int w, int bg, String label, int color) {
        // Fills the box and then draws 1 px borders on all four sides. The label sits 4 px down,
        // which roughly centres the font in CTRL_H.
        g.method_25294(x, y, x + w, y + CTRL_H, bg);
        g.method_25294(x, y, x + w, y + 1, COL_CTRL_BORDER);
        g.method_25294(x, y + CTRL_H - 1, x + w, y + CTRL_H, COL_CTRL_BORDER);
        g.method_25294(x, y, x + 1, y + CTRL_H, COL_CTRL_BORDER);
        g.method_25294(x + w - 1, y, x + w, y + CTRL_H, COL_CTRL_BORDER);
        g.method_25300(field_22793, label, x + w / 2, y + 4, color);
    }

    // ===== Input =====

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        // Button 0 is the left button and button 1 is the right button, which the code calls back.
        double mx = click.comp_4798(), my = click.comp_4799();
        boolean back = click.method_74245() == 1;
        // Any click ends a pending key capture; a click on a key button starts a new one below.
        capturing = null;
        // Only left or right clicks inside the list rectangle are handled as row clicks.
        // Everything else goes to the widgets through super.
        if ((click.method_74245() == 0 || back) && mx >= listX && mx < listX + listW && my >= listY && my < listY + listH) {
            // Converts the y position to a row index through the scroll offset. For example, my =
            // listY + 50 with scrollOffset 30 gives (50 + 30) / 22 = 3.
            int i = (int) ((my - listY + scrollOffset) / ROW_H);
            // Text rows fall through to the widgets.
            if (i >= 0 && i < ROWS.size() && !(ROWS.get(i) instanceof Text)) {
                // Unfocuses any text box, so later key presses are not typed into it.
                method_25395(null);
                clickRow(ROWS.get(i), mx, back);
                return true;
            }
        }
        return super.method_25402(click, doubled);
    }

    /**
     * Applies one click to one row, then saves unless the branch returned early.
     */
    private void clickRow(Row row, double mx, boolean back) {
        if (row instanceof Toggle t) {
            // The key column runs from ctrlRight - 50 to the list edge. Either button anywhere
            // else in the row, the label included, flips the switch.
            if (t.keyed() && mx >= ctrlRight - W_KEY) {
                // Left click waits for a key; right click clears the binding (setKey saves).
                if (back) FeatureKeybinds.setKey(t.label(), -1);
                else capturing = t.label();
                // No ModConfig.save here, because the binding is stored by FeatureKeybinds.
                return;
            }
            t.flip().run();
        } else if (row instanceof Num n) {
            // Only the "-" box at the left of the wide column and the "+" box at ctrlRight count.
            // Clicks on the value between them do nothing and are not saved.
            int dir;
            if (mx >= ctrlRight - W_CTRL && mx < ctrlRight - W_CTRL + CTRL_H) dir = -1;
            else if (mx >= ctrlRight - CTRL_H && mx < ctrlRight) dir = 1;
            else return;
            // The value is clamped before rounding. For example, 1.45 + 0.05 gives 1.5 for beam
            // width, a further click stays at 1.5, and a drift such as 0.30000000000000004 becomes
            // 0.3.
            double v = Math.max(n.min(), Math.min(n.max(), n.get().getAsDouble() + dir * n.step()));
            // Rounded so repeated 0.05 steps do not drift.
            n.set().accept(Math.round(v * 1000.0) / 1000.0);
        } else if (row instanceof Choice c) {
            // Left click moves forward and right click moves back by adding count - 1 modulo
            // count. With the four corners, right click on index 0 gives (0 + 3) % 4 = 3, which is
            // "BOTTOM_RIGHT".
            int count = c.ids().length;
            int cur = Arrays.asList(c.ids()).indexOf(c.get().get());
            c.set().accept(c.ids()[cur < 0 ? 0 : (cur + (back ? count - 1 : 1)) % count]);
        } else if (row instanceof Open o) {
            // Only a left click opens the screen. Opening changes no setting, so it returns before
            // saving.
            if (!back) field_22787.method_1507(o.screen().apply(this));
            return;
        } else {
            // Header rows end here without saving.
            return;
        }
        // Every handled change is saved at once; there is no cancel.
        ModConfig.save();
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        // Wheel input outside the list is left to super.
        if (mouseX >= listX && mouseX < listX + listW && mouseY >= listY && mouseY < listY + listH) {
            int before = scrollOffset;
            // Two rows per wheel notch; a positive value scrolls toward the top.
            scrollOffset -= (int) (vertical * ROW_H * 2);
            clampScroll();
            // The layout is rebuilt only when the offset actually changed, so the text boxes move
            // with their rows and stay hidden outside the list.
            if (scrollOffset != before) method_25426();
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontal, vertical);
    }

    @Override
    public boolean method_25404(class_11908 key) {
        // While a key button is waiting, the next key becomes its binding. Esc stores -1, which
        // clears it, and the key is consumed so it does not close the screen.
        if (capturing != null) {
            int code = key.method_74228();
            FeatureKeybinds.setKey(capturing, code == GLFW.GLFW_KEY_ESCAPE ? -1 : code);
            capturing = null;
            return true;
        }
        // Otherwise Esc closes the screen back to the game (class_437's default).
        return super.method_25404(key);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
