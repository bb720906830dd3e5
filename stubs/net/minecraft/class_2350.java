// Stand-in for Minecraft's Direction (net.minecraft.class_2350), intermediary names; see README.
package net.minecraft;

import java.util.Locale;

public enum class_2350 {
    field_11033, field_11036, field_11043, field_11035, field_11039, field_11034;

    private static final String[] NAMES = {"down", "up", "north", "south", "west", "east"};

    /** getName */
    public String method_10151() {
        return NAMES[ordinal()];
    }

    /** fromHorizontalDegrees: 0 is south, 90 west, 180 north, 270 east */
    public static class_2350 method_10150(double yaw) {
        int i = Math.floorMod((int) Math.floor(yaw / 90.0 + 0.5), 4);
        return new class_2350[] {field_11035, field_11039, field_11043, field_11034}[i];
    }

    @Override
    public String toString() {
        // Capitalised here ("Down"); the game's Direction gives the lowercase name.
        return method_10151().toUpperCase(Locale.ROOT).charAt(0) + method_10151().substring(1);
    }
}
