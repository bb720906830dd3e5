/*
 * Holds every HUD's position, enabled flag and scale, plus the armor HUD's text alignment, in
 * public static fields whose initializers are the defaults. savePositions copies state out of each
 * HUD registered in HudRenderer into these fields, and loadPositions copies it back, both by
 * matching hud.id against the same string cases. A HUD whose id matches no case still has its
 * scale saved and restored, but its position and flag are left alone.
 */
package com.galretix.features.hud;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Static holder for HUD positions and settings.
 */
@Environment(EnvType.CLIENT)
public class HudConfigData {
    /**
     * Keyed by HUD id; savePositions writes an entry for every registered HUD, including those
     * without a switch case.
     */
    public static Map<String, Float> hudScales = new HashMap<>();
    public static int cooldownHudX = 10, cooldownHudY = 10;
    public static int satchelHudX = 10, satchelHudY = 120;
    public static int eventHudX = 10, eventHudY = 230;
    public static int futureEventHudX = 10, futureEventHudY = 300;
    public static int armorHudX = 10, armorHudY = 340;
    public static int miningHudX = 10, miningHudY = 450;
    public static int inventoryHudX = 10, inventoryHudY = 670;
    public static int banditBoxHudX = 10, banditBoxHudY = 780;
    public static int pageChestHudX = 10, pageChestHudY = 220;
    public static int gangPointsHudX = 10, gangPointsHudY = 250;
    public static int jamTimerHudX = 10, jamTimerHudY = 900;
    public static int prisonBreakEnchantHudX = 10, prisonBreakEnchantHudY = 1000;
    public static int strongholdHudX = 10, strongholdHudY = 1040;
    public static int chatNotifyHudX = -1, chatNotifyHudY = -1;
    public static boolean cooldownHudEnabled = true;
    public static boolean satchelHudEnabled = true;
    public static boolean eventHudEnabled = true;
    public static boolean futureEventHudEnabled = false;
    public static boolean armorHudEnabled = false;
    public static boolean miningHudEnabled = false;
    public static boolean inventoryHudEnabled = false;
    public static boolean banditBoxHudEnabled = false;
    public static boolean pageChestHudEnabled = true;
    public static boolean gangPointsHudEnabled = false;
    public static boolean jamTimerHudEnabled = false;
    public static boolean prisonBreakEnchantHudEnabled = true;
    public static boolean strongholdHudEnabled = false;
    public static boolean chatNotifyHudEnabled = true;
    /**
     * Stored as the enum constant name; loadPositions turns it back with parseAlign.
     */
    public static String armorHudTextAlign = "LEFT";

    /**
     * Reads each HUD's current fields; scales are stored unclamped, and clamping happens only in
     * loadPositions.
     */
    public static void savePositions() {
        for (BaseHud hud : HudRenderer.getHuds()) {
            switch (hud.id) {
                case "cooldown"  -> { cooldownHudX = hud.x; cooldownHudY = hud.y; cooldownHudEnabled = hud.enabled; }
                case "satchel"   -> { satchelHudX = hud.x; satchelHudY = hud.y; satchelHudEnabled = hud.enabled; }
                case "events"    -> { eventHudX = hud.x; eventHudY = hud.y; eventHudEnabled = hud.enabled; }
                case "futureevents" -> { futureEventHudX = hud.x; futureEventHudY = hud.y; futureEventHudEnabled = hud.enabled; }
                // The armor HUD is the only one whose text alignment is persisted.
                case "armor"     -> { armorHudX = hud.x; armorHudY = hud.y; armorHudEnabled = hud.enabled; armorHudTextAlign = hud.textAlign.name(); }
                case "mining"    -> { miningHudX = hud.x; miningHudY = hud.y; miningHudEnabled = hud.enabled; }
                case "inventory" -> { inventoryHudX = hud.x; inventoryHudY = hud.y; inventoryHudEnabled = hud.enabled; }
                case "banditbox" -> { banditBoxHudX = hud.x; banditBoxHudY = hud.y; banditBoxHudEnabled = hud.enabled; }
                case "pagechest" -> { pageChestHudX = hud.x; pageChestHudY = hud.y; pageChestHudEnabled = hud.enabled; }
                case "gangpoints" -> { gangPointsHudX = hud.x; gangPointsHudY = hud.y; gangPointsHudEnabled = hud.enabled; }
                case "jamtimer" -> { jamTimerHudX = hud.x; jamTimerHudY = hud.y; jamTimerHudEnabled = hud.enabled; }
                case "pbenchants" -> { prisonBreakEnchantHudX = hud.x; prisonBreakEnchantHudY = hud.y; prisonBreakEnchantHudEnabled = hud.enabled; }
                case "stronghold" -> { strongholdHudX = hud.x; strongholdHudY = hud.y; strongholdHudEnabled = hud.enabled; }
                case "chatnotify" -> { chatNotifyHudX = hud.x; chatNotifyHudY = hud.y; chatNotifyHudEnabled = hud.enabled; }
            }
            // Runs after the switch for every HUD, whatever its id.
            hudScales.put(hud.id, hud.scale);
        }
    }

    /**
     * valueOf throws for a null or unknown name; either case falls back to LEFT instead of failing
     * the load.
     */
    private static BaseHud.TextAlign parseAlign(String s) {
        try { return BaseHud.TextAlign.valueOf(s); } catch (Exception e) { return BaseHud.TextAlign.LEFT; }
    }

    /**
     * Only HUDs already registered in HudRenderer receive values, so this must run after
     * registration, or the HUDs keep their constructor defaults.
     */
    public static void loadPositions() {
        for (BaseHud hud : HudRenderer.getHuds()) {
            switch (hud.id) {
                case "cooldown"  -> { hud.x = cooldownHudX; hud.y = cooldownHudY; hud.enabled = cooldownHudEnabled; }
                case "satchel"   -> { hud.x = satchelHudX; hud.y = satchelHudY; hud.enabled = satchelHudEnabled; }
                case "events"    -> { hud.x = eventHudX; hud.y = eventHudY; hud.enabled = eventHudEnabled; }
                case "futureevents" -> { hud.x = futureEventHudX; hud.y = futureEventHudY; hud.enabled = futureEventHudEnabled; }
                case "armor"     -> { hud.x = armorHudX; hud.y = armorHudY; hud.enabled = armorHudEnabled; hud.textAlign = parseAlign(armorHudTextAlign); }
                case "mining"    -> { hud.x = miningHudX; hud.y = miningHudY; hud.enabled = miningHudEnabled; }
                case "inventory" -> { hud.x = inventoryHudX; hud.y = inventoryHudY; hud.enabled = inventoryHudEnabled; }
                case "banditbox" -> { hud.x = banditBoxHudX; hud.y = banditBoxHudY; hud.enabled = banditBoxHudEnabled; }
                case "pagechest" -> { hud.x = pageChestHudX; hud.y = pageChestHudY; hud.enabled = pageChestHudEnabled; }
                case "gangpoints" -> { hud.x = gangPointsHudX; hud.y = gangPointsHudY; hud.enabled = gangPointsHudEnabled; }
                case "jamtimer" -> { hud.x = jamTimerHudX; hud.y = jamTimerHudY; hud.enabled = jamTimerHudEnabled; }
                case "pbenchants" -> { hud.x = prisonBreakEnchantHudX; hud.y = prisonBreakEnchantHudY; hud.enabled = prisonBreakEnchantHudEnabled; }
                case "stronghold" -> { hud.x = strongholdHudX; hud.y = strongholdHudY; hud.enabled = strongholdHudEnabled; }
                case "chatnotify" -> { hud.x = chatNotifyHudX; hud.y = chatNotifyHudY; hud.enabled = chatNotifyHudEnabled; }
            }
            Float s = hudScales.get(hud.id);
            // A missing entry leaves the HUD's own scale unchanged; a stored value is clamped to
            // 0.3..3.0, e.g. 5.0 becomes 3.0 and 0.1 becomes 0.3.
            if (s != null) hud.scale = Math.max(0.3f, Math.min(3.0f, s));
        }
    }
}
