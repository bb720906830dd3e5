package com.galretix;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracks which planet (Celestial or Aether) the player is on, as confirmed by
 * the [Queue] chat lines, and notifies listeners when it changes.
 */
@Environment(EnvType.CLIENT)
public final class PlanetState {
    private static final Logger LOGGER = LoggerFactory.getLogger("mrscript96/PlanetState");

    @Environment(EnvType.CLIENT)
    public enum Planet {
        CELESTIAL("Celestial"),
        AETHER("Aether"),
        UNKNOWN("Unknown");

        public final String displayName;

        Planet(String displayName) {
            this.displayName = displayName;
        }
    }

    /**
     * Needs "[Queue]" followed on the same line by "connecting to" or "joined queue for";
     * "queueing for" needs no prefix. The \b stops matching names that merely start a longer word.
     * For example, "[Queue] Connecting to Aether" gives AETHER.
     */
    private static final Pattern CONNECT_PATTERN = Pattern.compile(
            "(?i)(?:\\[queue][^\\n]*(?:connecting to|joined queue for[:\\s]+)|queueing for)\\s*(celestial|aether)\\b");

    /**
     * Volatile, so a write from one thread is seen by readers on others.
     */
    private static volatile Planet current = Planet.UNKNOWN;
    /**
     * Copy-on-write lets listeners be added while set() is iterating.
     */
    private static final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();

    private PlanetState() {
    }

    public static Planet current() {
        return current;
    }

    public static boolean isKnown() {
        return current != Planet.UNKNOWN;
    }

    /** The current planet, but defaulting to Celestial when unknown. */
    public static Planet currentOrDefault() {
        // Use isKnown() to tell a real Celestial apart from this default.
        return current == Planet.UNKNOWN ? Planet.CELESTIAL : current;
    }

    public static void set(Planet planet) {
        Planet next = planet == null ? Planet.UNKNOWN : planet;
        Planet prev = current;
        // Setting the same planet is a no-op, so listeners run only on an actual change.
        if (prev == next) return;
        current = next;
        LOGGER.info("Planet changed: {} -> {}", prev, next);
        for (Runnable r : changeListeners) {
            try {
                r.run();
            } catch (Exception e) {
                LOGGER.error("Planet change listener threw", e);
            }
        }
    }

    /** Fires when the player's current planet changes. */
    public static void addChangeListener(Runnable r) {
        if (r != null) changeListeners.add(r);
    }

    /**
     * Feed every incoming chat line (formatting stripped). [Queue] lines such as
     * "connecting to celestial …" or "joined queue for aether", and "queueing for …"
     * lines, set the current planet.
     */
    public static void observeChat(String stripped) {
        if (stripped == null || stripped.isEmpty()) return;
        Matcher m = CONNECT_PATTERN.matcher(stripped);
        // find() searches anywhere in the line; only the first match is used.
        if (!m.find()) return;
        switch (m.group(1).toLowerCase(Locale.ROOT)) {
            case "celestial" -> set(Planet.CELESTIAL);
            case "aether" -> set(Planet.AETHER);
        }
    }

    /** Server gone — don't carry the last planet into the next world. */
    public static void onDisconnect() {
        set(Planet.UNKNOWN);
    }
}
