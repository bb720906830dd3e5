/*
 * Draws ping markers into the world view each frame. renderWorld gathers live pings from
 * PingManager, the preview ping and unexpired local markers. It keeps those whose dimension
 * matches; local markers must also match by planet and badlands region. It then drops any within
 * the hide radius of the player. The survivors sit in the shared static RENDER_PINGS list, which
 * is split into normal and see-through lists for renderBeams and then passed whole to renderLabels
 * for names, distances, icons or ore blocks. Static caches keep skin textures, ore block states
 * and text widths between frames, while addLocalMarker, removeLocalMarker and observeBadlandsChat
 * change marker and region state from outside.
 */
package com.galretix.features.mrping;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.galretix.ModConfig;
import com.galretix.ModProfiler;
import com.galretix.PlanetState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1068;
import net.minecraft.class_10799;
import net.minecraft.class_12247;
import net.minecraft.class_12249;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_2248;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2680;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5251;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_8685;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class PingRenderer {
    private static final Logger LOGGER = LoggerFactory.getLogger("mrscript96/PingRender");
    
    /**
     * Render type for beams that respect depth. It stays null if both attempts in the static block
     * fail, and renderBeams then draws nothing.
     */
    private static class_1921 BEACON_RENDER_TYPE;
    /**
     * Render type for beams seen through terrain. It can be the same object as BEACON_RENDER_TYPE
     * after the fallback, which renderWorld checks before flushing.
     */
    private static class_1921 BEACON_SEE_THROUGH_RENDER_TYPE;
    
    static {
        // Builds a second pipeline from the same snippet with depth testing and depth writes
        // turned off, so prison-break beams are not hidden by blocks. Any exception drops to the
        // fallback below.
        try {
            BEACON_RENDER_TYPE = class_12249.method_76023();
            RenderPipeline pipeline = RenderPipeline.builder(new RenderPipeline.Snippet[] { class_10799.field_56860 }).withLocation(class_2960.method_60655("galretix", "ping_beam_see_through")).withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST).withDepthWrite(false).withVertexFormat(class_290.field_1576, VertexFormat.class_5596.field_27382).build();
            // The custom type is registered under its own name with a buffer size of 1536.
            BEACON_SEE_THROUGH_RENDER_TYPE = class_1921.method_75940("galretix_ping_beam_see_through", class_12247.method_75927(pipeline).method_75929(1536).method_75938());
        } catch (Exception e) {
            // Fallback: both fields point at the ordinary beam type, so see-through beams are
            // drawn with depth like normal ones.
            try {
                BEACON_RENDER_TYPE = class_12249.method_76023();
                BEACON_SEE_THROUGH_RENDER_TYPE = BEACON_RENDER_TYPE;
            } catch (Exception e2) {
                // Both fields remain null here. renderBeams returns early for a null type, and
                // renderWorld skips flushing a null type.
                LOGGER.error("Could not initialize beacon render type!", e2);
            }
        }
    }
    
    /**
     * Skin textures keyed by the ping's raw uuid string, prefix included. Only real, non-default
     * skins are stored, so a miss is looked up again later.
     */
    private static final Map<String, class_2960> skinCache = new ConcurrentHashMap<>();
    /**
     * Time of the last skin lookup for each uuid string. It limits lookups that don't reach the
     * cache to one per second.
     */
    private static final Map<String, Long> skinRetryTimestamps = new ConcurrentHashMap<>();
    
    private static final class_2960 METEOR_ICON = class_2960.method_60656("textures/item/fire_charge.png");
    private static final class_2960 METEORITE_SHOWER_ICON = class_2960.method_60656("textures/item/firework_rocket.png");
    private static final class_2960 MERCHANT_COAL_ICON = class_2960.method_60656("textures/item/coal.png");
    private static final class_2960 MERCHANT_IRON_ICON = class_2960.method_60656("textures/item/iron_ingot.png");
    private static final class_2960 MERCHANT_LAPIS_ICON = class_2960.method_60656("textures/item/lapis_lazuli.png");
    private static final class_2960 MERCHANT_REDSTONE_ICON = class_2960.method_60656("textures/item/redstone.png");
    private static final class_2960 MERCHANT_GOLD_ICON = class_2960.method_60656("textures/item/gold_ingot.png");
    private static final class_2960 MERCHANT_DIAMOND_ICON = class_2960.method_60656("textures/item/diamond.png");
    private static final class_2960 MERCHANT_EMERALD_ICON = class_2960.method_60656("textures/item/emerald.png");
    
    /**
     * Number of vertical colour bands in a rainbow beam.
     */
    private static final int RAINBOW_BEAM_SEGMENTS = 32;
    /**
     * Reused every frame to avoid allocation. renderWorld clears and refills it before use, so its
     * contents only mean something during one call.
     */
    private static final List<PingModels.ActivePing> RENDER_PINGS = new ArrayList<>();
    private static final List<PingModels.ActivePing> NORMAL_BEAM_PINGS = new ArrayList<>();
    private static final List<PingModels.ActivePing> SEE_THROUGH_BEAM_PINGS = new ArrayList<>();
    /**
     * Icons farther than this from the camera are skipped, which leaves only the text.
     */
    private static final double ICON_RENDER_MAX_DISTANCE = 3000.0;
    /** Cap on cached text entries; the cache is cleared once it is full. */
    private static final int TEXT_CACHE_CAP = 256;
    private static final Map<String, TextData> TEXT_CACHE = new LinkedHashMap<>();

    /**
     * Pairs a text component with its width in font pixels, so centring a cached string doesn't
     * measure it again.
     */
    @Environment(EnvType.CLIENT)
    private record TextData(class_2561 component, int width) {}

    /**
     * Badlands regions with their spawn points. Bandit markers are assigned to the nearest region
     * and only shown while that region is the one last announced in chat.
     */
    @Environment(EnvType.CLIENT)
    private enum BadlandsRegion {
        CHAIN("chain", 1189, -13),
        GOLD("gold", 748, -17),
        IRON("iron", 748, 403),
        DIAMOND("diamond", 1188, 403);

        /**
         * Matched in chat as "<key> badlands".
         */
        final String key;
        final int spawnX;
        final int spawnZ;

        BadlandsRegion(String key, int spawnX, int spawnZ) {
            this.key = key;
            this.spawnX = spawnX;
            this.spawnZ = spawnZ;
        }

        /**
         * Returns a region only when the lowercased message contains "welcome to the", "badlands"
         * and "<key> badlands". For example, "Welcome to the Gold Badlands!" gives GOLD, while
         * "gold badlands" alone gives null.
         */
        static BadlandsRegion fromChat(String text) {
            if (text == null) return null;
            String lower = text.toLowerCase(Locale.ROOT);
            if (!lower.contains("welcome to the") || !lower.contains("badlands")) return null;
            for (BadlandsRegion r : values()) {
                if (lower.contains(r.key + " badlands")) return r;
            }
            return null;
        }

        /**
         * Compares squared X/Z distances to each spawn, so no square root is needed, and Y is
         * ignored. For example, (900, 200) is 128890 from CHAIN, 70193 from GOLD, 64313 from IRON
         * and 124153 from DIAMOND, so IRON wins. Since the test is strict, a tie keeps the earlier
         * constant.
         */
        static BadlandsRegion nearest(double x, double z) {
            BadlandsRegion best = null;
            double bestDist = Double.MAX_VALUE;
            for (BadlandsRegion r : values()) {
                double dx = x - r.spawnX;
                double dz = z - r.spawnZ;
                double d = dx * dx + dz * dz;
                if (d < bestDist) {
                    bestDist = d;
                    best = r;
                }
            }
            return best;
        }
    }

    /**
     * Last region announced in chat, null until the first match. Nothing here sets it back to
     * null. Volatile makes a write visible to any later read on another thread.
     */
    private static volatile BadlandsRegion currentBadlandsRegion = null;

    /**
     * Messages that don't match leave the previous region in place, so only a new welcome message
     * changes which bandit markers show.
     */
    public static void observeBadlandsChat(String text) {
        BadlandsRegion r = BadlandsRegion.fromChat(text);
        if (r != null) {
            currentBadlandsRegion = r;
        }
    }

    // ── Pulse markers ────────────────────────────────────────────
    private static final class_2960 PULSE_CONTRABAND_ICON =
            class_2960.method_60656("textures/entity/chest/ender.png");
    /** UV sub-region of the ender chest texture used for the contraband icon. */
    private static final float[] CONTRABAND_UV = {0.21875F, 0.0F, 0.4375F, 0.21875F};
    /** Cache of ore block states (keyed by block id string). */
    private static final Map<String, class_2680> ORE_BLOCK_CACHE = new ConcurrentHashMap<>();

    /**
     * Recognised only by the "local:pulse:" id prefix. LocalMarker adds the "local:" part, so
     * pulse markers come from addLocalMarker with an id starting "pulse:".
     */
    private static boolean isPulseMarker(PingModels.Ping p) {
        return p != null && p.pingId != null && p.pingId.startsWith("local:pulse:");
    }

    /**
     * Checks the label, not the id. Labels ending in "refined" in any case get the aqua beam and a
     * flat item icon instead of a 3D block.
     */
    private static boolean isPulseRefined(PingModels.Ping p) {
        return p.playerName != null && p.playerName.toLowerCase(Locale.ROOT).endsWith("refined");
    }

    /**
     * Contraband is also read from the label and takes priority over refined in renderLabels.
     */
    private static boolean isPulseContraband(PingModels.Ping p) {
        return p.playerName != null && p.playerName.toLowerCase(Locale.ROOT).contains("contraband");
    }

    /** Resolve the ore {@link class_2680} named in a pulse marker's label, falling back to stone. */
    private static class_2680 pulseOreBlockState(PingModels.Ping p) {
        // The first keyword found wins in the order listed. For example, "gold iron" resolves to
        // iron ore because iron is tested before gold.
        String n = p.playerName == null ? "" : p.playerName.toLowerCase(Locale.ROOT);
        String id;
        if (n.contains("coal"))          id = "minecraft:coal_ore";
        else if (n.contains("iron"))     id = "minecraft:iron_ore";
        else if (n.contains("lapis"))    id = "minecraft:lapis_ore";
        else if (n.contains("redstone")) id = "minecraft:redstone_ore";
        else if (n.contains("gold"))     id = "minecraft:gold_ore";
        else if (n.contains("diamond"))  id = "minecraft:diamond_ore";
        else if (n.contains("emerald"))  id = "minecraft:emerald_ore";
        else                             id = "minecraft:stone";
        // The registry lookup runs once per id. If it yields null, computeIfAbsent stores nothing,
        // and the lookup runs again on the next call.
        return ORE_BLOCK_CACHE.computeIfAbsent(id, k -> {
            class_2248 block = class_7923.field_41175
                    .method_63535(class_2960.method_60654(k));
            return block == null ? null : block.method_9564();
        });
    }

    /**
     * Renders the 3D ore block (isometric view) at a pulse marker's position.
     */
    private static void renderOreBlock(class_4587 ps,
                                       class_4597 buffer,
                                       class_4184 camera,
                                       class_2680 state,
                                       double wx, double wy, double wz,
                                       float distanceScale) {
        // A null state, from a failed lookup, renders nothing.
        if (state == null) return;
        try {
            // All transforms stay between this push and the pop below, so later labels start from
            // the caller's pose.
            ps.method_22903();
            ps.method_46416((float) wx, (float) wy, (float) wz);

            // Turn with the camera yaw so the block always faces the player.
            float yaw = (float) ((-camera.method_19330()) * Math.PI / 180.0);
            ps.method_22907(new Quaternionf()
                    .fromAxisAngleRad(0.0F, 1.0F, 0.0F, yaw));

            // Isometric tilt.
            ps.method_22907(new Quaternionf()
                    .rotationXYZ((float) Math.toRadians(30.0),
                                 (float) Math.toRadians(225.0), 0.0F));

            // The block grows with the label scale. For example, scale 0.3 gives a block 4.8 units
            // across.
            float blockSize = distanceScale * 16.0F;
            ps.method_22905(blockSize, blockSize, blockSize);
            // Applied after scaling, so the shift is half a block in model units and puts the
            // block's centre on the anchor.
            ps.method_46416(-0.5F, -0.5F, -0.5F);

            // Drawn through the client's block renderer into the shared buffer source, which
            // renderWorld flushes after the labels.
            class_310.method_1551().method_1541().method_3353(
                    state, ps, buffer,
                    15728880,
                    class_4608.field_21444);
            ps.method_22909();
        } catch (Exception e) {
            LOGGER.warn("Error rendering pulse ore block: {}", e.getMessage());
        }
    }

    /**
     * Uses the merchant keyword table, so a refined label without a known ore name shows the
     * emerald icon.
     */
    private static class_2960 getPulseIcon(PingModels.Ping ping) {
        // Refined markers are ores: use the ore's item icon.
        String label = ping.playerName == null ? "" : ping.playerName.toLowerCase(Locale.ROOT);
        return getMerchantIcon(label);
    }

    /**
     * The first keyword found decides overlapping names. Null and unmatched names both fall back
     * to emerald.
     */
    private static class_2960 getMerchantIcon(String merchantName) {
        if (merchantName == null) return MERCHANT_EMERALD_ICON;
        
        String lower = merchantName.toLowerCase();
        if (lower.contains("coal")) return MERCHANT_COAL_ICON;
        if (lower.contains("iron")) return MERCHANT_IRON_ICON;
        if (lower.contains("lapis")) return MERCHANT_LAPIS_ICON;
        if (lower.contains("redstone")) return MERCHANT_REDSTONE_ICON;
        if (lower.contains("gold")) return MERCHANT_GOLD_ICON;
        if (lower.contains("diamond")) return MERCHANT_DIAMOND_ICON;
        if (lower.contains("emerald")) return MERCHANT_EMERALD_ICON;
        
        return MERCHANT_EMERALD_ICON;
    }

    /**
     * Bandit icons reuse the same ore keyword table.
     */
    private static class_2960 getBanditIcon(String banditName) {
        return getMerchantIcon(banditName);
    }

    /**
     * Returns the cached skin for this exact uuid string if there is one. Otherwise it tries at
     * most one lookup per second per uuid. Null means no icon this frame, and renderLabels then
     * draws text only.
     */
    private static class_2960 getPlayerSkinTexture(String playerUuid, String playerName) {
        if (playerUuid == null || playerUuid.isEmpty()) return null;
        class_2960 cached = skinCache.get(playerUuid);
        if (cached != null) return cached;
        // Throttle example: a lookup at 10000 ms that finds nothing blocks further tries until
        // 11000 ms. A successful lookup is cached, so the timestamp no longer matters.
        long now = System.currentTimeMillis();
        Long lastTry = skinRetryTimestamps.get(playerUuid);
        if (lastTry != null && now - lastTry < 1000L) return null;
        skinRetryTimestamps.put(playerUuid, now);

        try {
            class_310 mc = class_310.method_1551();

            // Strips the "local:" prefix. "gangchat:" ids hold no parseable UUID, so those fall
            // back to resolving by name.
            String cleanUuid = playerUuid;
            if (cleanUuid.startsWith("local:")) cleanUuid = cleanUuid.substring("local:".length());
            if (cleanUuid.startsWith("gangchat:")) cleanUuid = ""; // not a real UUID; rely on name

            UUID uid = null;
            // A malformed UUID string is treated like a missing one instead of ending the lookup.
            try { if (!cleanUuid.isEmpty()) uid = UUID.fromString(cleanUuid); } catch (IllegalArgumentException ignored) { uid = null; }
            if (uid == null && playerName != null && !playerName.isEmpty()) uid = resolveUuidByName(mc, playerName);

            // For the local player, use the player's own skin
            if (mc.field_1724 != null && uid != null && uid.equals(mc.field_1724.method_5667())) {
                // The local player's own skin is cached under the original uuid string, prefix and
                // all.
                class_8685 self = mc.field_1724.method_52814();
                if (self != null && self.comp_1626() != null && self.comp_1626().comp_3627() != null) {
                    class_2960 sp = self.comp_1626().comp_3627();
                    skinCache.put(playerUuid, sp);
                    return sp;
                }
            }

            // Without a connection there is no player list. Nothing is cached, so another try can
            // follow once the throttle allows.
            class_634 conn = mc.method_1562();
            if (conn == null) return null;

            // Look up by name first, then by UUID
            class_640 info = null;
            if (playerName != null && !playerName.isEmpty()) info = conn.method_73471(playerName);
            if (info == null && uid != null) info = conn.method_2871(uid);
            if (info == null) return null;

            class_8685 skin = info.method_52810();
            if (skin == null || skin.comp_1626() == null) return null;
            class_2960 texPath = skin.comp_1626().comp_3627();
            // Default skins are neither used nor cached, so a later lookup can still find the real one.
            if (texPath == null || isDefaultSkinTexture(texPath, uid)) return null;

            skinCache.put(playerUuid, texPath);
            return texPath;
        } catch (Exception e) {
            LOGGER.debug("Could not fetch skin for {}: {}", playerUuid, e.getMessage());
            return null;
        }
    }

    /**
     * True when {@code texPath} is a default skin - either the one derived from the UUID or the
     * fallback default texture - rather than a real profile skin.
     */
    private static boolean isDefaultSkinTexture(class_2960 texPath, UUID uid) {
        // A null path counts as default. Any exception in the checks falls through to false, so
        // the texture is then used.
        if (texPath == null) return true;
        try {
            if (uid != null) {
                class_8685 def = class_1068.method_4648(uid); // default skin for this UUID
                if (def != null && def.comp_1626() != null && texPath.equals(def.comp_1626().comp_3627())) return true;
            }
            if (texPath.equals(class_1068.method_4649())) return true; // fallback default skin texture
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Searches the connection's player list first, then loaded player entities, comparing names
     * without case. The first match wins, and any exception yields null.
     */
    private static UUID resolveUuidByName(class_310 mc, String playerName) {
        if (playerName == null || playerName.isEmpty()) return null;
        try {
            if (mc.method_1562() != null) {
                for (class_640 entry : mc.method_1562().method_45732()) {
                    if (playerName.equalsIgnoreCase(entry.method_2966().name()))
                        return entry.method_2966().id();
                }
            }
            if (mc.field_1687 != null) {
                for (class_1657 p : mc.field_1687.method_18456()) {
                    if (playerName.equalsIgnoreCase(p.method_7334().name()))
                        return p.method_5667();
                }
            }
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Client-side marker whose fields are final. Its constructor builds the ActivePing once, so
     * renderWorld can add it to RENDER_PINGS each frame without allocating.
     */
    @Environment(EnvType.CLIENT)
    private static class LocalMarker {
        final String id;
        final String label;
        final double x;
        final double y;
        final double z;
        final String dimensionId;
        /**
         * Absolute wall-clock expiry in ms. renderWorld removes the marker once the current time
         * reaches it.
         */
        final long expiresAtMs;
        final boolean renderWhenPingDisabled;
        final BadlandsRegion badlandsRegion;
        /** The planet this marker was created on. */
        final PlanetState.Planet planet;
        final PingModels.ActivePing activePing;

        LocalMarker(
                String id,
                String label,
                double x,
                double y,
                double z,
                String dimensionId,
                long expiresAtMs,
                boolean renderWhenPingDisabled,
                PlanetState.Planet planet) {
            this.id = id;
            this.label = label;
            this.x = x;
            this.y = y;
            this.z = z;
            this.dimensionId = dimensionId;
            this.expiresAtMs = expiresAtMs;
            this.renderWhenPingDisabled = renderWhenPingDisabled;
            this.planet = planet;
            // Only ids starting with "bandit_" in any case get a region, fixed at creation from
            // the nearest spawn. All other markers ignore the chat region.
            BadlandsRegion region = null;
            if (id != null && id.toLowerCase(Locale.ROOT).startsWith("bandit_")) {
                region = BadlandsRegion.nearest(x, z);
            }
            this.badlandsRegion = region;

            // Both ping id and uuid get the "local:" prefix. renderLabels relies on it to skip
            // skin lookups and to recognise meteor, mine, boss, bandit, pulse and prison-break
            // markers. The timestamp is in seconds.
            PingModels.Ping ping =
                    new PingModels.Ping(
                            "local:" + id,
                            label,
                            "local:" + id,
                            x,
                            y,
                            z,
                            System.currentTimeMillis() / 1000L,
                            null,
                            dimensionId,
                            null,
                            null,
                            null);
            // The ping expires at the same instant as the marker.
            this.activePing = new PingModels.ActivePing(ping, expiresAtMs);
        }
    }

    /**
     * Keyed by the caller's id, so adding a marker with an existing id replaces the old one.
     */
    private static final ConcurrentHashMap<String, LocalMarker> localMarkers = new ConcurrentHashMap<>();

    /**
     * Passes false for renderWhenPingDisabled and the planet current at call time.
     */
    public static void addLocalMarker(String id, String label, double x, double y, double z, String dimensionId, long lifetimeMs) {
        addLocalMarker(id, label, x, y, z, dimensionId, lifetimeMs, false, PlanetState.current());
    }

    public static void addLocalMarker(String id, String label, double x, double y, double z, String dimensionId, long lifetimeMs, boolean renderWhenPingDisabled) {
        addLocalMarker(id, label, x, y, z, dimensionId, lifetimeMs, renderWhenPingDisabled, PlanetState.current());
    }

    /**
     * Expiry is taken from the clock now. A lifetime of zero or less gives a marker that the next
     * frame removes before drawing.
     */
    public static void addLocalMarker(String id, String label, double x, double y, double z, String dimensionId, long lifetimeMs, boolean renderWhenPingDisabled, PlanetState.Planet planet) {
        long expiresAtMs = System.currentTimeMillis() + lifetimeMs;
        LocalMarker marker = new LocalMarker(id, label, x, y, z, dimensionId, expiresAtMs, renderWhenPingDisabled, planet);
        localMarkers.put(id, marker);
    }

    /**
     * Removing an id that isn't present does nothing.
     */
    public static void removeLocalMarker(String id) {
        localMarkers.remove(id);
    }

    /**
     * Returns without drawing when the mod is inactive, there is no player or level, the dimension
     * is unknown, or no ping survives filtering. Beams are drawn and flushed before labels. Each
     * stage has its own try/catch, so an error in beams still lets labels draw.
     */
    public static void renderWorld(class_4184 camera, float partialTick, Matrix4f modelViewMatrix, Matrix4f projectionMatrix) {
        if (!ModConfig.isModActive()) return;

        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        class_638 level = client.field_1687;
        if (player == null || level == null) return;

        // Resolve current dimension ONCE per frame and bail out entirely if it is unknown.
        String currentDim = PingUtil.currentDimensionId(client);
        if (currentDim == null) return;

        long now = System.currentTimeMillis();
        Collection<PingModels.ActivePing> allPings = PingManager.getActivePings();

        long started = ModProfiler.begin();
        RENDER_PINGS.clear();
        for (PingModels.ActivePing ap : allPings) {
            // Expired pings are skipped here even if the manager still holds them.
            if (ap.expiresAtMs <= now) continue;
            String pingDim = ap.ping.dimensionId;
            // Pings with a null dimension or the literal "unknown" show in every dimension.
            if (pingDim == null || pingDim.equals("unknown") || pingDim.equals(currentDim)) {
                RENDER_PINGS.add(ap);
            }
        }
        // The preview ping is checked only for dimension, not for expiry.
        PingModels.ActivePing preview = PingManager.getPreviewPing();
        if (preview != null) {
            String previewDim = preview.ping.dimensionId;
            if (previewDim == null || previewDim.equals("unknown") || previewDim.equals(currentDim)) {
                RENDER_PINGS.add(preview);
            }
        }
        ModProfiler.end("world.render.ping.remote_filter", started);

        started = ModProfiler.begin();
        // Pruning happens only here, once per frame, so expired markers stay in the map until the
        // next render.
        localMarkers.entrySet().removeIf(e -> e.getValue().expiresAtMs <= now);

        // A local marker is only rendered on the planet it was created on, unless either planet is unknown.
        final PlanetState.Planet currentPlanet = PlanetState.current();
        for (LocalMarker marker : localMarkers.values()) {
            if (marker.planet != null && marker.planet != PlanetState.Planet.UNKNOWN
                    && currentPlanet != PlanetState.Planet.UNKNOWN
                    && marker.planet != currentPlanet) {
                continue;
            }
            // A null dimension shows everywhere. Unlike remote pings, "unknown" gets no special
            // treatment here and must match exactly.
            if (marker.dimensionId != null && !marker.dimensionId.equals(currentDim)) {
                continue;
            }
            if (shouldRenderLocalMarker(marker)) {
                RENDER_PINGS.add(marker.activePing);
            }
        }
        ModProfiler.end("world.render.ping.local_markers", started);

        // Measured from the player, not the camera, and covers local markers and the preview as
        // well. Comparing squared values avoids a square root per ping; for example, a radius of 5
        // hides anything with distance squared below 25.
        double hideRadiusSq = PingConfig.pingHideRadius * PingConfig.pingHideRadius;
        double selfX = player.method_23317();
        double selfY = player.method_23318();
        double selfZ = player.method_23321();
        RENDER_PINGS.removeIf(ap -> {
            double dx = ap.ping.x - selfX;
            double dy = ap.ping.y - selfY;
            double dz = ap.ping.z - selfZ;
            return (dx * dx + dy * dy + dz * dz) < hideRadiusSq;
        });
        
        // Nothing left to draw, so no buffers or pose stack are set up.
        if (RENDER_PINGS.isEmpty()) return;

        int minY;
        int maxY;
        try {
            // Beams span the dimension's build height, from its minimum Y to minimum plus height
            // minus one. Fixed bounds are used if reading them throws.
            minY = level.method_8597().comp_651();
            maxY = minY + level.method_8597().comp_652() - 1;
        } catch (Exception e) {
            minY = -64;
            maxY = 320;
        }

        class_4597.class_4598 bufferSource = client.method_22940().method_23000();
        class_4587 poseStack = new class_4587();
        // Starts from the supplied model-view matrix. Each renderer later shifts by the camera
        // position so it can take world coordinates.
        poseStack.method_34425(modelViewMatrix);

        class_243 cameraPos = camera.method_71156();

        // --- Beacon Beams (separated by see-through type) ---
        try {
            started = ModProfiler.begin();
            NORMAL_BEAM_PINGS.clear();
            SEE_THROUGH_BEAM_PINGS.clear();
            for (PingModels.ActivePing ap : RENDER_PINGS) {
                // Only prison-break markers go to the see-through list. Every other ping, pulse
                // markers included, uses the depth-tested type.
                if (isPrisonBreakMarker(ap.ping)) {
                    SEE_THROUGH_BEAM_PINGS.add(ap);
                } else {
                    NORMAL_BEAM_PINGS.add(ap);
                }
            }

            renderBeams(poseStack, bufferSource, cameraPos, NORMAL_BEAM_PINGS, minY, maxY, BEACON_RENDER_TYPE);
            renderBeams(poseStack, bufferSource, cameraPos, SEE_THROUGH_BEAM_PINGS, minY, maxY, BEACON_SEE_THROUGH_RENDER_TYPE);

            // Each type is flushed right after its beams. The identity check stops the fallback
            // case from flushing the same batch twice.
            if (BEACON_RENDER_TYPE != null) bufferSource.method_22994(BEACON_RENDER_TYPE);
            if (BEACON_SEE_THROUGH_RENDER_TYPE != null && BEACON_SEE_THROUGH_RENDER_TYPE != BEACON_RENDER_TYPE) {
                bufferSource.method_22994(BEACON_SEE_THROUGH_RENDER_TYPE);
            }
            ModProfiler.end("world.render.ping.beams", started);
        } catch (Exception e) {
            LOGGER.error("Error rendering beams: {}", e.getMessage());
        }

        // --- Labels ---
        try {
            started = ModProfiler.begin();
            renderLabels(poseStack, bufferSource, camera, cameraPos, RENDER_PINGS);
            bufferSource.method_22993(); // flush everything drawn for the labels
            ModProfiler.end("world.render.ping.labels", started);
        } catch (Exception e) {
            LOGGER.error("Error rendering labels: {}", e.getMessage());
        }
    }

    /**
     * Every ping gets a beam from the bottom to the top of the world at its X/Z, whatever its own
     * Y. Colour is chosen in this order: pulse markers first, then the rainbow style, then leader
     * red or the configured colour.
     */
    private static void renderBeams(class_4587 poseStack, class_4597 bufferSource, class_243 camPos, List<PingModels.ActivePing> pings, int minY, int maxY, class_1921 renderType) {
        if (renderType == null || pings.isEmpty()) return;
        poseStack.method_22903();
        // Shifting by minus the camera position lets the vertices below be given in world
        // coordinates.
        poseStack.method_22904(-camPos.field_1352, -camPos.field_1351, -camPos.field_1350);

        // One shared transform for every beam vertex.
        Matrix4f matrix = poseStack.method_23760().method_23761();

        for (PingModels.ActivePing ap : pings) {
            PingModels.Ping ping = ap.ping;
            // Distance is from the camera, not the player. Beams ignore pingMaxDistance and only
            // fade with it.
            double dist = PingUtil.distance3D(ping.x, ping.y, ping.z, camPos.field_1352, camPos.field_1351, camPos.field_1350);
            float baseAlpha = fadeAlpha(dist);
            // The configured beam opacity scales the distance fade before it is split across the
            // two crossed quads.
            float alpha = baseAlpha * (float)PingConfig.pingBeamOpacity;

            // Per-quad alpha so the two crossed quads together reach the target alpha
            float perQuadAlpha = adjustedBeamAlpha(alpha);

            double wx = ping.x;
            double wz = ping.z;
            double beamStartY = minY;
            // Height covers minY to maxY inclusive, hence the +1; for example, -64 and 319 give
            // 384.
            double beamHeight = (maxY - minY + 1);
            // Width grows linearly with camera distance up to double at 2000 blocks. For example,
            // 500 blocks gives 1.25 times pingBeamSize.
            double distanceScale = 1.0 + Math.min(dist / 2000.0, 1.0);
            double halfWidth = PingConfig.pingBeamSize * distanceScale;

            // Pulse markers: Refined = aqua, other pulse markers = orange.
            // They skip the rainbow/leader/user-color branches.
            if (isPulseMarker(ping)) {
                float pr, pg, pb;
                if (isPulseRefined(ping)) { pr = 0.33F; pg = 1.0F; pb = 1.0F; }
                else                      { pr = 1.0F; pg = 0.66F; pb = 0.0F; }
                renderSolidBeam(bufferSource, matrix, wx, beamStartY, wz, beamHeight, halfWidth, pr, pg, pb, perQuadAlpha, renderType);
            } else if ("rainbow".equals(PingConfig.pingBeamStyle)) {
                renderRainbowBeam(bufferSource, matrix, wx, beamStartY, wz, beamHeight, halfWidth, perQuadAlpha, renderType);
            } else {
                float r, g, b;
                // Leader pings are always red and ignore the user colour.
                if (ping.isLeader) {
                    r = 1.0f; g = 0.33f; b = 0.33f;
                } else {
                    // Config colour channels are 0 to 255 and are turned into 0 to 1 floats for
                    // the vertex colour.
                    r = PingConfig.pingColorR / 255.0f;
                    g = PingConfig.pingColorG / 255.0f;
                    b = PingConfig.pingColorB / 255.0f;
                }
                renderSolidBeam(bufferSource, matrix, wx, beamStartY, wz, beamHeight, halfWidth, r, g, b, perQuadAlpha, renderType);
            }
        }
        poseStack.method_22909();
    }

    /**
     * Bandit markers show while no region has been announced, or when theirs is the announced one.
     */
    private static boolean shouldRenderLocalMarker(LocalMarker marker) {
        if (marker.badlandsRegion == null) {
            return true;
        }
        BadlandsRegion active = currentBadlandsRegion;
        return active == null || active == marker.badlandsRegion;
    }

    /**
     * Matched by id prefix, so only local markers added with ids starting "prisonbreak:" qualify.
     */
    private static boolean isPrisonBreakMarker(PingModels.Ping ping) {
        return ping != null && ping.pingId != null && ping.pingId.startsWith("local:prisonbreak:");
    }

    /**
     * Two vertical quads crossing at the centre, each 2 times halfWidth wide, so the beam has
     * width from any horizontal angle. Vertices carry position and colour only, with the same
     * colour and alpha at every corner.
     */
    private static void renderSolidBeam(class_4597 bufferSource, Matrix4f matrix, double x, double y, double z, double height, double halfWidth, float r, float g, float b, float alpha, class_1921 renderType) {
        class_4588 buffer = bufferSource.method_73477(renderType);
        float x0 = (float)(x - halfWidth), x1 = (float)(x + halfWidth);
        float z0 = (float)(z - halfWidth), z1 = (float)(z + halfWidth);
        float y0 = (float)y, y1 = (float)(y + height);

        // Quad along the X axis
        buffer.method_22918(matrix, x0, y0, (float)z).method_22915(r, g, b, alpha);
        buffer.method_22918(matrix, x0, y1, (float)z).method_22915(r, g, b, alpha);
        buffer.method_22918(matrix, x1, y1, (float)z).method_22915(r, g, b, alpha);
        buffer.method_22918(matrix, x1, y0, (float)z).method_22915(r, g, b, alpha);
        // Quad along the Z axis
        buffer.method_22918(matrix, (float)x, y0, z0).method_22915(r, g, b, alpha);
        buffer.method_22918(matrix, (float)x, y1, z0).method_22915(r, g, b, alpha);
        buffer.method_22918(matrix, (float)x, y1, z1).method_22915(r, g, b, alpha);
        buffer.method_22918(matrix, (float)x, y0, z1).method_22915(r, g, b, alpha);
    }

    /**
     * Beam split into vertical segments whose hue runs from bottom to top.
     */
    private static void renderRainbowBeam(class_4597 bufferSource, Matrix4f matrix, double x, double y, double z, double height, double halfWidth, float alpha, class_1921 renderType) {
        class_4588 buffer = bufferSource.method_73477(renderType);
        float x0 = (float)(x - halfWidth), x1 = (float)(x + halfWidth);
        float z0 = (float)(z - halfWidth), z1 = (float)(z + halfWidth);
        float y0 = (float)y;
        int segments = RAINBOW_BEAM_SEGMENTS;
        // For example, height 384 over 32 segments gives bands 12 blocks tall.
        double segmentHeight = height / segments;

        for (int i = 0; i < segments; i++) {
            float segY0 = y0 + (float)(segmentHeight * i);
            float segY1 = y0 + (float)(segmentHeight * (i + 1));
            // A band's bottom and top map to hues from 0 to 360 along the beam, so colour blends
            // within each band. For example, band 8 runs from hue 90 to 101.25. The clamp keeps
            // float rounding inside 0 to 1.
            float norm0 = Math.min(1.0f, Math.max(0.0f, (segY0 - y0) / (float)height));
            float norm1 = Math.min(1.0f, Math.max(0.0f, (segY1 - y0) / (float)height));
            float[] rgb0 = hsvToRgb(norm0 * 360.0f, 1.0f, 1.0f);
            float[] rgb1 = hsvToRgb(norm1 * 360.0f, 1.0f, 1.0f);

            // Quad along the X axis
            buffer.method_22918(matrix, x0, segY0, (float)z).method_22915(rgb0[0], rgb0[1], rgb0[2], alpha);
            buffer.method_22918(matrix, x0, segY1, (float)z).method_22915(rgb1[0], rgb1[1], rgb1[2], alpha);
            buffer.method_22918(matrix, x1, segY1, (float)z).method_22915(rgb1[0], rgb1[1], rgb1[2], alpha);
            buffer.method_22918(matrix, x1, segY0, (float)z).method_22915(rgb0[0], rgb0[1], rgb0[2], alpha);
            // Quad along the Z axis
            buffer.method_22918(matrix, (float)x, segY0, z0).method_22915(rgb0[0], rgb0[1], rgb0[2], alpha);
            buffer.method_22918(matrix, (float)x, segY1, z0).method_22915(rgb1[0], rgb1[1], rgb1[2], alpha);
            buffer.method_22918(matrix, (float)x, segY1, z1).method_22915(rgb1[0], rgb1[1], rgb1[2], alpha);
            buffer.method_22918(matrix, (float)x, segY0, z1).method_22915(rgb0[0], rgb0[1], rgb0[2], alpha);
        }
    }

    /**
     * For each ping within pingMaxDistance it builds the display text and picks an anchor above
     * the marker. It then draws either a pulse icon or ore block alone, or an optional icon
     * followed by name and distance rows. Everything goes into the shared buffer source, which
     * renderWorld flushes afterwards.
     */
    private static void renderLabels(class_4587 poseStack, class_4597 bufferSource, class_4184 camera, class_243 camPos, List<PingModels.ActivePing> pings) {
        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;

        poseStack.method_22903();
        poseStack.method_22904(-camPos.field_1352, -camPos.field_1351, -camPos.field_1350);

        double maxRenderDist = 1500.0;
        long nowMs = System.currentTimeMillis();

        for (PingModels.ActivePing ap : pings) {
            PingModels.Ping ping = ap.ping;
            double dist = PingUtil.distance3D(ping.x, ping.y, ping.z, camPos.field_1352, camPos.field_1351, camPos.field_1350);
            // Pings beyond pingMaxDistance get no label or icon, though their beams still draw.
            if (dist > PingConfig.pingMaxDistance) continue;

            float alpha = Math.min(1.0f, Math.max(0.0f, fadeAlpha(dist)));
            int alphaByte = Math.min(255, Math.max(0, (int)(alpha * 255.0f)));
            int r = Math.min(255, Math.max(0, PingConfig.pingTextColorR));
            int g = Math.min(255, Math.max(0, PingConfig.pingTextColorG));
            int b = Math.min(255, Math.max(0, PingConfig.pingTextColorB));
            // Packs the colour as ARGB. For example, alpha 0.95 becomes 242 in the top byte.
            int color = (alphaByte << 24) | (r << 16) | (g << 8) | b;
            // Distance label stays fixed gray, NOT the user's text color.
            int distColor = (alphaByte << 24) | (0xC8 << 16) | (0xC8 << 8) | 0xC8;
            String healthText = PingUtil.formatHealthText(ping);
            // A "local:meteorite_shower" id also starts with "local:meteor", so showers count as
            // meteors too. The exact labels "Meteor" and "Meteorite Shower" match only when pingId
            // is non-null.
            boolean isMeteor = ping.pingId != null && (ping.pingId.startsWith("local:meteor")
                    || "Meteor".equalsIgnoreCase(ping.playerName)
                    || "Meteorite Shower".equalsIgnoreCase(ping.playerName));
            boolean isShower = ping.pingId != null && ping.pingId.startsWith("local:meteorite_shower");
            boolean isMineMarker = ping.pingId != null && ping.pingId.startsWith("local:mine:");
            boolean isPrisonBreakMarker = isPrisonBreakMarker(ping);
            String displayName = ping.playerName;
            if (isMeteor) {
                String typeLabel = isShower ? "Shower" : "Meteor";
                // The key uses the coordinates cast to int, which truncates toward zero (-3.7
                // becomes -3). MeteorTracker has to use the same key form for the lookups to hit.
                String meteorKey = (int)ping.x + "," + (int)ping.y + "," + (int)ping.z;
                Long crashMs = MeteorTracker.getMeteorCrashMs(meteorKey);
                if (crashMs != null) {
                    // "Crashed" shows for the first 60 s after impact, then the label goes back to
                    // the plain type name.
                    long crashedFor = nowMs - crashMs;
                    displayName = crashedFor <= 60_000L ? typeLabel + " Crashed" : typeLabel;
                } else {
                    Long startMs = MeteorTracker.getMeteorStartMs(meteorKey);
                    if (startMs != null) {
                        // Elapsed time is clamped at zero if the start lies in the future. For
                        // example, 125 s shows "Meteor 2m 5s".
                        long elapsed = Math.max(0L, (nowMs - startMs) / 1000L);
                        displayName = typeLabel + " " + formatElapsed(elapsed);
                    } else {
                        displayName = typeLabel;
                    }
                }
            }
            String mineInfo = "";
            if (isMeteor) {
                // Only meteors get the nearest mine's name appended, and only when a mine is
                // found.
                MineLocations.NearestResult nearest = MineLocations.getNearestMine(ping.x, ping.z);
                if (nearest != null) {
                    mineInfo = " (" + nearest.mine.name + ")";
                }
            }
            // Gives text like "[Meteor Crashed] (mine name)" followed by any health text after a
            // space.
            String namePrefix = "[" + displayName + "]" + mineInfo;
            String nameText = namePrefix + (healthText != null ? " " + healthText : "");
            // The distance is cast to int, so 12.9 blocks reads "12m".
            String distText = ((int)dist) + "m";
            // Label size scales with in-world distance so it reads consistently across the ping range.
            float scale = scaleForDistance(dist);

            // Position of the name / distance text. Default to the marker; markers farther than
            // 1500 m are drawn at a point 1500 m away along the line of sight instead.
            double renderX = ping.x;
            // Prison-break markers get their labels raised higher than other markers.
            double renderY = ping.y + (isPrisonBreakMarker ? 4.2 : 1.8);
            double renderZ = ping.z;
            // The clamp scales the camera-to-label vector by 1500/dist. For example, at 3000
            // blocks the label sits halfway along the line, and it still uses the raised renderY.
            if (dist > maxRenderDist) {
                double dx = ping.x - camPos.field_1352;
                double dy = renderY - camPos.field_1351;
                double dz = ping.z - camPos.field_1350;
                double clampRatio = maxRenderDist / dist;
                renderX = camPos.field_1352 + dx * clampRatio;
                renderY = camPos.field_1351 + dy * clampRatio;
                renderZ = camPos.field_1350 + dz * clampRatio;
            }

            // A pulse marker's icon shows only within the icon distance and needs no icons-enabled
            // setting. Beyond that distance nothing but its beam is drawn.
            if (isPulseMarker(ping)) {
                // Pulse markers show only an icon (the beam is drawn separately).
                if (dist <= ICON_RENDER_MAX_DISTANCE) {
                    if (isPulseContraband(ping)) {
                        // Contraband: ender chest icon.
                        renderBillboardIcon(poseStack, bufferSource, camera, PULSE_CONTRABAND_ICON,
                                renderX, renderY, renderZ, scale, 0.0F, alpha, false, CONTRABAND_UV);
                    } else if (isPulseRefined(ping)) {
                        // Refined marker = 2D ore icon (item texture).
                        renderBillboardIcon(poseStack, bufferSource, camera, getPulseIcon(ping),
                                renderX, renderY, renderZ, scale, 0.0F, alpha, false, null);
                    } else {
                        // Other pulse markers = 3D ore block.
                        renderOreBlock(poseStack, bufferSource, camera, pulseOreBlockState(ping),
                                renderX, renderY, renderZ, scale);
                    }
                }
                // Pulse markers are icon-only: don't fall through to the text-name render path.
                continue;
            }

            // Other icons need both the icons setting and a distance of 3000 or less.
            if (PingConfig.pingIconsEnabled && dist <= ICON_RENDER_MAX_DISTANCE) {
                // Merchant detection is a label substring test, so any label containing "merch"
                // qualifies.
                boolean isMerchant = ping.playerName != null && (ping.playerName.toLowerCase().contains("merchant") || ping.playerName.toLowerCase().contains("merch"));
                boolean isBandit = ping.pingId != null && ping.pingId.startsWith("local:bandit_");
                boolean isBoss = ping.pingId != null && ping.pingId.startsWith("local:boss:");
                class_2960 iconTex = null;
                boolean isPlayerFace = false;
                float[] bossUv = null;
                // Branch order sets priority: meteor, boss, mine, merchant, bandit (when bandit
                // icons are on), then a player skin for uuids without the "local:" prefix.
                if (isMeteor) {
                    iconTex = isShower ? METEORITE_SHOWER_ICON : METEOR_ICON;
                } else if (isBoss) {
                    // BossTracker supplies both the texture and the UV rectangle. No entry means
                    // no icon.
                    BossTracker.BossIcon bi = BossTracker.iconFor(ping.playerName);
                    if (bi != null) {
                        iconTex = bi.texture();
                        bossUv = new float[]{bi.u0(), bi.v0(), bi.u1(), bi.v1()};
                    }
                } else if (isMineMarker) {
                    iconTex = getMerchantIcon(ping.playerName);
                } else if (isMerchant) {
                    iconTex = getMerchantIcon(ping.playerName);
                } else if (isBandit && PingConfig.pingBanditIconsEnabled) {
                    iconTex = getBanditIcon(ping.playerName);
                } else if (ping.playerUuid != null && !ping.playerUuid.startsWith("local:")) {
                    iconTex = getPlayerSkinTexture(ping.playerUuid, ping.playerName);
                    isPlayerFace = iconTex != null;
                }

                if (iconTex != null) {
                    // Icon sits above the name row.
                    renderBillboardIcon(poseStack, bufferSource, camera, iconTex, renderX, renderY, renderZ, scale, -(9.0f + 4.0f), alpha, isPlayerFace, bossUv);
                }
            }

            // Health text is tinted red or yellow when low; otherwise the name uses one color.
            Integer hpRgb = (healthText != null) ? healthColor(ping) : null;
            // With a tint, the name and the health are built as two parts so only the health text
            // changes colour. The width is still measured on nameText, which has the same
            // characters.
            class_2561 nameComponent = (hpRgb != null)
                    ? class_2561.method_43470(namePrefix + " ").method_10852(
                    class_2561.method_43470(healthText).method_10862(
                            class_2583.field_24360.method_27703(class_5251.method_27717(hpRgb))))
                    : class_2561.method_43470(nameText);
            renderBillboardText(poseStack, bufferSource, camera, font, nameComponent,
                    font.method_1727(nameText), renderX, renderY, renderZ, color, scale, 0.0f);
            // Distance under the name.
            renderBillboardText(poseStack, bufferSource, camera, font, distText, renderX, renderY, renderZ, distColor, scale, 9.0f + 2.0f);
        }
        // Pops the camera shift pushed at the start. Each billboard pushes and pops its own
        // transform inside this.
        poseStack.method_22909();
    }

    /**
     * @param yOffsetPx vertical offset in pixels from the anchor point on the rendered quad.
     *                  Negative = render above the anchor.
     */
    private static void renderBillboardText(class_4587 poseStack, class_4597 bufferSource, class_4184 camera, class_327 font, String text, double wx, double wy, double wz, int argb, float scale, float yOffsetPx) {
        // The string form takes its component and width from the text cache.
        TextData textData = textData(font, text);
        renderBillboardText(poseStack, bufferSource, camera, font, textData.component(), textData.width(), wx, wy, wz, argb, scale, yOffsetPx);
    }

    /**
     * Draws a prebuilt component. width must be its font-pixel width, because it is used for
     * horizontal centring.
     */
    private static void renderBillboardText(class_4587 poseStack, class_4597 bufferSource, class_4184 camera, class_327 font, class_2561 component, int width, double wx, double wy, double wz, int argb, float scale, float yOffsetPx) {
        try {
            poseStack.method_22903();

            class_243 camPos = camera.method_71156();
            double dx = wx - camPos.field_1352, dy = wy - camPos.field_1351, dz = wz - camPos.field_1350;
            double dist = Math.sqrt(dx*dx + dy*dy + dz*dz);
            
            // Moves the anchor toward the camera by 1% of the distance, capped at 0.5 blocks,
            // which is reached at 50 blocks; for example, at 20 blocks it moves 0.2. It is skipped
            // within 0.1 blocks, where dividing by the distance would blow up the direction.
            if (dist > 0.1) {
                double pushFactor = Math.min(0.5, dist * 0.01);
                wx -= (dx / dist) * pushFactor;
                wy -= (dy / dist) * pushFactor;
                wz -= (dz / dist) * pushFactor;
            }
            
            poseStack.method_46416((float)wx, (float)wy, (float)wz);
            float yawRad = (float)((-camera.method_19330()) * Math.PI / 180.0);
            float pitchRad = (float)(camera.method_19329() * Math.PI / 180.0);
            
            // Yaw is applied before pitch, so the quad turns to face the camera's view direction.
            poseStack.method_22907(new Quaternionf().fromAxisAngleRad(0, 1, 0, yawRad));
            poseStack.method_22907(new Quaternionf().fromAxisAngleRad(1, 0, 0, pitchRad));
            // One font pixel becomes scale blocks. X and Y are mirrored while Z is not.
            poseStack.method_22905(-scale, -scale, scale);
            
            Matrix4f matrix = poseStack.method_23760().method_23761();
            // Starts half the width to the left so the text is centred on the anchor.
            float x = -width / 2.0f;
            float y = yOffsetPx;

            // Semi-transparent black background (0x40000000), full-bright light
            font.method_27522(component, x, y, argb, false, matrix, bufferSource, class_327.class_6415.field_33994, 1073741824, 15728880);
            
            poseStack.method_22909();
        } catch (Exception e) {
            LOGGER.warn("Error rendering ping text: {}", e.getMessage());
        }
    }

    /**
     * When 256 entries are reached the whole cache is cleared rather than one entry evicted. The
     * new entry is then stored, so changing texts such as distances refill it from empty.
     */
    private static TextData textData(class_327 font, String text) {
        TextData cached = TEXT_CACHE.get(text);
        if (cached != null) return cached;
        TextData created = new TextData(class_2561.method_43470(text), font.method_1727(text));
        if (TEXT_CACHE.size() >= TEXT_CACHE_CAP) {
            TEXT_CACHE.clear();
        }
        TEXT_CACHE.put(text, created);
        return created;
    }

    /**
     * Draws a 16 by 16 font-pixel textured quad using the same push toward the camera and
     * billboard rotation as text. UVs come from the skin face, then a custom rectangle, then the
     * whole texture, in that order of priority.
     */
    private static void renderBillboardIcon(class_4587 poseStack, class_4597 bufferSource, class_4184 camera, class_2960 texture, double wx, double wy, double wz, float scale, float yOffsetPx, float alpha, boolean isPlayerFace, float[] customUv) {
        try {
            poseStack.method_22903();

            class_243 camPos = camera.method_71156();
            double dx = wx - camPos.field_1352, dy = wy - camPos.field_1351, dz = wz - camPos.field_1350;
            double dist = Math.sqrt(dx*dx + dy*dy + dz*dz);
            
            if (dist > 0.1) {
                double pushFactor = Math.min(0.5, dist * 0.01);
                wx -= (dx / dist) * pushFactor;
                wy -= (dy / dist) * pushFactor;
                wz -= (dz / dist) * pushFactor;
            }
            
            poseStack.method_46416((float)wx, (float)wy, (float)wz);
            float yawRad = (float)((-camera.method_19330()) * Math.PI / 180.0);
            float pitchRad = (float)(camera.method_19329() * Math.PI / 180.0);
            
            poseStack.method_22907(new Quaternionf().fromAxisAngleRad(0, 1, 0, yawRad));
            poseStack.method_22907(new Quaternionf().fromAxisAngleRad(1, 0, 0, pitchRad));
            poseStack.method_22905(-scale, -scale, scale);
            
            Matrix4f matrix = poseStack.method_23760().method_23761();
            // Icon size in text pixels
            float iconSize = 16.0f;
            float halfIcon = iconSize / 2.0f;
            
            // Skin face UVs (8x8 face region in 64x64 texture)
            float u0, v0, u1, v1;
            // The player-face flag overrides any custom UVs passed in.
            if (isPlayerFace) {
                u0 = 8.0f / 64.0f; v0 = 8.0f / 64.0f;
                u1 = 16.0f / 64.0f; v1 = 16.0f / 64.0f;
            } else if (customUv != null) {
                u0 = customUv[0]; v0 = customUv[1];
                u1 = customUv[2]; v1 = customUv[3];
            } else {
                u0 = 0f; v0 = 0f; u1 = 1f; v1 = 1f;
            }
            
            int alphaByte = Math.min(255, Math.max(0, (int)(alpha * 255.0f)));
            // The icon is tinted white, so only alpha changes the texture's look.
            int color = (alphaByte << 24) | 0xFFFFFF;
            
            // Render type for the icon texture
            class_1921 renderType = class_12249.method_76028(texture);
            class_4588 buffer = bufferSource.method_73477(renderType);
            
            // Main face/icon
            float y0 = yOffsetPx - halfIcon, y1 = yOffsetPx + halfIcon;
            float x0 = -halfIcon, x1 = halfIcon;
            // U runs from u1 at x0 to u0 at x1, against the X axis. Together with the mirrored X
            // scale, this sets the image's left-right orientation.
            buffer.method_22918(matrix, x0, y0, 0.0f).method_39415(color).method_22913(u1, v0).method_60803(15728880);
            buffer.method_22918(matrix, x0, y1, 0.0f).method_39415(color).method_22913(u1, v1).method_60803(15728880);
            buffer.method_22918(matrix, x1, y1, 0.0f).method_39415(color).method_22913(u0, v1).method_60803(15728880);
            buffer.method_22918(matrix, x1, y0, 0.0f).method_39415(color).method_22913(u0, v0).method_60803(15728880);

            // Hat layer of the skin, slightly larger and in front of the face
            if (isPlayerFace) {
                // The hat region sits at the same rows as the face, 32 pixels further right in the
                // 64-wide skin.
                float hu0 = 40.0f / 64.0f, hv0 = 8.0f / 64.0f;
                float hu1 = 48.0f / 64.0f, hv1 = 16.0f / 64.0f;
                float hatOff = 0.5f;
                buffer.method_22918(matrix, x0 - hatOff, y0 - hatOff, -0.01f).method_39415(color).method_22913(hu1, hv0).method_60803(15728880);
                buffer.method_22918(matrix, x0 - hatOff, y1 + hatOff, -0.01f).method_39415(color).method_22913(hu1, hv1).method_60803(15728880);
                buffer.method_22918(matrix, x1 + hatOff, y1 + hatOff, -0.01f).method_39415(color).method_22913(hu0, hv1).method_60803(15728880);
                buffer.method_22918(matrix, x1 + hatOff, y0 - hatOff, -0.01f).method_39415(color).method_22913(hu0, hv0).method_60803(15728880);
            }
            
            poseStack.method_22909();
        } catch (Exception e) {
            LOGGER.warn("Error rendering ping icon: {}", e.getMessage());
        }
    }

    /**
     * Returns 0.95 within 100 blocks, then falls linearly to minAlpha at pingMaxDistance, and
     * minAlpha is never below 0.3. For example, with max 1100 and min 0.3, 600 blocks gives t 0.5
     * and alpha 0.625. If max is 100 or less, the early returns avoid dividing by zero.
     */
    private static float fadeAlpha(double dist) {
        double start = 100.0;
        double max = PingConfig.pingMaxDistance;
        float minAlpha = Math.max(0.3f, (float)PingConfig.pingMinimumAlpha);
        if (dist <= start) return 0.95f;
        if (dist >= max) return minAlpha;
        double t = (dist - start) / (max - start);
        return (float)(0.95 * (1.0 - t * (1.0 - minAlpha / 0.95)));
    }

    /**
     * Two stacked quads of alpha a cover 1-(1-a)^2, so solving for a gives 1-sqrt(1-target). For
     * example, target 0.75 gives 0.5 per quad, and 1-0.5^2 is 0.75. Values of 0 and 1 pass through
     * unchanged.
     */
    private static float adjustedBeamAlpha(float targetAlpha) {
        float clamped = Math.min(1.0F, Math.max(0.0F, targetAlpha));
        if (clamped <= 0.0F || clamped >= 1.0F) return clamped;
        return 1.0F - (float)Math.sqrt(1.0F - clamped);
    }

    /** Distance-scaled text size used for every ping label. Grows linearly with distance up to
     * 1000 m, then more slowly, clamped to a minimum and maximum. Multiplied by pingTextScale. */
    private static float scaleForDistance(double dist) {
        // At user scale 1.0, 500 blocks gives 0.75, and 2000 blocks gives 1.5+0.9, which is 2.4.
        // 3000 blocks would be 3.3 but is capped at 2.5. The 0.03 minimum applies below 20 blocks.
        float userScale = (float)PingConfig.pingTextScale;
        // Bounds widen with the user scale so the larger text is not flattened.
        float min = 0.030f * userScale;
        float max = 2.5f * userScale;
        float perBlock = 0.0015f * userScale; // font size per block of distance at scale 1.0
        float size;
        if (dist <= 1000.0) {
            size = (float) dist * perBlock;
        } else {
            float at1000 = 1000.0f * perBlock;
            size = at1000 + (float) (dist - 1000.0) * perBlock * 0.6f;
        }
        return Math.max(min, Math.min(max, size));
    }

    /** Health text tint: red at/below 10% HP, yellow below half HP, otherwise no override.
     * {@code null} = default color. */
    private static Integer healthColor(PingModels.Ping ping) {
        // Exactly 10% counts as red and exactly 50% gets no tint. No fraction means no tint.
        Float frac = PingUtil.healthFraction(ping);
        if (frac == null) return null;
        if (frac <= 0.10f) return 0xFF5555; // low HP / near death
        if (frac < 0.50f)  return 0xFFFF55; // below half HP
        return null; // half to full HP -> default color
    }

    /**
     * Expects h in degrees from 0 to 360 and picks the colour sector by 60-degree range. For
     * example, h 90 gives (0.5, 1, 0). h 360 lands in the last sector with x 0, giving red, the
     * same as 0.
     */
    private static float[] hsvToRgb(float h, float s, float v) {
        float c = v * s;
        float x = c * (1 - Math.abs((h / 60.0f) % 2 - 1));
        float m = v - c;
        float r1, g1, b1;
        if (h < 60)      { r1 = c; g1 = x; b1 = 0; }
        else if (h < 120){ r1 = x; g1 = c; b1 = 0; }
        else if (h < 180){ r1 = 0; g1 = c; b1 = x; }
        else if (h < 240){ r1 = 0; g1 = x; b1 = c; }
        else if (h < 300){ r1 = x; g1 = 0; b1 = c; }
        else             { r1 = c; g1 = 0; b1 = x; }
        return new float[]{ r1 + m, g1 + m, b1 + m };
    }

    /**
     * Seconds show only below one hour. For example, 3725 gives "1h 2m", 125 gives "2m 5s", and 42
     * gives "42s". Negative input gives "N/A", though renderLabels clamps elapsed time to zero
     * first.
     */
    private static String formatElapsed(long seconds) {
        if (seconds < 0L) return "N/A";
        long h = seconds / 3600L;
        long m = seconds % 3600L / 60L;
        long s = seconds % 60L;
        if (h > 0L) return h + "h " + m + "m";
        if (m > 0L) return m + "m " + s + "s";
        return s + "s";
    }
}
