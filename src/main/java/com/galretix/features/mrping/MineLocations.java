/*
 * Holds fixed mine coordinates for two planets and answers which mine is closest to a horizontal
 * position, or which lies within a box around it. forPlanet picks the table and falls back to
 * Celestial for null or UNKNOWN. The overloads without a planet use PlanetState.current(). Height
 * is stored, but every lookup ignores it.
 */
package com.galretix.features.mrping;

import com.galretix.PlanetState;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class MineLocations {
    @Environment(EnvType.CLIENT)
    public static class MineLocation {
        public final String name;
        public final int x;
        public final int y;
        public final int z;

        public MineLocation(String name, int x, int y, int z) {
            this.name = name;
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    @Environment(EnvType.CLIENT)
    public static class NearestResult {
        public final MineLocation mine;
        /**
         * Straight-line horizontal distance in blocks, ignoring y.
         */
        public final double distance2D;

        public NearestResult(MineLocation mine, double distance2D) {
            this.mine = mine;
            this.distance2D = distance2D;
        }
    }

    public static final MineLocation[] CELESTIAL = {
            new MineLocation("Coal",     -1052, 200, -356),
            new MineLocation("Iron",     -1206, 186,   62),
            new MineLocation("Lapis",     -286, 193,  310),
            new MineLocation("Redstone",   79, 141, -504),
            new MineLocation("Gold",      677, 111,   29),
            new MineLocation("Diamond",  1419, 138,  640),
            new MineLocation("Emerald",  1532, 160, -721),
    };

    public static final MineLocation[] AETHER = {
            new MineLocation("Coal",     -1090, 142, -340),
            new MineLocation("Iron",     -1405, 140,  378),
            new MineLocation("Lapis",     -608, 154,  493),
            new MineLocation("Redstone",  -191, 147, -288),
            new MineLocation("Gold",       404, 121,  466),
            new MineLocation("Diamond",    910, 153, -534),
            new MineLocation("Emerald",   1366, 224,  504),
    };

    public static MineLocation[] forPlanet(PlanetState.Planet planet) {
        if (planet == null) return CELESTIAL;
        return switch (planet) {
            case AETHER    -> AETHER;
            case CELESTIAL, UNKNOWN -> CELESTIAL;
        };
    }

    public static MineLocation[] forCurrentPlanet() {
        return forPlanet(PlanetState.current());
    }

    public static NearestResult getNearestMine(double x, double z) {
        return getNearestMine(x, z, PlanetState.current());
    }

    /**
     * Scans the whole table for the smallest horizontal Euclidean distance, and on a tie keeps the
     * earlier entry. With x=700, z=0 on Celestial, Gold at 677, 29 wins at sqrt(23*23 + 29*29),
     * about 37.0. Null is returned only when the table is empty.
     */
    public static NearestResult getNearestMine(double x, double z, PlanetState.Planet planet) {
        MineLocation best = null;
        double bestDist = Double.MAX_VALUE;
        for (MineLocation mine : forPlanet(planet)) {
            double dx = x - mine.x;
            double dz = z - mine.z;
            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist < bestDist) {
                bestDist = dist;
                best = mine;
            }
        }
        return best != null ? new NearestResult(best, bestDist) : null;
    }

    public static String getNearbyMineName(double x, double z, double radius) {
        return getNearbyMineName(x, z, radius, PlanetState.current());
    }

    /**
     * Tests a square box of half-width radius on x and z, not a circle, and returns the first mine
     * in table order that fits rather than the closest, or null if none fits. With radius 100,
     * x=-1000, z=-300 on Celestial lies 52 and 56 from Coal, so Coal is returned.
     */
    public static String getNearbyMineName(double x, double z, double radius, PlanetState.Planet planet) {
        for (MineLocation mine : forPlanet(planet)) {
            if (Math.abs(x - mine.x) <= radius
                    && Math.abs(z - mine.z) <= radius) {
                return mine.name;
            }
        }
        return null;
    }

    public static String getNearbyMineName(double x, double z) {
        return getNearbyMineName(x, z, 100.0);
    }
}
