package com.galretix.features.minewaypoints;

import com.galretix.ClientUtil;
import com.galretix.ModConfig;
import com.galretix.PlanetState;
import com.galretix.features.mrping.MineLocations;
import com.galretix.features.mrping.PingRenderer;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Toggle waypoints for the mines on the current planet.
 *
 * <p>Each press of {@link #toggle()} flips visibility of all mine waypoints
 * for the {@link PlanetState#currentOrDefault() current planet}.
 *
 * <p>On planet change {@link #onPlanetChanged()} rebuilds the visible set for
 * the new planet — waypoints from other planets are not kept around. Toggling
 * does nothing while there is no player.
 */
@Environment(EnvType.CLIENT)
public final class MineWaypoints {

    private MineWaypoints() {}

    /** Whether mine waypoints are currently rendered. */
    private static boolean mineWaypointsShown = false;

    /**
     * Each call flips the shown flag and the marker set together. When the mod is inactive or
     * there is no player, neither one changes.
     */
    public static void toggle() {
        class_310 client = class_310.method_1551();
        if (!ModConfig.isModActive()) {
            ClientUtil.notifyNoAccess();
            return;
        }
        if (client.field_1724 == null) return;

        if (mineWaypointsShown) {
            removeAllMineWaypoints();
            mineWaypointsShown = false;
            ClientUtil.sendChat(client, "§6[Mexican]§r §cMine waypoints hidden.");
        } else {
            addMineWaypointsForCurrentPlanet();
            mineWaypointsShown = true;
            ClientUtil.sendChat(client, "§6[Mexican]§r §aMine waypoints shown.");
        }
    }

    /**
     * Refresh the waypoint set for the new planet. Called by the planet-change
     * listener. No-op if the user isn't currently showing mine waypoints.
     */
    public static void onPlanetChanged() {
        class_310 client = class_310.method_1551();
        // The flag is read inside the scheduled task, not when it is queued, so a toggle that runs
        // first decides whether the waypoints are rebuilt.
        client.execute(() -> {
            if (!mineWaypointsShown) return;
            // Drop the previous planet's waypoints then add the new ones.
            removeAllMineWaypoints();
            addMineWaypointsForCurrentPlanet();
        });
    }

    private static void addMineWaypointsForCurrentPlanet() {
        PlanetState.Planet planet = PlanetState.currentOrDefault();
        for (MineLocations.MineLocation mine : MineLocations.forPlanet(planet)) {
            String id = mineWaypointId(planet, mine);
            // Lifetime of one week keeps the marker effectively permanent.
            PingRenderer.addLocalMarker(id,
                    "§b" + mine.name + " Mine",
                    mine.x, mine.y, mine.z,
                    "minecraft:overworld",
                    604800000L,
                    true,
                    planet);
        }
    }

    private static void removeAllMineWaypoints() {
        // Every planet is swept, not just the current one, so markers added under the previous
        // planet are removed even after the current planet has changed.
        for (PlanetState.Planet planet : PlanetState.Planet.values()) {
            for (MineLocations.MineLocation mine : MineLocations.forPlanet(planet)) {
                PingRenderer.removeLocalMarker(mineWaypointId(planet, mine));
            }
        }
    }

    private static String mineWaypointId(PlanetState.Planet planet, MineLocations.MineLocation mine) {
        // Add and remove both build ids here, so the two always agree. Locale.US keeps the
        // lower-casing the same whatever the user's default locale is.
        return "mine:" + planet.name().toLowerCase(Locale.US)
                + ":" + mine.name.toLowerCase(Locale.US);
    }
}
