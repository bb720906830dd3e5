/*
 * Holds the client's settings in public static fields that other code reads and writes directly,
 * and keeps them in one pretty-printed JSON file in the Fabric config directory. save() copies
 * these statics, along with values held in PingConfig and HudConfigData, into a fresh ConfigData
 * snapshot and writes it with Gson. load() parses the file into a JsonObject and a ConfigData,
 * then copies values back: some are clamped, and keys checked with has() keep the in-memory value
 * when absent or null. Both methods get the file from getConfigFile, which first renames a legacy
 * file when only that one exists. Upcoming-event visibility is kept in a map keyed by trimmed,
 * lower-cased label, and load() rebuilds its defaults each time.
 */
package com.galretix;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galretix.features.hud.HudConfigData;
import com.galretix.features.mrping.PingConfig;
import com.galretix.features.notify.ChatNotifyDefaults;
import com.galretix.features.notify.ChatNotifyRule;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All state is static, so there is one configuration per process and nothing here is instantiated;
 * load() and save() are the only points where it meets the disk.
 */
@Environment(EnvType.CLIENT)
public class ModConfig {
    /**
     * Used only to report save and load failures, which are logged with the exception message and
     * then swallowed rather than rethrown.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("galretix");
    /**
     * The same instance serializes and deserializes ConfigData, so ConfigData's field names are
     * exactly the JSON keys in the file.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    
    /**
     * Master switch read by isModActive. load() copies it without a has() check, so a file missing
     * this key sets it to ConfigData's initializer, true.
     */
    public static boolean modEnabled = true;
    
    // Keybind per feature
    public static Map<String, Integer> featureKeybinds = new HashMap<>();
    
    /**
     * Check if mod should be active on current server
     */
    public static boolean isModActive() {
        // Because && short-circuits, ServerCheck is not consulted at all while modEnabled is
        // false.
        return modEnabled && ServerCheck.isAllowedHere();
    }
    
    /**
     * Gives the same result as isModActive in every case; it only delegates.
     */
    public static boolean isModActiveOnServer() {
        return isModActive();
    }
    
    /**
     * Copied on load without a has() check or any range check, so whatever integer the file holds
     * is taken as is; a missing key yields 45 from ConfigData.
     */
    public static int near = 45;
    
    /**
     * Copied on load without a has() check or range check. -1 is the initializer on both the
     * static and the ConfigData side.
     */
    public static int favoritePvPage = -1;
    public static boolean betterPVEnabled = true;
    public static boolean pvSearchEnabled = true;
    public static boolean pvClassicMode = true;
    public static boolean cooldownTimerEnabled = false;
    public static boolean cooldownTimerShortFormat = false;
    public static boolean cooldownCombatTimerEnabled = true;
    public static boolean jamTimerEnabled = false;
    public static boolean jamBlockPetsHighlightEnabled = true;
    public static boolean hideArmorName = false;
    public static boolean blinkWarpEnabled = false;
    /**
     * The three colour channels and the opacity below are loaded without a has() check and without
     * clamping, so out-of-range values in the file pass straight through.
     */
    public static int blinkWarpColorR = 0;
    public static int blinkWarpColorG = 255;
    public static int blinkWarpColorB = 100;
    public static float blinkWarpOpacity = 0.6f;
    public static boolean booksDetailEnabled = true;
    public static boolean gangPointsTooltipEnabled = true;
    public static boolean pickaxeDropProtect = true;
    public static boolean hideLightningEnabled = true;
    public static boolean serverOnlyEnabled = true;
    public static boolean sprintEnabled = false;
    public static boolean peacefulMiningEnabled = true;
    /** Transparent players: make other nearby players semi-transparent */
    public static boolean playerTransparencyEnabled = false;
    /**
     * On load this is clamped to 0.0–1.0 when its key is present; for example 1.7 becomes 1.0 and
     * -0.2 becomes 0.0.
     */
    public static float playerTransparencyOpacity = 0.5f;
    /**
     * On load this is clamped to 1.0–10.0 when present; for example 0.25 becomes 1.0 and 12
     * becomes 10.0.
     */
    public static double playerTransparencyRadius = 5.0;
    public static boolean useItemWhileMiningEnabled = true;
    public static boolean itemOverlayEnabled = true;
    public static boolean playerSizeEnabled = false;
    /**
     * On load this is clamped to 0.5–3.0 when present; for example 4.2 becomes 3.0.
     */
    public static double playerSizeScale = 1.0;
    public static boolean heldItemScaleEnabled = false;
    /**
     * All four scales are clamped to 10–200 on every load, even when the key is absent. A file
     * value of 5 becomes 10, and a missing key takes ConfigData's 50 or 100, which the clamp
     * leaves unchanged.
     */
    public static int heldItemPickaxeScale = 50;
    public static int heldItemSwordScale = 100;
    public static int heldItemAxeScale = 100;
    public static int heldItemOtherScale = 100;
    /** Adjustable 3D offsets for how the held item renders. */
    public static double heldItemPosX = 0.0;
    /**
     * Like X, this and Z are clamped to -2.0–2.0 on every load; for example -3.5 becomes -2.0.
     */
    public static double heldItemPosY = 0.0;
    public static double heldItemPosZ = 0.0;
    public static boolean chatButtonsEnabled = false;
    public static boolean chatButtonsHideAd = false;
    /**
     * Replaced on load only when the key is present and non-null, so a missing or null value keeps
     * the current channel.
     */
    public static String lastChatChannel = "PUBLIC";
    /**
     * save() hands this same map to ConfigData without copying it. load() clears and refills this
     * instance instead of replacing it, so any code holding a reference to it sees the loaded
     * entries.
     */
    public static Map<String, String> lastChatChannelByPlanet = new HashMap<>();
    public static boolean msgNotificationEnabled = false;
    /**
     * A null value in the snapshot becomes "bell" on load. A missing key also yields "bell"
     * through ConfigData's initializer.
     */
    public static String msgNotificationSound = "bell";
    public static boolean texturePackEnabled = true;
    public static boolean texPackPagesEnabled = true;
    public static boolean texPackBanditBoxEnabled = true;
    public static boolean texPackBanditBoxKeyEnabled = true;
    public static boolean texPackSlotBotEnabled = true;
    public static boolean texPackBoosterEnabled = true;
    public static boolean texPackPrisonBreakEnabled = true;
    public static boolean smallPowerballEnabled = true;
    public static boolean chatNotificationsEnabled = true;
    /**
     * Starts as the defaults list. load() replaces it only when the key is present, then always
     * passes the resulting list to ChatNotifyDefaults.ensureDefaults. save() serializes this list
     * itself, not a copy.
     */
    public static List<ChatNotifyRule> chatNotifications = ChatNotifyDefaults.allDefaults();
    public static boolean soundAlertsEnabled = true;
    public static boolean banPanelEnabled = true;
    public static boolean banPanelShowWarning = true;
    public static boolean banPanelShowTempMute = true;
    public static boolean banPanelShowMute = true;
    public static boolean banPanelShowTempBan = true;
    public static boolean banPanelShowBan = true;
    /**
     * Kept as a free-form string; load() takes the file's value when it is present and non-null
     * and does not check it against any set of corners.
     */
    public static String banPanelCorner = "TOP_RIGHT";
    public static boolean prisonBreakEnabled = true;
    public static boolean prisonBreakIgnoreSpam = false;
    public static boolean pulseEnabled = true;
    public static boolean bossPingEnabled = true;
    public static boolean pulsePingOres = true;
    public static boolean pulsePingRefined = true;
    public static boolean pulsePingContraband = true;
    public static boolean satchelHudHideSpecial = false;
    public static boolean clueScrollNumberEnabled = true;
    /**
     * This list and the colour map below are copied in both directions, so the statics never share
     * a collection with a ConfigData snapshot.
     */
    public static List<Integer> clueScrollOrder = new ArrayList<>();
    public static Map<String, Integer> clueScrollColors = new HashMap<>();
    public static boolean itemOverlayBoosterEnabled = true;
    public static boolean prisonBreakTreasureEnabled = false;
    public static boolean prisonBreakTreasureHideChat = false;
    public static boolean prisonBreakNotificationEnabled = true;
    public static String prisonBreakNotificationSound = "levelup";
    public static boolean prisonBreakEnchantHudEnabled = true;
    /**
     * Stored in JSON as a list. On load it is rebuilt as a HashSet, so duplicate entries collapse.
     * It is copied without a has() check, so a file missing the key yields an empty set, and so
     * does a null value.
     */
    public static Set<String> hiddenFeatures = new HashSet<>();
    /**
     * On load, the map Gson built is assigned directly when the key is present and non-null. Each
     * value is an int array kept per key.
     */
    public static Map<String, int[]> configPanelPositions = new HashMap<>();
    /**
     * The array reference is final, but its elements can still be changed. It seeds
     * defaultFutureEventVisibility, which stores each label in normalized form; for example "Altar
     * Spawn" is keyed as "altar spawn".
     */
    public static final String[] FUTURE_EVENT_LABELS = {
        "Meteorite",
        "Merchant",
        "Meteor",
        "KOTH",
        "Altar Spawn",
        "Jackpot",
        "Flash Sale",
        "PrisonBreak",
        "Credit Shop Reset",
        "Next Level Cap Day Unlock",
        "Next Reboot"
    };
    /**
     * Always keyed by normalized labels. load() replaces it wholesale, so entries changed through
     * setFutureEventVisible but never saved are lost on the next load.
     */
    public static Map<String, Boolean> futureEventVisibility = defaultFutureEventVisibility();

    /**
     * A null or blank label counts as visible. Otherwise the label is normalized, so " KOTH " is
     * looked up as "koth". If the map has no entry, the defaults decide, and a label unknown to
     * the defaults is visible. For example, a missing "Meteorite" entry falls back to the default,
     * false. Each miss rebuilds the whole default map.
     */
    public static boolean isFutureEventVisible(String label) {
        if (label == null || label.isBlank()) {
            return true;
        }
        String key = normalizeFutureEventLabel(label);
        Boolean visible = futureEventVisibility.get(key);
        return visible != null ? visible : defaultFutureEventVisibility().getOrDefault(key, true);
    }

    /**
     * Null or blank labels are ignored. Because the key is normalized, "Flash Sale" and "flash
     * sale" write the same entry. The change stays in memory until save() is called.
     */
    public static void setFutureEventVisible(String label, boolean visible) {
        if (label == null || label.isBlank()) {
            return;
        }
        futureEventVisibility.put(normalizeFutureEventLabel(label), visible);
    }

    /**
     * Builds a new LinkedHashMap in FUTURE_EVENT_LABELS order with every label visible, then
     * overrides two of them. put on an existing key keeps that key's original position, so the
     * order is unchanged.
     */
    private static Map<String, Boolean> defaultFutureEventVisibility() {
        Map<String, Boolean> defaults = new LinkedHashMap<>();
        for (String label : FUTURE_EVENT_LABELS) {
            defaults.put(normalizeFutureEventLabel(label), true);
        }
        // Hidden by default.
        defaults.put("meteorite", false);
        // These literals must match the normalized labels exactly; a different spelling would add
        // a new key instead of overriding a default.
        defaults.put("credit shop reset", false);
        return defaults;
    }

    private static String normalizeFutureEventLabel(String label) {
        // Locale.ROOT keeps lower-casing independent of the user's default locale, where rules
        // such as Turkish dotted and dotless i would otherwise change the keys. A null label would
        // throw here, which is why the callers check for null first.
        return label.trim().toLowerCase(Locale.ROOT);
    }

    // Inner class for JSON serialization of the config file.
    @Environment(EnvType.CLIENT)
    private static class ConfigData {
        /**
         * Mirrors the file's layout, including the PingConfig and HudConfigData values. Gson fills
         * these package-private fields by reflection, and any field whose key is absent keeps the
         * initializer shown here. Some initializers differ from the matching static defaults.
         */
        boolean modEnabled = true;
        int near = 45;
        
        int favoritePvPage = -1;
        boolean betterPVEnabled = true;
        boolean pvSearchEnabled = true;
        boolean pvClassicMode = true;
        boolean cooldownTimerEnabled = true;
        boolean cooldownTimerShortFormat = false;
        boolean cooldownCombatTimerEnabled = true;
        boolean jamTimerEnabled = true;
        boolean jamBlockPetsHighlightEnabled = true;
        boolean hideArmorName = false;
        boolean blinkWarpEnabled = true;
        int blinkWarpColorR = 0;
        int blinkWarpColorG = 255;
        int blinkWarpColorB = 100;
        float blinkWarpOpacity = 0.6f;
        boolean booksDetailEnabled = true;
        boolean serverOnlyEnabled = true;
        boolean hideLightningEnabled = true;
        boolean gangPointsTooltipEnabled = true;
        boolean pickaxeDropProtect = true;
        boolean sprintEnabled = false;
        boolean peacefulMiningEnabled = true;
        boolean playerTransparencyEnabled = false;
        float playerTransparencyOpacity = 0.5f;
        double playerTransparencyRadius = 5.0;
        boolean useItemWhileMiningEnabled = true;
        boolean itemOverlayEnabled = true;
        boolean playerSizeEnabled = false;
        double playerSizeScale = 1.0;
        boolean heldItemScaleEnabled = true;
        int heldItemPickaxeScale = 50;
        int heldItemSwordScale = 100;
        int heldItemAxeScale = 100;
        int heldItemOtherScale = 100;
        double heldItemPosX = 0.0;
        double heldItemPosY = 0.0;
        double heldItemPosZ = 0.0;
        boolean chatButtonsEnabled = true;
        boolean chatButtonsHideAd = false;
        String lastChatChannel = "PUBLIC";
        Map<String, String> lastChatChannelByPlanet = new HashMap<>();
        boolean msgNotificationEnabled = true;
        String msgNotificationSound = "bell";
        List<String> hiddenFeatures = new ArrayList<>();
        Map<String, int[]> configPanelPositions = new HashMap<>();
        boolean pingEnabled = false;
        /**
         * Empty strings are the defaults for both of these. load() also turns an explicit JSON
         * null into an empty string.
         */
        String pingServerUrl = "";
        String pingApiKey = "";
        boolean gangChatPingEnabled = true;
        boolean truceChatPingEnabled = false;
        boolean parseChatPings = true;
        /**
         * A missing key leaves "solid" in place, while an explicit JSON null reaches load() as
         * null and is replaced there by its own fallback string.
         */
        String pingBeamStyle = "solid";
        int pingColorR = 85;
        int pingColorG = 85;
        int pingColorB = 255;
        double pingBeamSize = 0.3;
        double pingBeamOpacity = 0.6;
        double pingHideRadius = 5.0;
        double pingTextScale = 1.5;
        int pingTextColorR = 255;
        int pingTextColorG = 255;
        int pingTextColorB = 255;
        double pingMaxDistance = 10000.0;
        double pingMinimumAlpha = 0.4;
        double pingTextScalePerBlock = 50.0;
        boolean pingIconsEnabled = true;
        boolean pingBanditIconsEnabled = true;
        int cooldownHudX = 10;
        int cooldownHudY = 10;
        boolean cooldownHudEnabled = true;
        int satchelHudX = 10;
        int satchelHudY = 120;
        boolean satchelHudEnabled = true;
        int eventHudX = 10;
        int eventHudY = 230;
        boolean eventHudEnabled = true;
        int futureEventHudX = 10;
        int futureEventHudY = 300;
        boolean futureEventHudEnabled = true;
        int armorHudX = 10;
        int armorHudY = 340;
        boolean armorHudEnabled = true;
        String armorHudTextAlign = "LEFT";
        int miningHudX = 10;
        int miningHudY = 450;
        boolean miningHudEnabled = true;
        int inventoryHudX = 10;
        int inventoryHudY = 670;
        boolean inventoryHudEnabled = true;
        int banditBoxHudX = 10;
        int banditBoxHudY = 780;
        boolean banditBoxHudEnabled = true;
        int pageChestHudX = 10;
        int pageChestHudY = 890;
        boolean pageChestHudEnabled = true;
        int gangPointsHudX = 10;
        int gangPointsHudY = 250;
        boolean gangPointsHudEnabled = true;
        int jamTimerHudX = 10;
        int jamTimerHudY = 900;
        boolean jamTimerHudEnabled = true;
        int prisonBreakEnchantHudX = 10;
        int prisonBreakEnchantHudY = 1000;
        /**
         * Holds HudConfigData.prisonBreakEnchantHudEnabled under a different key name. The
         * separate prisonBreakEnchantHudEnabled field further down holds ModConfig's own static of
         * that name, so the two keys feed two different settings.
         */
        boolean prisonBreakEnchantHudVisible = true;
        int strongholdHudX = 10;
        int strongholdHudY = 1040;
        boolean strongholdHudEnabled = true;
        int chatNotifyHudX = -1;
        int chatNotifyHudY = -1;
        boolean chatNotifyHudEnabled = true;
        /**
         * save() fills this with a copy of HudConfigData.hudScales. load() assigns the map Gson
         * built back to HudConfigData.
         */
        Map<String, Float> hudScales = new HashMap<>();
        Map<String, Integer> featureKeybinds = new HashMap<>();
        boolean texturePackEnabled = true;
        boolean texPackPagesEnabled = true;
        boolean texPackBanditBoxEnabled = true;
        boolean texPackBanditBoxKeyEnabled = true;
        boolean texPackSlotBotEnabled = true;
        boolean texPackBoosterEnabled = true;
        boolean texPackPrisonBreakEnabled = true;
        boolean smallPowerballEnabled = true;
        boolean chatNotificationsEnabled = true;
        List<ChatNotifyRule> chatNotifications = new ArrayList<>();
        boolean soundAlertsEnabled = true;
        boolean banPanelEnabled = true;
        boolean banPanelShowWarning = true;
        boolean banPanelShowTempMute = true;
        boolean banPanelShowMute = true;
        boolean banPanelShowTempBan = true;
        boolean banPanelShowBan = true;
        String banPanelCorner = "TOP_RIGHT";
        boolean prisonBreakEnabled = true;
        boolean prisonBreakIgnoreSpam = false;
        boolean pulseEnabled = true;
        boolean bossPingEnabled = true;
        boolean pulsePingOres = true;
        boolean pulsePingRefined = true;
        boolean pulsePingContraband = true;
        boolean satchelHudHideSpecial = false;
        boolean clueScrollNumberEnabled = true;
        List<Integer> clueScrollOrder = new ArrayList<>();
        Map<String, Integer> clueScrollColors = new HashMap<>();
        boolean itemOverlayBoosterEnabled = true;
        boolean prisonBreakTreasureEnabled = false;
        boolean prisonBreakTreasureHideChat = false;
        boolean prisonBreakNotificationEnabled = true;
        String prisonBreakNotificationSound = "levelup";
        boolean prisonBreakEnchantHudEnabled = true;
        Map<String, Boolean> futureEventVisibility = new LinkedHashMap<>();
    }
    
    /**
     * Resolves the file inside the Fabric config directory and runs on every save and load. The
     * rename only happens when the current file is missing and the legacy file exists.
     */
    private static File getConfigFile() {
        Path dir = FabricLoader.getInstance().getConfigDir();
        File current = dir.resolve("Mexican.json").toFile();
        if (!current.exists()) {
            // Migrate from the legacy file name.
            File legacy = dir.resolve("mrtimer96.json").toFile();
            if (legacy.exists()) {
                try {
                    // renameTo signals most failures by returning false rather than throwing, and
                    // that result is ignored. If the rename fails, the current file stays missing,
                    // so load() writes a fresh file from the statics and the legacy file remains
                    // on disk.
                    boolean ignored = legacy.renameTo(current);
                } catch (Exception ignored) {}
            }
        }
        return current;
    }
    
    public static void save() {
        try {
            // A new snapshot each call, so nothing from an earlier save carries over.
            ConfigData d = new ConfigData();
            d.modEnabled = modEnabled;
            
            d.near = near;
            
            d.favoritePvPage = favoritePvPage;
            d.betterPVEnabled = betterPVEnabled;
            d.pvSearchEnabled = pvSearchEnabled;
            d.pvClassicMode = pvClassicMode;
            d.cooldownTimerEnabled = cooldownTimerEnabled;
            d.cooldownTimerShortFormat = cooldownTimerShortFormat;
            d.cooldownCombatTimerEnabled = cooldownCombatTimerEnabled;
            d.jamTimerEnabled = jamTimerEnabled;
            d.jamBlockPetsHighlightEnabled = jamBlockPetsHighlightEnabled;
            d.hideArmorName = hideArmorName;
            d.blinkWarpEnabled = blinkWarpEnabled;
            d.blinkWarpColorR = blinkWarpColorR;
            d.blinkWarpColorG = blinkWarpColorG;
            d.blinkWarpColorB = blinkWarpColorB;
            d.blinkWarpOpacity = blinkWarpOpacity;
            d.booksDetailEnabled = booksDetailEnabled;
            d.serverOnlyEnabled = serverOnlyEnabled;
            d.hideLightningEnabled = hideLightningEnabled;
            d.gangPointsTooltipEnabled = gangPointsTooltipEnabled;
            d.pickaxeDropProtect = pickaxeDropProtect;
            d.sprintEnabled = sprintEnabled;
            d.peacefulMiningEnabled = peacefulMiningEnabled;
            d.playerTransparencyEnabled = playerTransparencyEnabled;
            d.playerTransparencyOpacity = playerTransparencyOpacity;
            d.playerTransparencyRadius = playerTransparencyRadius;
            d.useItemWhileMiningEnabled = useItemWhileMiningEnabled;
            d.itemOverlayEnabled = itemOverlayEnabled;
            d.playerSizeEnabled = playerSizeEnabled;
            d.playerSizeScale = playerSizeScale;
            d.heldItemScaleEnabled = heldItemScaleEnabled;
            d.heldItemPickaxeScale = heldItemPickaxeScale;
            d.heldItemSwordScale = heldItemSwordScale;
            d.heldItemAxeScale = heldItemAxeScale;
            d.heldItemOtherScale = heldItemOtherScale;
            d.heldItemPosX = heldItemPosX;
            d.heldItemPosY = heldItemPosY;
            d.heldItemPosZ = heldItemPosZ;
            d.chatButtonsEnabled = chatButtonsEnabled;
            d.chatButtonsHideAd = chatButtonsHideAd;
            d.lastChatChannel = lastChatChannel;
            // The snapshot shares this map instead of copying it; that is harmless because it is
            // serialized immediately below.
            d.lastChatChannelByPlanet = lastChatChannelByPlanet;
            d.msgNotificationEnabled = msgNotificationEnabled;
            d.msgNotificationSound = msgNotificationSound;
            // Converts the set to the list type ConfigData stores. The array order in the file
            // follows HashSet iteration, not insertion order.
            d.hiddenFeatures = new ArrayList<>(hiddenFeatures);
            d.configPanelPositions = new HashMap<>(configPanelPositions);
            d.pingEnabled = PingConfig.pingEnabled;
            d.pingServerUrl = PingConfig.pingServerUrl;
            d.pingApiKey = PingConfig.pingApiKey;
            d.gangChatPingEnabled = PingConfig.gangChatPingEnabled;
            d.truceChatPingEnabled = PingConfig.truceChatPingEnabled;
            d.parseChatPings = PingConfig.parseChatPings;
            d.pingBeamStyle = PingConfig.pingBeamStyle;
            d.pingColorR = PingConfig.pingColorR;
            d.pingColorG = PingConfig.pingColorG;
            d.pingColorB = PingConfig.pingColorB;
            d.pingBeamSize = PingConfig.pingBeamSize;
            d.pingBeamOpacity = PingConfig.pingBeamOpacity;
            d.pingTextScale = PingConfig.pingTextScale;
            d.pingTextColorR = PingConfig.pingTextColorR;
            d.pingTextColorG = PingConfig.pingTextColorG;
            d.pingTextColorB = PingConfig.pingTextColorB;
            d.pingMaxDistance = PingConfig.pingMaxDistance;
            d.pingMinimumAlpha = PingConfig.pingMinimumAlpha;
            d.pingTextScalePerBlock = PingConfig.pingTextScalePerBlock;
            d.pingHideRadius = PingConfig.pingHideRadius;
            d.pingIconsEnabled = PingConfig.pingIconsEnabled;
            d.pingBanditIconsEnabled = PingConfig.pingBanditIconsEnabled;
            d.cooldownHudX = HudConfigData.cooldownHudX;
            d.cooldownHudY = HudConfigData.cooldownHudY;
            d.cooldownHudEnabled = HudConfigData.cooldownHudEnabled;
            d.satchelHudX = HudConfigData.satchelHudX;
            d.satchelHudY = HudConfigData.satchelHudY;
            d.satchelHudEnabled = HudConfigData.satchelHudEnabled;
            d.eventHudX = HudConfigData.eventHudX;
            d.eventHudY = HudConfigData.eventHudY;
            d.eventHudEnabled = HudConfigData.eventHudEnabled;
            d.futureEventHudX = HudConfigData.futureEventHudX;
            d.futureEventHudY = HudConfigData.futureEventHudY;
            d.futureEventHudEnabled = HudConfigData.futureEventHudEnabled;
            d.armorHudX = HudConfigData.armorHudX;
            d.armorHudY = HudConfigData.armorHudY;
            d.armorHudEnabled = HudConfigData.armorHudEnabled;
            d.armorHudTextAlign = HudConfigData.armorHudTextAlign;
            d.miningHudX = HudConfigData.miningHudX;
            d.miningHudY = HudConfigData.miningHudY;
            d.miningHudEnabled = HudConfigData.miningHudEnabled;
            d.hudScales = new HashMap<>(HudConfigData.hudScales);
            d.featureKeybinds = new HashMap<>(featureKeybinds);
            d.inventoryHudX = HudConfigData.inventoryHudX;
            d.inventoryHudY = HudConfigData.inventoryHudY;
            d.inventoryHudEnabled = HudConfigData.inventoryHudEnabled;
            d.banditBoxHudX = HudConfigData.banditBoxHudX;
            d.banditBoxHudY = HudConfigData.banditBoxHudY;
            d.banditBoxHudEnabled = HudConfigData.banditBoxHudEnabled;
            d.pageChestHudX = HudConfigData.pageChestHudX;
            d.pageChestHudY = HudConfigData.pageChestHudY;
            d.pageChestHudEnabled = HudConfigData.pageChestHudEnabled;
            d.gangPointsHudX = HudConfigData.gangPointsHudX;
            d.gangPointsHudY = HudConfigData.gangPointsHudY;
            d.gangPointsHudEnabled = HudConfigData.gangPointsHudEnabled;
            d.jamTimerHudX = HudConfigData.jamTimerHudX;
            d.jamTimerHudY = HudConfigData.jamTimerHudY;
            d.jamTimerHudEnabled = HudConfigData.jamTimerHudEnabled;
            d.prisonBreakEnchantHudX = HudConfigData.prisonBreakEnchantHudX;
            d.prisonBreakEnchantHudY = HudConfigData.prisonBreakEnchantHudY;
            // The HUD field called Enabled is written under the Visible key, matching the guarded
            // read in load().
            d.prisonBreakEnchantHudVisible = HudConfigData.prisonBreakEnchantHudEnabled;
            d.strongholdHudX = HudConfigData.strongholdHudX;
            d.strongholdHudY = HudConfigData.strongholdHudY;
            d.strongholdHudEnabled = HudConfigData.strongholdHudEnabled;
            d.chatNotifyHudX = HudConfigData.chatNotifyHudX;
            d.chatNotifyHudY = HudConfigData.chatNotifyHudY;
            d.chatNotifyHudEnabled = HudConfigData.chatNotifyHudEnabled;
            d.texturePackEnabled = texturePackEnabled;
            d.texPackPagesEnabled = texPackPagesEnabled;
            d.texPackBanditBoxEnabled = texPackBanditBoxEnabled;
            d.texPackBanditBoxKeyEnabled = texPackBanditBoxKeyEnabled;
            d.texPackSlotBotEnabled = texPackSlotBotEnabled;
            d.texPackBoosterEnabled = texPackBoosterEnabled;
            d.texPackPrisonBreakEnabled = texPackPrisonBreakEnabled;
            d.smallPowerballEnabled = smallPowerballEnabled;
            d.chatNotificationsEnabled = chatNotificationsEnabled;
            d.chatNotifications = chatNotifications;
            d.soundAlertsEnabled = soundAlertsEnabled;
            d.banPanelEnabled = banPanelEnabled;
            d.banPanelShowWarning = banPanelShowWarning;
            d.banPanelShowTempMute = banPanelShowTempMute;
            d.banPanelShowMute = banPanelShowMute;
            d.banPanelShowTempBan = banPanelShowTempBan;
            d.banPanelShowBan = banPanelShowBan;
            d.banPanelCorner = banPanelCorner;
            d.prisonBreakEnabled = prisonBreakEnabled;
            d.prisonBreakIgnoreSpam = prisonBreakIgnoreSpam;
            d.pulseEnabled = pulseEnabled;
            d.bossPingEnabled = bossPingEnabled;
            d.pulsePingOres = pulsePingOres;
            d.pulsePingRefined = pulsePingRefined;
            d.pulsePingContraband = pulsePingContraband;
            d.satchelHudHideSpecial = satchelHudHideSpecial;
            d.clueScrollNumberEnabled = clueScrollNumberEnabled;
            d.clueScrollOrder = new ArrayList<>(clueScrollOrder);
            d.clueScrollColors = new HashMap<>(clueScrollColors);
            d.itemOverlayBoosterEnabled = itemOverlayBoosterEnabled;
            d.prisonBreakTreasureEnabled = prisonBreakTreasureEnabled;
            d.prisonBreakTreasureHideChat = prisonBreakTreasureHideChat;
            d.prisonBreakNotificationEnabled = prisonBreakNotificationEnabled;
            d.prisonBreakNotificationSound = prisonBreakNotificationSound;
            d.prisonBreakEnchantHudEnabled = prisonBreakEnchantHudEnabled;
            // A LinkedHashMap copy keeps insertion order, so the JSON object lists the labels in
            // default order followed by any extra keys.
            d.futureEventVisibility = new LinkedHashMap<>(futureEventVisibility);
            
            File f = getConfigFile();
            // Creates the config directory if it is missing and ignores the result. If the
            // directory still cannot be written, the FileWriter below throws and the catch logs
            // it.
            f.getParentFile().mkdirs();
            // FileWriter replaces any existing contents. Closing it through try-with-resources
            // flushes the Gson output.
            try (FileWriter w = new FileWriter(f)) {
                GSON.toJson(d, w);
            }
        } catch (Exception e) {
            LOGGER.error("Config save failed: {}", e.getMessage());
        }
    }
    
    public static void load() {
        try {
            File f = getConfigFile();
            // On first run this writes the static defaults to disk. After that, ConfigData
            // initializers only matter for keys missing from an existing file.
            if (!f.exists()) { save(); return; }
            
            try (FileReader r = new FileReader(f)) {
                // A top-level JSON value that is not an object makes getAsJsonObject throw. The
                // outer catch then logs the error and leaves every static unchanged.
                JsonObject root = JsonParser.parseReader(r).getAsJsonObject();
                // Gson builds ConfigData through its no-argument constructor, so any key missing
                // from the file keeps ConfigData's initializer. Unguarded copies below therefore
                // take that initializer, and guarded has() copies keep the current static. For
                // example, cooldownTimerEnabled starts true there but false here, so it is guarded
                // and stays false when its key is absent.
                ConfigData d = GSON.fromJson(root, ConfigData.class);
                // Gson type mismatches, such as a string where a boolean is expected, throw during
                // fromJson before any static is assigned. Returning here on null likewise changes
                // nothing.
                if (d == null) return;
                
                // Copies without a has() check take ConfigData's initializer when the key is
                // absent.
                modEnabled = d.modEnabled;
                
                near = d.near;
                
                favoritePvPage = d.favoritePvPage;
                betterPVEnabled = d.betterPVEnabled;
                pvSearchEnabled = d.pvSearchEnabled;
                pvClassicMode = d.pvClassicMode;
                if (has(root, "cooldownTimerEnabled")) cooldownTimerEnabled = d.cooldownTimerEnabled;
                if (has(root, "cooldownTimerShortFormat")) cooldownTimerShortFormat = d.cooldownTimerShortFormat;
                if (has(root, "cooldownCombatTimerEnabled")) cooldownCombatTimerEnabled = d.cooldownCombatTimerEnabled;
                if (has(root, "jamTimerEnabled")) jamTimerEnabled = d.jamTimerEnabled;
                if (has(root, "jamBlockPetsHighlightEnabled")) jamBlockPetsHighlightEnabled = d.jamBlockPetsHighlightEnabled;
                hideArmorName = d.hideArmorName;
                if (has(root, "blinkWarpEnabled")) blinkWarpEnabled = d.blinkWarpEnabled;
                blinkWarpColorR = d.blinkWarpColorR;
                blinkWarpColorG = d.blinkWarpColorG;
                blinkWarpColorB = d.blinkWarpColorB;
                blinkWarpOpacity = d.blinkWarpOpacity;
                booksDetailEnabled = d.booksDetailEnabled;
                serverOnlyEnabled = d.serverOnlyEnabled;
                if (has(root, "hideLightningEnabled")) hideLightningEnabled = d.hideLightningEnabled;
                if (has(root, "gangPointsTooltipEnabled")) gangPointsTooltipEnabled = d.gangPointsTooltipEnabled;
                if (has(root, "pickaxeDropProtect")) pickaxeDropProtect = d.pickaxeDropProtect;
                if (has(root, "sprintEnabled")) sprintEnabled = d.sprintEnabled;
                if (has(root, "peacefulMiningEnabled")) peacefulMiningEnabled = d.peacefulMiningEnabled;
                if (has(root, "playerTransparencyEnabled")) playerTransparencyEnabled = d.playerTransparencyEnabled;
                // Clamping happens only when the key exists; an absent key leaves the current
                // in-memory value unclamped.
                if (has(root, "playerTransparencyOpacity")) playerTransparencyOpacity = Math.max(0.0f, Math.min(1.0f, d.playerTransparencyOpacity));
                if (has(root, "playerTransparencyRadius")) playerTransparencyRadius = Math.max(1.0, Math.min(10.0, d.playerTransparencyRadius));
                if (has(root, "useItemWhileMiningEnabled")) useItemWhileMiningEnabled = d.useItemWhileMiningEnabled;
                itemOverlayEnabled = d.itemOverlayEnabled;
                if (has(root, "playerSizeEnabled")) playerSizeEnabled = d.playerSizeEnabled;
                if (has(root, "playerSizeScale")) playerSizeScale = Math.max(0.5, Math.min(3.0, d.playerSizeScale));
                if (has(root, "heldItemScaleEnabled")) heldItemScaleEnabled = d.heldItemScaleEnabled;
                // The clamp runs before assignment, so any value read from the file ends up within
                // 10–200.
                heldItemPickaxeScale = Math.max(10, Math.min(200, d.heldItemPickaxeScale));
                heldItemSwordScale = Math.max(10, Math.min(200, d.heldItemSwordScale));
                heldItemAxeScale = Math.max(10, Math.min(200, d.heldItemAxeScale));
                heldItemOtherScale = Math.max(10, Math.min(200, d.heldItemOtherScale));
                heldItemPosX = Math.max(-2.0, Math.min(2.0, d.heldItemPosX));
                heldItemPosY = Math.max(-2.0, Math.min(2.0, d.heldItemPosY));
                heldItemPosZ = Math.max(-2.0, Math.min(2.0, d.heldItemPosZ));
                if (has(root, "chatButtonsEnabled")) chatButtonsEnabled = d.chatButtonsEnabled;
                chatButtonsHideAd = d.chatButtonsHideAd;
                if (has(root, "lastChatChannel") && d.lastChatChannel != null) lastChatChannel = d.lastChatChannel;
                if (has(root, "lastChatChannelByPlanet") && d.lastChatChannelByPlanet != null) {
                    // The instance is cleared and refilled rather than replaced, so outside
                    // references to the map stay valid.
                    lastChatChannelByPlanet.clear();
                    lastChatChannelByPlanet.putAll(d.lastChatChannelByPlanet);
                }
                if (has(root, "msgNotificationEnabled")) msgNotificationEnabled = d.msgNotificationEnabled;
                msgNotificationSound = d.msgNotificationSound != null ? d.msgNotificationSound : "bell";
                // The result is always a fresh HashSet, so the static never aliases the list Gson
                // built.
                hiddenFeatures = d.hiddenFeatures != null ? new HashSet<>(d.hiddenFeatures) : new HashSet<>();
                if (has(root, "configPanelPositions") && d.configPanelPositions != null) {
                    // The map Gson built becomes the static, so later edits change that map
                    // directly.
                    configPanelPositions = d.configPanelPositions;
                }
                // Most ping values are copied without a has() check, so a missing key takes
                // ConfigData's initializer; pingEnabled, for example, becomes false.
                PingConfig.pingEnabled = d.pingEnabled;
                PingConfig.pingServerUrl = d.pingServerUrl != null ? d.pingServerUrl : "";
                PingConfig.pingApiKey = d.pingApiKey != null ? d.pingApiKey : "";
                PingConfig.gangChatPingEnabled = d.gangChatPingEnabled;
                PingConfig.truceChatPingEnabled = d.truceChatPingEnabled;
                PingConfig.parseChatPings = d.parseChatPings;
                // has() is not used here. An absent key yields "solid" from ConfigData, while an
                // explicit JSON null yields "rainbow".
                PingConfig.pingBeamStyle = d.pingBeamStyle != null ? d.pingBeamStyle : "rainbow";
                PingConfig.pingColorR = d.pingColorR;
                PingConfig.pingColorG = d.pingColorG;
                PingConfig.pingColorB = d.pingColorB;
                PingConfig.pingBeamSize = d.pingBeamSize;
                PingConfig.pingBeamOpacity = d.pingBeamOpacity;
                PingConfig.pingTextScale = d.pingTextScale;
                PingConfig.pingTextColorR = d.pingTextColorR;
                PingConfig.pingTextColorG = d.pingTextColorG;
                PingConfig.pingTextColorB = d.pingTextColorB;
                PingConfig.pingMaxDistance = d.pingMaxDistance;
                PingConfig.pingMinimumAlpha = d.pingMinimumAlpha;
                PingConfig.pingTextScalePerBlock = d.pingTextScalePerBlock;
                if (has(root, "pingHideRadius")) PingConfig.pingHideRadius = d.pingHideRadius;
                PingConfig.pingIconsEnabled = d.pingIconsEnabled;
                if (has(root, "pingBanditIconsEnabled")) PingConfig.pingBanditIconsEnabled = d.pingBanditIconsEnabled;
                // These HUD copies take ConfigData's initializers when their keys are absent; for
                // example, a missing satchelHudY becomes 120.
                HudConfigData.cooldownHudX = d.cooldownHudX;
                HudConfigData.cooldownHudY = d.cooldownHudY;
                HudConfigData.cooldownHudEnabled = d.cooldownHudEnabled;
                HudConfigData.satchelHudX = d.satchelHudX;
                HudConfigData.satchelHudY = d.satchelHudY;
                HudConfigData.satchelHudEnabled = d.satchelHudEnabled;
                HudConfigData.eventHudX = d.eventHudX;
                HudConfigData.eventHudY = d.eventHudY;
                HudConfigData.eventHudEnabled = d.eventHudEnabled;
                // These three values are guarded, so an absent key leaves HudConfigData's current
                // value unchanged.
                if (has(root, "futureEventHudX")) HudConfigData.futureEventHudX = d.futureEventHudX;
                if (has(root, "futureEventHudY")) HudConfigData.futureEventHudY = d.futureEventHudY;
                if (has(root, "futureEventHudEnabled")) HudConfigData.futureEventHudEnabled = d.futureEventHudEnabled;
                HudConfigData.armorHudX = d.armorHudX;
                HudConfigData.armorHudY = d.armorHudY;
                HudConfigData.armorHudEnabled = d.armorHudEnabled;
                // has() rejects JSON null, so the string copied here is never null.
                if (has(root, "armorHudTextAlign")) HudConfigData.armorHudTextAlign = d.armorHudTextAlign;
                HudConfigData.miningHudX = d.miningHudX;
                HudConfigData.miningHudY = d.miningHudY;
                HudConfigData.miningHudEnabled = d.miningHudEnabled;
                // Replaced only when the key is present and non-null; the map Gson built is
                // assigned directly.
                if (has(root, "hudScales") && d.hudScales != null) {
                    HudConfigData.hudScales = d.hudScales;
                }
                if (has(root, "featureKeybinds") && d.featureKeybinds != null) {
                    featureKeybinds = d.featureKeybinds;
                }
                HudConfigData.inventoryHudX = d.inventoryHudX;
                HudConfigData.inventoryHudY = d.inventoryHudY;
                HudConfigData.inventoryHudEnabled = d.inventoryHudEnabled;
                HudConfigData.banditBoxHudX = d.banditBoxHudX;
                HudConfigData.banditBoxHudY = d.banditBoxHudY;
                HudConfigData.banditBoxHudEnabled = d.banditBoxHudEnabled;
                HudConfigData.pageChestHudX = d.pageChestHudX;
                HudConfigData.pageChestHudY = d.pageChestHudY;
                HudConfigData.pageChestHudEnabled = d.pageChestHudEnabled;
                if (has(root, "gangPointsHudX")) HudConfigData.gangPointsHudX = d.gangPointsHudX;
                if (has(root, "gangPointsHudY")) HudConfigData.gangPointsHudY = d.gangPointsHudY;
                if (has(root, "gangPointsHudEnabled")) HudConfigData.gangPointsHudEnabled = d.gangPointsHudEnabled;
                if (has(root, "jamTimerHudX")) HudConfigData.jamTimerHudX = d.jamTimerHudX;
                if (has(root, "jamTimerHudY")) HudConfigData.jamTimerHudY = d.jamTimerHudY;
                if (has(root, "jamTimerHudEnabled")) HudConfigData.jamTimerHudEnabled = d.jamTimerHudEnabled;
                if (has(root, "prisonBreakEnchantHudX")) HudConfigData.prisonBreakEnchantHudX = d.prisonBreakEnchantHudX;
                if (has(root, "prisonBreakEnchantHudY")) HudConfigData.prisonBreakEnchantHudY = d.prisonBreakEnchantHudY;
                // Stored under a different key than the HUD field; only applied when present.
                if (has(root, "prisonBreakEnchantHudVisible")) {
                    HudConfigData.prisonBreakEnchantHudEnabled = d.prisonBreakEnchantHudVisible;
                }
                if (has(root, "strongholdHudX")) HudConfigData.strongholdHudX = d.strongholdHudX;
                if (has(root, "strongholdHudY")) HudConfigData.strongholdHudY = d.strongholdHudY;
                if (has(root, "strongholdHudEnabled")) HudConfigData.strongholdHudEnabled = d.strongholdHudEnabled;
                if (has(root, "chatNotifyHudX")) HudConfigData.chatNotifyHudX = d.chatNotifyHudX;
                if (has(root, "chatNotifyHudY")) HudConfigData.chatNotifyHudY = d.chatNotifyHudY;
                if (has(root, "chatNotifyHudEnabled")) HudConfigData.chatNotifyHudEnabled = d.chatNotifyHudEnabled;
                texturePackEnabled = d.texturePackEnabled;
                texPackPagesEnabled = d.texPackPagesEnabled;
                texPackBanditBoxEnabled = d.texPackBanditBoxEnabled;
                texPackBanditBoxKeyEnabled = d.texPackBanditBoxKeyEnabled;
                texPackSlotBotEnabled = d.texPackSlotBotEnabled;
                texPackBoosterEnabled = d.texPackBoosterEnabled;
                texPackPrisonBreakEnabled = d.texPackPrisonBreakEnabled;
                if (has(root, "smallPowerballEnabled")) smallPowerballEnabled = d.smallPowerballEnabled;
                if (has(root, "chatNotificationsEnabled")) chatNotificationsEnabled = d.chatNotificationsEnabled;
                // has() already rejects JSON null, so the null branch can only be reached if Gson
                // itself produced null.
                if (has(root, "chatNotifications")) chatNotifications = d.chatNotifications != null ? d.chatNotifications : new ArrayList<>();
                // Runs on every successful parse, whether or not the file had rules, using
                // whichever list is current.
                ChatNotifyDefaults.ensureDefaults(chatNotifications);
                if (has(root, "soundAlertsEnabled")) soundAlertsEnabled = d.soundAlertsEnabled;
                if (has(root, "banPanelEnabled")) banPanelEnabled = d.banPanelEnabled;
                if (has(root, "banPanelShowWarning")) banPanelShowWarning = d.banPanelShowWarning;
                if (has(root, "banPanelShowTempMute")) banPanelShowTempMute = d.banPanelShowTempMute;
                if (has(root, "banPanelShowMute")) banPanelShowMute = d.banPanelShowMute;
                if (has(root, "banPanelShowTempBan")) banPanelShowTempBan = d.banPanelShowTempBan;
                if (has(root, "banPanelShowBan")) banPanelShowBan = d.banPanelShowBan;
                // A missing or null corner keeps the current value.
                if (has(root, "banPanelCorner") && d.banPanelCorner != null) banPanelCorner = d.banPanelCorner;
                // Copied without a has() check, so an absent key takes ConfigData's true.
                prisonBreakEnabled = d.prisonBreakEnabled;
                if (has(root, "prisonBreakIgnoreSpam")) prisonBreakIgnoreSpam = d.prisonBreakIgnoreSpam;
                if (has(root, "pulseEnabled")) pulseEnabled = d.pulseEnabled;
                if (has(root, "bossPingEnabled")) bossPingEnabled = d.bossPingEnabled;
                if (has(root, "pulsePingOres")) pulsePingOres = d.pulsePingOres;
                if (has(root, "pulsePingRefined")) pulsePingRefined = d.pulsePingRefined;
                if (has(root, "pulsePingContraband")) pulsePingContraband = d.pulsePingContraband;
                if (has(root, "satchelHudHideSpecial")) satchelHudHideSpecial = d.satchelHudHideSpecial;
                if (has(root, "clueScrollNumberEnabled")) clueScrollNumberEnabled = d.clueScrollNumberEnabled;
                // This list and the colour map below are copied defensively, so the statics do not
                // share collections with the parsed snapshot.
                if (has(root, "clueScrollOrder") && d.clueScrollOrder != null) clueScrollOrder = new ArrayList<>(d.clueScrollOrder);
                if (has(root, "clueScrollColors") && d.clueScrollColors != null) clueScrollColors = new HashMap<>(d.clueScrollColors);
                if (has(root, "itemOverlayBoosterEnabled")) itemOverlayBoosterEnabled = d.itemOverlayBoosterEnabled;
                // Copied without a has() check; an absent key takes ConfigData's false, which
                // matches the static default.
                prisonBreakTreasureEnabled = d.prisonBreakTreasureEnabled;
                if (has(root, "prisonBreakTreasureHideChat")) prisonBreakTreasureHideChat = d.prisonBreakTreasureHideChat;
                if (has(root, "prisonBreakNotificationEnabled")) prisonBreakNotificationEnabled = d.prisonBreakNotificationEnabled;
                if (has(root, "prisonBreakNotificationSound") && d.prisonBreakNotificationSound != null) prisonBreakNotificationSound = d.prisonBreakNotificationSound;
                if (has(root, "prisonBreakEnchantHudEnabled")) prisonBreakEnchantHudEnabled = d.prisonBreakEnchantHudEnabled;
                // Starts from fresh defaults and then overlays the file's entries. For example,
                // {"Meteorite": true, " KOTH ": false} gives meteorite true and koth false, while
                // credit shop reset stays false. Keys that are not in FUTURE_EVENT_LABELS are kept
                // as well.
                futureEventVisibility = defaultFutureEventVisibility();
                if (has(root, "futureEventVisibility") && d.futureEventVisibility != null) {
                    for (Map.Entry<String, Boolean> entry : d.futureEventVisibility.entrySet()) {
                        // Entries with a null key or a null value are skipped, which keeps
                        // normalizeFutureEventLabel from receiving null and keeps nulls out of the
                        // map.
                        if (entry.getKey() == null) {
                            continue;
                        }
                        if (entry.getValue() == null) {
                            continue;
                        }
                        futureEventVisibility.put(normalizeFutureEventLabel(entry.getKey()), entry.getValue());
                    }
                }
            }
        } catch (Exception e) {
            // Errors are logged with their message only. Any statics assigned before the failure
            // keep their new values; the rest keep their old ones.
            LOGGER.error("Config load failed: {}", e.getMessage());
        }
    }

    /**
     * True only when the object exists and the key is present with a non-null value. For {"x":
     * null}, has(root, "x") is false, so the guarded copy is skipped.
     */
    private static boolean has(JsonObject root, String field) {
        return root != null && root.has(field) && !root.get(field).isJsonNull();
    }
    
}
