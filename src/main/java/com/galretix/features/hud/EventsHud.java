/*
 * Turns formatting-stripped chat announcements and calls from other client code into a HUD box of
 * timed world events: merchants, bandit rushes, meteors and a single boss. onChatMessage parses
 * merchant and bandit lines into static lists and adds matching PingRenderer markers, while the
 * boss and meteors arrive through the public static setters. All state is static, so every
 * instance shares it; tick prunes entries whose timeouts have passed. render, getWidth and
 * getHeight each filter entries through matchesPlanet against the current planet, so the box shows
 * only events recorded on the player's planet or on an unknown one.
 */
package com.galretix.features.hud;

import com.galretix.PlanetState;
import com.galretix.features.mrping.BossTracker;
import com.galretix.features.mrping.MineLocations;
import com.galretix.features.mrping.PingRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_7923;

/**
 * Events box listing active merchants, bandit rushes, meteors and the current
 * boss for the planet the player is on.
 */
@Environment(EnvType.CLIENT)
public class EventsHud extends BaseHud {

    /** Info about an active merchant event */
    @Environment(EnvType.CLIENT)
    public static class MerchantInfo {
        public final String tier; // "Iron", "Gold", "Redstone", "Diamond", "Emerald"
        public final int x, y, z;
        public final long spawnTime;
        public Long slainTime; // null until slain
        public String slainBy = ""; // player who slew it; empty until slain
        public final String iconItem; // item id for icon
        /**
         * Planet the player was on when the entry was created, not a planet taken from the chat
         * line; render and sizing compare it with the current planet.
         */
        public final PlanetState.Planet planet;

        /**
         * Stamps spawnTime with the wall clock at creation, so every timeout and "ago" label
         * counts from when the client saw the announcement.
         */
        public MerchantInfo(String tier, int x, int y, int z, String iconItem) {
            this.tier = tier; this.x = x; this.y = y; this.z = z;
            this.spawnTime = System.currentTimeMillis();
            this.slainTime = null;
            this.slainBy = "";
            this.iconItem = iconItem;
            this.planet = PlanetState.current();
        }
    }

    /** Info about an active bandit event */
    @Environment(EnvType.CLIENT)
    public static class BanditInfo {
        public final String tier; // "Iron", "Gold", "Diamond", etc.
        public final int x, y, z;
        public final long spawnTime;
        public final String iconItem;
        public final PlanetState.Planet planet;

        public BanditInfo(String tier, int x, int y, int z, String iconItem) {
            this.tier = tier; this.x = x; this.y = y; this.z = z;
            this.spawnTime = System.currentTimeMillis();
            this.iconItem = iconItem;
            this.planet = PlanetState.current();
        }
    }

    /** Info about an active meteor event */
    @Environment(EnvType.CLIENT)
    public static class MeteorInfo {
        public final int x, y, z;
        public final long spawnTime;
        public Long crashTime; // null until crashed
        /** Expected crash time in epoch ms, null if unknown. */
        public Long crashEtaMs;
        public final String iconItem;
        public final String mineText;
        public final PlanetState.Planet planet;
        public boolean isShower = false; // true for Meteorite Shower events
        public String summonerName = null; // summoning player's name, if any

        public MeteorInfo(int x, int y, int z, String iconItem) {
            this.x = x; this.y = y; this.z = z;
            this.spawnTime = System.currentTimeMillis();
            this.crashTime = null;
            this.crashEtaMs = null;
            this.iconItem = iconItem;
            this.planet = PlanetState.current();
            // The nearest mine is looked up once here, on this entry's planet, so the suffix is
            // fixed for the entry's lifetime and render only appends mineText.
            MineLocations.NearestResult nearest = MineLocations.getNearestMine(x, z, planet);
            this.mineText = nearest != null ? " (" + nearest.mine.name + ")" : "";
        }
    }

    /** Info about an active boss spawn. */
    @Environment(EnvType.CLIENT)
    public static class BossInfo {
        public final String name;
        public final int x, y, z;
        public final long spawnTime;
        public final PlanetState.Planet planet;
        /**
         * Like the other entries, spawnTime is the creation moment; tick drops the boss
         * BOSS_TIMEOUT_MS after it.
         */
        public BossInfo(String name, int x, int y, int z) {
            this.name = name; this.x = x; this.y = y; this.z = z;
            this.spawnTime = System.currentTimeMillis();
            this.planet = PlanetState.current();
        }
    }

    /**
     * At most one boss is tracked; a new setBoss replaces it and clearBoss or the tick timeout
     * empties it.
     */
    private static BossInfo activeBoss = null;

    // ── Data ─────────────────────────────────────────────────────────────────

    private static final List<MerchantInfo> activeMerchants = new ArrayList<>();
    /**
     * Static lists shared by the chat parser, tick and render; entries stay in insertion order,
     * which is also the draw order within each section.
     */
    private static final List<BanditInfo> activeBandits = new ArrayList<>();
    private static final List<MeteorInfo> activeMeteors = new ArrayList<>();
    /**
     * Item id to icon stack, filled lazily by getIconStack so the registry is queried once per id.
     */
    private static final Map<String, class_1799> ICON_CACHE = new HashMap<>();
    private static final class_2561 HEADER =
            class_2561.method_43470("Events:").method_27695(class_124.field_1076, class_124.field_1067, class_124.field_1073);

    /** 15 minutes in milliseconds - merchant spawn timeout */
    private static final long MERCHANT_TIMEOUT_MS = 15 * 60 * 1000L;
    /** 1 minute in milliseconds - bandit rush spawn timeout */
    private static final long BANDIT_TIMEOUT_MS = 1 * 60 * 1000L;
    /** 5 minutes in milliseconds - meteor spawn timeout */
    private static final long METEOR_TIMEOUT_MS = 5 * 60 * 1000L;
    /** 30 seconds - how long a crashed meteor stays in the HUD after the crash. */
    private static final long METEOR_CRASHED_TIMEOUT_MS = 30 * 1000L;
    /** How long a "slain" merchant entry stays visible before being dismissed. */
    private static final long SLAIN_DISPLAY_MS = 30 * 1000L;
    /** Safety timeout — drop a boss after this regardless. */
    private static final long BOSS_TIMEOUT_MS   = 10 * 60 * 1000L;

    /**
     * Only the coordinates are compared: a repeat call at the same spot keeps the existing entry,
     * its name and its spawnTime, so the elapsed timer is not reset; any other position starts a
     * fresh entry.
     */
    public static void setBoss(String name, int x, int y, int z) {
        if (activeBoss != null && activeBoss.x == x && activeBoss.y == y && activeBoss.z == z) return; // unchanged
        activeBoss = new BossInfo(name, x, y, z);
    }

    public static void clearBoss() {
        activeBoss = null;
    }

    /**
     * Any entry at the same block is removed first, so there is at most one meteor per coordinate;
     * crashed=true starts the 30 s post-crash window at once.
     */
    public static void addMeteor(int x, int y, int z, boolean crashed) {
        activeMeteors.removeIf(m -> m.x == x && m.y == y && m.z == z);
        var info = new MeteorInfo(x, y, z, "minecraft:fire_charge");
        if (crashed) info.crashTime = System.currentTimeMillis();
        activeMeteors.add(info);
    }

    /**
     * crashEtaMs is the expected crash time in epoch ms; 0 or less leaves it
     * unknown.
     */
    public static void addMeteorWithEta(int x, int y, int z, long crashEtaMs) {
        addMeteorWithEta(x, y, z, crashEtaMs, false, null);
    }

    /**
     * Replacing an entry at the same coordinates resets spawnTime, crash state, shower flag and
     * summoner, because the old entry is discarded rather than updated.
     */
    public static void addMeteorWithEta(int x, int y, int z, long crashEtaMs, boolean isShower, String summonerName) {
        // Remove duplicate at same coords before adding
        activeMeteors.removeIf(m -> m.x == x && m.y == y && m.z == z);
        String icon = isShower ? "minecraft:firework_rocket" : "minecraft:fire_charge";
        var info = new MeteorInfo(x, y, z, icon);
        info.isShower = isShower;
        // An empty summoner name is stored as null, so render and getWidth need only a null check
        // to choose between " by name" and the shower or "(Natural)" label.
        info.summonerName = (summonerName == null || summonerName.isEmpty()) ? null : summonerName;
        // A non-positive ETA leaves crashEtaMs null, which render shows as "(Soon)" instead of a
        // countdown.
        if (crashEtaMs > 0) info.crashEtaMs = crashEtaMs;
        activeMeteors.add(info);
    }

    /** Marks the meteor at these coords as crashed, adding it if it isn't tracked yet. */
    public static void markMeteorCrashed(int x, int y, int z) {
        markMeteorCrashed(x, y, z, false, null);
    }

    /**
     * Only an entry that has not crashed yet is updated in place; a matching entry that has
     * already crashed is skipped, so it falls through to the re-add below and its crash time
     * restarts.
     */
    public static void markMeteorCrashed(int x, int y, int z, boolean isShower, String summonerName) {
        for (MeteorInfo mi : activeMeteors) {
            if (mi.x == x && mi.y == y && mi.z == z && mi.crashTime == null) {
                mi.crashTime = System.currentTimeMillis();
                mi.isShower = isShower;
                if (summonerName != null && !summonerName.isEmpty()) {
                    mi.summonerName = summonerName;
                }
                return;
            }
        }
        // Falls back to a fresh entry with unknown ETA; addMeteorWithEta removes any entry at
        // these coordinates, so the second loop finds exactly the new one and stamps its crash
        // time.
        addMeteorWithEta(x, y, z, 0, isShower, summonerName);
        for (MeteorInfo mi : activeMeteors) {
            if (mi.x == x && mi.y == y && mi.z == z) {
                mi.crashTime = System.currentTimeMillis();
                return;
            }
        }
    }

    // Chat patterns for merchants and bandits
    private static final Pattern MERCHANT_SPAWN = Pattern.compile(
            "\\(!\\) A (.+?) Merchant traveled to (-?\\d+)x,\\s*(-?\\d+)y,\\s*(-?\\d+)z");
    /**
     * The killer's name must be 1 to 16 letters, digits or underscores; the coordinates are
     * matched but never read, since the merchant is found by tier.
     */
    private static final Pattern MERCHANT_SLAIN = Pattern.compile(
            "\\(!\\) A (.+?) Merchant has been slain by ([A-Za-z0-9_]{1,16}) at (-?\\d+)x,\\s*(-?\\d+)y,\\s*(-?\\d+)z");
    /**
     * The tier is a single word-character token, e.g. "GOLD BANDIT RUSH has spawned at 10, 70, -5"
     * gives tier "GOLD" and coordinates 10, 70, -5.
     */
    private static final Pattern BANDIT_SPAWN = Pattern.compile(
            "(\\w+) BANDIT RUSH has spawned at (-?\\d+),\\s*(-?\\d+),\\s*(-?\\d+)");

    public EventsHud() { super("events", true, 10, 230, 1.0f); }

    /** Parses a formatting-stripped chat line for event announcements. */
    public static void onChatMessage(String stripped) {
        // Every chat line is passed on to PingRenderer before parsing, whether or not it matches
        // an event pattern here.
        PingRenderer.observeBadlandsChat(stripped);
        // Merchant spawn
        Matcher m = MERCHANT_SPAWN.matcher(stripped);
        // e.g. "(!) A Diamond Merchant traveled to 120x, 64y, -300z" gives tier "Diamond" and
        // coordinates 120, 64, -300; find() lets the announcement sit anywhere in the line.
        if (m.find()) {
            String tier = m.group(1).trim();
            int x = Integer.parseInt(m.group(2));
            int y = Integer.parseInt(m.group(3));
            int z = Integer.parseInt(m.group(4));
            String icon = getMerchantIcon(tier);

            // Replace any existing entry of the same tier so two simultaneous
            // merchants (e.g. Emerald + Gold) each get their own row.
            activeMerchants.removeIf(merchant -> merchant.tier.equalsIgnoreCase(tier));
            MerchantInfo info = new MerchantInfo(tier, x, y, z, icon);
            activeMerchants.add(info);

            // Add merchant marker to PingRenderer
            addMerchantMarker(info);
            // The patterns are tried in order and the first match ends parsing, so one line yields
            // at most one event.
            return;
        }

        // Merchant slain (has a player name)
        m = MERCHANT_SLAIN.matcher(stripped);
        if (m.find()) {
            String tier   = m.group(1).trim();
            String slainBy = m.group(2).trim();
            for (MerchantInfo mi : activeMerchants) {
                // Marks the first living merchant of that tier; if none is tracked, or all are
                // already slain, the line changes nothing.
                if (mi.tier.equalsIgnoreCase(tier) && mi.slainTime == null) {
                    mi.slainTime = System.currentTimeMillis();
                    mi.slainBy   = slainBy;
                    // Override waypoint to stay for SLAIN_DISPLAY_MS then auto-remove
                    addMerchantMarker(mi, SLAIN_DISPLAY_MS);
                    break;
                }
            }
            // Returning here keeps a slain line from also being tested against the bandit pattern.
            return;
        }

        // Bandit rush
        m = BANDIT_SPAWN.matcher(stripped);
        // The tier is compared case-insensitively when replacing, so "GOLD" and "Gold" share one
        // row and one marker id after lowercasing.
        if (m.find()) {
            String tier = m.group(1).trim();
            int x = Integer.parseInt(m.group(2));
            int y = Integer.parseInt(m.group(3));
            int z = Integer.parseInt(m.group(4));
            String icon = getBanditIcon(tier);

            // Replace any existing entry of the same tier.
            activeBandits.removeIf(bi -> bi.tier.equalsIgnoreCase(tier));
            BanditInfo info = new BanditInfo(tier, x, y, z, icon);
            activeBandits.add(info);

            // Add bandit marker to PingRenderer
            addBanditMarker(info);
        }
    }

    /**
     * A living merchant's marker gets the full merchant timeout, matching how long tick keeps its
     * row.
     */
    private static void addMerchantMarker(MerchantInfo info) {
        addMerchantMarker(info, MERCHANT_TIMEOUT_MS);
    }

    /**
     * Builds a new list on each call, leaving out slain merchants and those recorded on another
     * known planet.
     */
    public static List<MerchantTarget> getActiveMerchantTargets() {
        List<MerchantTarget> targets = new ArrayList<>();
        PlanetState.Planet currentPlanet = PlanetState.current();
        for (MerchantInfo merchant : activeMerchants) {
            if (merchant.slainTime != null) continue;
            if (!matchesPlanet(merchant.planet, currentPlanet)) continue;
            targets.add(new MerchantTarget(merchant.x, merchant.y, merchant.z));
        }
        return targets;
    }

    /** Position of a merchant that is still alive. */
    @Environment(EnvType.CLIENT)
    public record MerchantTarget(int x, int y, int z) {}

    /**
     * Events entries are globally tracked, but we should only render rows
     * when the active planet matches the event planet.
     */
    private static boolean matchesPlanet(PlanetState.Planet eventPlanet, PlanetState.Planet currentPlanet) {
        // An event with no known planet is shown everywhere, and when the current planet is
        // unknown every event is shown; only two known, different planets hide a row.
        if (eventPlanet == null || eventPlanet == PlanetState.Planet.UNKNOWN) return true;
        if (currentPlanet == PlanetState.Planet.UNKNOWN) return true;
        return eventPlanet == currentPlanet;
    }

    /**
     * The id depends only on the lowercased tier, e.g. "merchant_diamond", so the spawn and slain
     * markers for one tier share an id; the +0.5 offsets place the marker at the block's
     * horizontal centre.
     */
    private static void addMerchantMarker(MerchantInfo info, long lifetimeMs) {
        String markerId = "merchant_" + info.tier.toLowerCase();
        PingRenderer.addLocalMarker(markerId, info.tier + " Merchant",
                info.x + 0.5, info.y, info.z + 0.5,
                "minecraft:overworld", lifetimeMs);
    }

    private static void addBanditMarker(BanditInfo info) {
        // Bandit markers live for BANDIT_TIMEOUT_MS, the same one minute tick keeps the row.
        String markerId = "bandit_" + info.tier.toLowerCase();
        PingRenderer.addLocalMarker(markerId, info.tier + " Bandit",
                info.x + 0.5, info.y, info.z + 0.5,
                "minecraft:badlands", BANDIT_TIMEOUT_MS);
    }

    private static String getMerchantIcon(String tier) {
        // Lowercasing and stripping " ore" lets "Diamond Ore" and "Diamond" both map to the
        // diamond icon; unknown tiers get the spawn-egg fallback.
        return switch (tier.toLowerCase().replace(" ore", "")) {
            case "iron" -> "minecraft:iron_ore";
            case "gold" -> "minecraft:gold_ore";
            case "redstone" -> "minecraft:redstone_ore";
            case "diamond" -> "minecraft:diamond_ore";
            case "emerald" -> "minecraft:emerald_ore";
            case "lapis" -> "minecraft:lapis_ore";
            case "coal" -> "minecraft:coal_ore";
            default -> "minecraft:villager_spawn_egg";
        };
    }

    private static String getBanditIcon(String tier) {
        // Unlike merchants, no " ore" suffix is stripped, so only the bare tier names match a
        // case.
        return switch (tier.toLowerCase()) {
            case "iron" -> "minecraft:iron_ingot";
            case "gold" -> "minecraft:gold_ingot";
            case "redstone" -> "minecraft:redstone";
            case "diamond" -> "minecraft:diamond";
            case "emerald" -> "minecraft:emerald_ore";
            case "lapis" -> "minecraft:lapis_lazuli";
            default -> "minecraft:iron_sword";
        };
    }

    // ── Tick ──────────────────────────────────────────────────────────────────

    @Override
    public void tick(class_310 client) {
        // One timestamp is taken for the whole pass, so every list is judged against the same
        // moment.
        long now = System.currentTimeMillis();

        // Prune stale merchants
        activeMerchants.removeIf(mi -> {
            // A slain merchant leaves SLAIN_DISPLAY_MS after the kill or when the 15 minute spawn
            // timeout passes, whichever comes first.
            if (mi.slainTime != null && now - mi.slainTime > SLAIN_DISPLAY_MS) return true;
            return now - mi.spawnTime > MERCHANT_TIMEOUT_MS;
        });

        // Prune stale bandits (1 minute after spawn)
        activeBandits.removeIf(bi -> now - bi.spawnTime > BANDIT_TIMEOUT_MS);

        // Prune stale meteors
        activeMeteors.removeIf(mi -> {
            // Once crashed, only the crash time counts, so a meteor that crashed at minute 4 stays
            // until about 4.5 minutes even though the 5 minute spawn limit has not been reached.
            if (mi.crashTime != null) return now - mi.crashTime > METEOR_CRASHED_TIMEOUT_MS;
            return now - mi.spawnTime > METEOR_TIMEOUT_MS;
        });

        if (activeBoss != null && now - activeBoss.spawnTime > BOSS_TIMEOUT_MS) activeBoss = null;
    }

    // ── Rendering ────────────────────────────────────────────────────────────

    @Override
    public void render(class_332 graphics, class_310 mc) {
        // Without a player there is no position to measure distances from, so nothing is drawn.
        if (mc.field_1724 == null) return;
        PlanetState.Planet currentPlanet = PlanetState.current();

        // Checked first so an empty box draws no header; in the editor a placeholder is drawn
        // instead so the HUD can still be positioned.
        boolean hasAnyVisible =
                (activeBoss != null && matchesPlanet(activeBoss.planet, currentPlanet))
                || activeMerchants.stream().anyMatch(merchant -> matchesPlanet(merchant.planet, currentPlanet))
                || activeBandits.stream().anyMatch(bandit -> matchesPlanet(bandit.planet, currentPlanet))
                || activeMeteors.stream().anyMatch(meteor -> matchesPlanet(meteor.planet, currentPlanet));
        if (!hasAnyVisible) {
            if (isEditorOpen()) drawEditorPlaceholder(graphics, mc, "Events HUD (empty)");
            return;
        }

        final int fontH = 9;
        final int rowH = 18; // icon (16px) + gap
        final int lineGap = 2;

        graphics.method_51439(mc.field_1772, HEADER, x, y, 0xFFFF55FF, true);
        // Rows start 13 px below the HUD origin (9 px font plus 4) and each row advances 20 px,
        // the same figures getHeight uses.
        int drawY = fontH + 4;

        double playerX = mc.field_1724.method_23317();
        double playerY = mc.field_1724.method_23318();
        double playerZ = mc.field_1724.method_23321();
        long now = System.currentTimeMillis();

        // Boss spawn (if active for the current planet).
        if (activeBoss != null && matchesPlanet(activeBoss.planet, currentPlanet)) {
            BossInfo bi = activeBoss;
            BossTracker.BossIcon bossIcon = BossTracker.iconFor(bi.name);
            if (bossIcon != null) {
                int box = 16;
                int sw = bossIcon.w(), sh = bossIcon.h();
                // Fits the icon into a 16 px square keeping its aspect ratio, e.g. a 32×16 icon
                // gives sc=0.5, a 16×8 draw centred with a 4 px vertical offset; Math.max keeps
                // each side at least 1 px.
                float sc = Math.min((float) box / sw, (float) box / sh);
                int dw = Math.max(1, Math.round(sw * sc));
                int dh = Math.max(1, Math.round(sh * sc));
                int iconX = x + (box - dw) / 2;
                int iconY = y + drawY + (box - dh) / 2;
                graphics.method_25302(class_10799.field_56883,
                        bossIcon.texture(), iconX, iconY, bossIcon.px0(), bossIcon.py0(),
                        dw, dh, bossIcon.w(), bossIcon.h(), bossIcon.texW(), bossIcon.texH());
            }
            // Text shifts 18 px right only when an icon was drawn, leaving 2 px between the 16 px
            // icon and the label.
            int textX = bossIcon != null ? 18 : 0;
            graphics.method_51433(mc.field_1772, "Boss: " + bi.name, x + textX, y + drawY + 1, 0xFFFF5555, true);
            String coords = "(" + bi.x + " " + bi.y + " " + bi.z + ")";
            double dist = distance(playerX, playerY, playerZ, bi.x, bi.y, bi.z);
            String elapsed = " " + formatElapsed(now - bi.spawnTime);
            graphics.method_51433(mc.field_1772, coords + " " + (int) dist + "m" + elapsed,
                    x + textX, y + drawY + 12, 0xFFAAAAAA, true);
            drawY += rowH + lineGap;
        }

        // Merchants
        for (MerchantInfo mi : activeMerchants) {
            if (!matchesPlanet(mi.planet, currentPlanet)) continue;
            class_1799 icon = getIconStack(mi.iconItem);
            if (!icon.method_7960()) graphics.method_51427(icon, x, y + drawY);
            // The icon's emptiness decides the text offset, so an unknown item id yields text
            // flush with the left edge.
            int textX = icon.method_7960() ? 0 : 18;

            String labelText = mi.tier + " Merchant" + slainLabel(mi);
            // Slain merchants are greyed out for their remaining display window; living ones are
            // green.
            int color = mi.slainTime != null ? 0xFFAAAAAA : 0xFF55FF55;
            graphics.method_51433(mc.field_1772, labelText, x + textX, y + drawY + 1, color, true);

            String coords = "(" + mi.x + " " + mi.y + " " + mi.z + ")";
            double dist = distance(playerX, playerY, playerZ, mi.x, mi.y, mi.z);
            String distStr = " " + (int) dist + "m";
            String elapsed = " " + formatElapsed(now - mi.spawnTime);
            graphics.method_51433(mc.field_1772, coords + distStr + elapsed,
                    x + textX, y + drawY + 12, 0xFFAAAAAA, true);
            drawY += rowH + lineGap;
        }

        // Bandits
        for (BanditInfo bi : activeBandits) {
            if (!matchesPlanet(bi.planet, currentPlanet)) continue;
            class_1799 icon = getIconStack(bi.iconItem);
            if (!icon.method_7960()) graphics.method_51427(icon, x, y + drawY);
            int textX = icon.method_7960() ? 0 : 18;
            graphics.method_51433(mc.field_1772, bi.tier + " Bandit Rush", x + textX, y + drawY + 1, 0xFF55FF55, true);
            String coords = "(" + bi.x + " " + bi.y + " " + bi.z + ")";
            String elapsed = " " + formatElapsed(now - bi.spawnTime);
            graphics.method_51433(mc.field_1772, coords + elapsed,
                    x + textX, y + drawY + 12, 0xFFAAAAAA, true);
            drawY += rowH + lineGap;
        }

        // Meteors
        for (MeteorInfo mi : activeMeteors) {
            if (!matchesPlanet(mi.planet, currentPlanet)) continue;
            class_1799 icon = getIconStack(mi.iconItem);
            if (!icon.method_7960()) graphics.method_51427(icon, x, y + drawY);
            int textX = icon.method_7960() ? 0 : 18;

            boolean crashed = mi.crashTime != null;
            String typeLabel = mi.isShower ? "Meteorite Shower" : "Meteor";
            String labelText;
            int color;
            if (crashed) {
                labelText = typeLabel + " (Crashed)";
                color = 0xFFAAAAAA;
            } else if (mi.crashEtaMs != null) {
                // Whole seconds left, clamped at zero, e.g. an ETA 75 400 ms ahead gives 75 and
                // "1m 15s"; an ETA already passed shows "now" until a crash is reported.
                long secsToCrash = Math.max(0, (mi.crashEtaMs - now) / 1000);
                labelText = typeLabel + " in " + formatCountdown(secsToCrash);
                // The label turns red for the last 10 seconds and is orange before that.
                color = secsToCrash <= 10 ? 0xFFFF5555 : 0xFFFFAA00;
            } else {
                labelText = typeLabel + " (Soon)";
                color = 0xFF55FF55;
            }
            graphics.method_51433(mc.field_1772, labelText, x + textX, y + drawY + 1, color, true);
            
            // Draw "Natural" or summoner info right after the label
            int labelWidth = mc.field_1772.method_1727(labelText);
            String sourceLabel = "";
            int sourceColor = 0xFF888888;
            
            // A summoner name wins; without one, a shower gets no source text and a plain meteor
            // is tagged "(Natural)".
            if (mi.summonerName != null) {
                sourceLabel = " by " + mi.summonerName;
                sourceColor = 0xFFFF55FF; // Pink for summoned
            } else if (!mi.isShower) {
                sourceLabel = " (Natural)";
            }
            
            // The source is drawn as a separate string placed after the measured label width so it
            // can take its own colour.
            if (!sourceLabel.isEmpty()) {
                graphics.method_51433(mc.field_1772, sourceLabel, x + textX + labelWidth, y + drawY + 1, sourceColor, true);
            }

            String coords = "(" + mi.x + " " + mi.y + " " + mi.z + ")";
            double dist = distance(playerX, playerY, playerZ, mi.x, mi.y, mi.z);
            String distStr = " " + (int) dist + "m";
            // Meteor rows show distance and nearest mine but no elapsed time, unlike merchant and
            // bandit rows.
            graphics.method_51433(mc.field_1772, coords + distStr + mi.mineText,
                    x + textX, y + drawY + 12, 0xFFAAAAAA, true);
            drawY += rowH + lineGap;
        }
    }

    /** Format elapsed time as "Ns ago" or "Nm Ss ago" */
    private static String formatElapsed(long ms) {
        // Integer division truncates, e.g. 125 900 ms gives 125 s, then "2m 5s ago".
        long sec = ms / 1000;
        if (sec < 60) return sec + "s ago";
        long min = sec / 60;
        sec = sec % 60;
        return min + "m " + sec + "s ago";
    }

    /** Format a future countdown as "Ns" / "Nm" / "Nm Ss" / "now". */
    private static String formatCountdown(long sec) {
        // Whole minutes drop the seconds part, e.g. 120 gives "2m" while 121 gives "2m 1s".
        if (sec <= 0) return "now";
        if (sec < 60) return sec + "s";
        long min = sec / 60;
        long s = sec % 60;
        return s == 0 ? min + "m" : min + "m " + s + "s";
    }

    /** Returns " (Name slain)" or " (Slain)" once the merchant is killed, "" while alive. */
    private static String slainLabel(MerchantInfo info) {
        if (info.slainTime == null) return "";
        // A blank killer name falls back to the generic "(Slain)" label.
        if (info.slainBy != null && !info.slainBy.isBlank()) {
            return " (" + info.slainBy + " slain)";
        }
        return " (Slain)";
    }

    private static class_1799 getIconStack(String itemId) {
        // A null id and any failure give the empty result, which callers treat as "no icon".
        if (itemId == null) return class_1799.field_8037;
        class_1799 cached = ICON_CACHE.get(itemId);
        if (cached != null) return cached;
        try {
            class_1792 item = class_7923.field_41178.method_63535(class_2960.method_60654(itemId));
            // A lookup that returns the item constant tested here is cached as the empty stack, so
            // ids that resolve to it draw no icon.
            class_1799 stack = item == class_1802.field_8162 ? class_1799.field_8037 : new class_1799(item);
            ICON_CACHE.put(itemId, stack);
            return stack;
        } catch (Exception e) {
            // Failures are not cached, so a bad id is looked up again on each call.
            return class_1799.field_8037;
        }
    }

    private static double distance(double x1, double y1, double z1, double x2, double y2, double z2) {
        double dx = x1 - x2;
        double dy = y1 - y2;
        double dz = z1 - z2;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    // ── Size ─────────────────────────────────────────────────────────────────

    @Override public int getWidth(class_310 mc) {
        // Without a font nothing can be measured, so a fixed 180 px width is returned.
        if (mc.field_1772 == null) return 180;
        PlanetState.Planet currentPlanet = PlanetState.current();
        int visibleCount = countVisibleForPlanet(currentPlanet);
        if (visibleCount == 0 && isEditorOpen()) return mc.field_1772.method_1727("Events HUD (empty)");
        int maxW = mc.field_1772.method_1727("Events:");
        if (activeBoss != null && matchesPlanet(activeBoss.planet, currentPlanet)) {
            maxW = Math.max(maxW, 18 + mc.field_1772.method_1727("Boss: " + activeBoss.name));
            // Widths use worst-case placeholders such as "9999m 99m 99s ago" so the box does not
            // resize every frame as the distance and timer change.
            maxW = Math.max(maxW, 18 + mc.field_1772.method_1727("(" + activeBoss.x + " " + activeBoss.y + " " + activeBoss.z
                    + ") 9999m 99m 99s ago"));
        }
        for (MerchantInfo mi : activeMerchants) {
            if (!matchesPlanet(mi.planet, currentPlanet)) continue;
            maxW = Math.max(maxW, 18 + mc.field_1772.method_1727(mi.tier + " Merchant" + slainLabel(mi)));
            maxW = Math.max(maxW, 18 + mc.field_1772.method_1727("(" + mi.x + " " + mi.y + " " + mi.z + ") 9999m 99m 99s ago"));
        }
        for (BanditInfo bi : activeBandits) {
            if (!matchesPlanet(bi.planet, currentPlanet)) continue;
            maxW = Math.max(maxW, 18 + mc.field_1772.method_1727(bi.tier + " Bandit Rush"));
            // Bandit rows are sized without a distance field, matching render, which draws only
            // coordinates and elapsed time for them.
            maxW = Math.max(maxW, 18 + mc.field_1772.method_1727("(" + bi.x + " " + bi.y + " " + bi.z + ") 99m 99s ago"));
        }
        for (MeteorInfo mi : activeMeteors) {
            if (!matchesPlanet(mi.planet, currentPlanet)) continue;
            // Meteor rows are sized from "(Crashed)" with the row's own type, source text and
            // mineText, as render draws them.
            String source = mi.summonerName != null ? " by " + mi.summonerName : mi.isShower ? "" : " (Natural)";
            maxW = Math.max(maxW, 18 + mc.field_1772.method_1727((mi.isShower ? "Meteorite Shower" : "Meteor") + " (Crashed)" + source));
            maxW = Math.max(maxW, 18 + mc.field_1772.method_1727("(" + mi.x + " " + mi.y + " " + mi.z + ") 9999m" + mi.mineText + " 99m 99s ago"));
        }
        // Eight pixels of padding are added to the widest measured line.
        return maxW + 8;
    }

    @Override public int getHeight(class_310 mc) {
        int total = countVisibleForPlanet(PlanetState.current());
        if (total == 0) return isEditorOpen() ? 11 : 0;
        // 13 px for the header plus 20 px per visible row plus 8 px padding, e.g. 3 rows give 13 +
        // 60 + 8 = 81; an empty box is 11 px in the editor and 0 otherwise.
        return 13 + (total * 20) + 8;
    }

    /**
     * Counts with the same matchesPlanet filter render uses, so the height always matches the rows
     * actually drawn.
     */
    private static int countVisibleForPlanet(PlanetState.Planet currentPlanet) {
        int count = 0;
        if (activeBoss != null && matchesPlanet(activeBoss.planet, currentPlanet)) count++;
        for (MerchantInfo mi : activeMerchants) if (matchesPlanet(mi.planet, currentPlanet)) count++;
        for (BanditInfo bi : activeBandits) if (matchesPlanet(bi.planet, currentPlanet)) count++;
        for (MeteorInfo mi : activeMeteors) if (matchesPlanet(mi.planet, currentPlanet)) count++;
        return count;
    }

    @Override public String getDisplayName() { return "Events HUD"; }
}
