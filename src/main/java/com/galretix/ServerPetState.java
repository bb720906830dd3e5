package com.galretix;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Stores pet cooldown data pushed by the server, keyed by normalized pet key.
 */
@Environment(EnvType.CLIENT)
public final class ServerPetState {
    @Environment(EnvType.CLIENT)
    public record PetCooldown(
            String petKey,
            String displayName,
            int level,
            int count,
            long activeRemainingSeconds,
            long cooldownRemainingSeconds,
            long timestampMs
    ) {
    }

    /**
     * Keyed by trimmed, lowercased pet key, while the record keeps the key as received. Every
     * accessor is synchronized on the class.
     */
    private static final Map<String, PetCooldown> pets = new HashMap<>();

    private ServerPetState() {
    }

    /**
     * Stores the latest data for a pet. Synchronized so it can be called from
     * another thread.
     */
    public static synchronized void updatePet(
            String petKey,
            String displayName,
            int level,
            int count,
            long activeRemainingSeconds,
            long cooldownRemainingSeconds
    ) {
        // Null or blank keys are ignored. Keys that normalize the same overwrite each other.
        if (petKey == null || petKey.isBlank()) return;
        // Negative times are clamped to 0. The receipt time stored here is where the countdown
        // starts.
        pets.put(normalize(petKey), new PetCooldown(
                petKey,
                displayName == null ? "" : displayName,
                level,
                count,
                Math.max(0L, activeRemainingSeconds),
                Math.max(0L, cooldownRemainingSeconds),
                System.currentTimeMillis()
        ));
    }

    /** Clears all pet data. */
    public static synchronized void clearAll() {
        pets.clear();
    }

    /**
     * Returns seconds remaining on the cooldown of the pet with the given key
     * (trimmed, case-insensitive). Returns -1 if no data for that pet has been received.
     */
    public static synchronized long getCooldownRemainingSeconds(String petKey) {
        if (petKey == null) return -1L;
        return remainingFor(pets.get(normalize(petKey)));
    }

    /**
     * Fuzzy search: returns remaining seconds for the first pet whose pet_key or
     * display name contains the given keyword, or -1 if none does.
     */
    public static synchronized long findCooldownByKeyword(String keyword) {
        if (keyword == null || keyword.isBlank()) return -1L;
        String lower = keyword.toLowerCase(Locale.ROOT);
        // pet keys use underscores where display names use spaces
        String squashed = lower.replace(" ", "_");
        // Each pet is checked by key, then by display name. HashMap order is unspecified, so with
        // several matches the returned pet is not fixed.
        for (PetCooldown p : pets.values()) {
            if (p.petKey != null && p.petKey.toLowerCase(Locale.ROOT).contains(squashed)) {
                return remainingFor(p);
            }
            if (p.displayName != null && p.displayName.toLowerCase(Locale.ROOT).contains(lower)) {
                return remainingFor(p);
            }
        }
        return -1L;
    }

    private static long remainingFor(PetCooldown p) {
        if (p == null) return -1L;
        // Integer division rounds elapsed time down. For example, a 120 s cooldown stored 45.9 s
        // ago leaves 120 − 45 = 75.
        long elapsedSeconds = (System.currentTimeMillis() - p.timestampMs) / 1000L;
        long remaining = p.cooldownRemainingSeconds - elapsedSeconds;
        // Clamped, so an expired cooldown reads 0, while -1 always means no data.
        return Math.max(0L, remaining);
    }

    private static String normalize(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }
}
