/*
 * Keeps track of which chat channel the client is on, separately for each planet that PlanetState
 * reports, and mirrors every change into ModConfig. The channel is learned from typed commands,
 * server replies and the "not in a gang" message, or it is cycled with next. Every one of these
 * paths goes through remember, which drops UNKNOWN, updates the map and saves the config.
 * loadFromConfig has to run before the map holds anything, and until then current returns PUBLIC.
 */
package com.galretix;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ChatChannelState {

    @Environment(EnvType.CLIENT)
    public enum Channel {
        /**
         * The command strings are compared against the normalized text in updateFromCommand, and
         * UNKNOWN's empty command makes it unreachable there.
         */
        PUBLIC("Public", "g c p"),
        GANG("Gang", "g c g"),
        ADS("Ads", "g c a"),
        UNKNOWN("?", "");

        public final String label;
        public final String command;

        Channel(String label, String command) { this.label = label; this.command = command; }
    }

    // Per-planet channel memory (keyed by Planet enum name), persisted through ModConfig.
    private static final Map<String, Channel> byPlanet = new ConcurrentHashMap<>();

    private ChatChannelState() {}

    /**
     * Every read and write uses whatever planet PlanetState reports at call time, so switching
     * planets changes which entry current sees.
     */
    private static String planetKey() {
        return PlanetState.currentOrDefault().name();
    }

    public static Channel current() {
        // Falls back to PUBLIC when nothing is stored for the planet.
        return byPlanet.getOrDefault(planetKey(), Channel.PUBLIC);
    }

    public static boolean isKnown() {
        return current() != Channel.UNKNOWN;
    }

    public static void set(Channel channel) {
        // A null channel becomes UNKNOWN, which remember ignores, so set(null) leaves the state
        // unchanged.
        remember(channel == null ? Channel.UNKNOWN : channel);
    }

    private static void remember(Channel channel) {
        if (channel == Channel.UNKNOWN) return;
        byPlanet.put(planetKey(), channel);
        persist(channel);
    }

    /**
     * fromName turns invalid stored names into PUBLIC. The legacy value only fills gaps: with
     * EARTH=GANG saved and a legacy value of ADS, EARTH stays GANG and every other real planet
     * gets ADS.
     */
    public static void loadFromConfig() {
        byPlanet.clear();
        for (Map.Entry<String, String> e : ModConfig.lastChatChannelByPlanet.entrySet()) {
            Channel c = fromName(e.getValue());
            if (c != Channel.UNKNOWN) byPlanet.put(e.getKey(), c);
        }
        // Legacy migration: a single global value applied to any planet without its own yet.
        Channel legacy = fromName(ModConfig.lastChatChannel);
        for (PlanetState.Planet p : PlanetState.Planet.values()) {
            if (p == PlanetState.Planet.UNKNOWN) continue;
            byPlanet.putIfAbsent(p.name(), legacy);
        }
    }

    private static void persist(Channel channel) {
        if (channel == Channel.UNKNOWN) return;
        ModConfig.lastChatChannelByPlanet.put(planetKey(), channel.name());
        // Each change also overwrites the single global value and is saved to disk at once.
        ModConfig.lastChatChannel = channel.name();
        ModConfig.save();
    }

    /**
     * valueOf is case-sensitive, and null, unrecognized names and "UNKNOWN" all yield PUBLIC.
     */
    private static Channel fromName(String name) {
        if (name != null) {
            try {
                Channel c = Channel.valueOf(name);
                if (c != Channel.UNKNOWN) return c;
            } catch (IllegalArgumentException ignored) {}
        }
        return Channel.PUBLIC;
    }

    public static void resetOnJoin() {}

    public static boolean updateFromCommand(String command) {
        if (command == null) return false;
        // Whitespace is collapsed before one leading slash is stripped, so "  /G  C   P " becomes
        // "g c p" and matches PUBLIC.
        String normalized = command.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
        if (normalized.startsWith("/")) normalized = normalized.substring(1);
        if (normalized.isEmpty()) return false;

        for (Channel channel : Channel.values()) {
            if (channel.command.isEmpty()) continue;
            if (normalized.equals(channel.command)) {
                remember(channel);
                return true;
            }
        }
        return false;
    }

    public static boolean updateFromServerMessage(String message) {
        if (message == null || message.isBlank()) return false;

        String normalized = message
                .trim()
                .replaceAll("\\s+", " ")
                .toLowerCase(Locale.ROOT);

        // Without this gate, any server line containing a word like "gang" would switch the
        // channel. The phrases are plain substring checks.
        final boolean isSwitchContext = normalized.contains("chat")
                || normalized.contains("channel")
                || normalized.contains("switched to")
                || normalized.contains("now talking in")
                || normalized.contains("now in")
                || normalized.contains("set to");
        if (!isSwitchContext) return false;

        // Order matters: "switched from gang to public chat" resolves to PUBLIC because the
        // public, global and local words are tested first.
        if (mentions(normalized, "public") || mentions(normalized, "global") || mentions(normalized, "local")) {
            remember(Channel.PUBLIC);
            return true;
        }
        if (mentions(normalized, "gang")) {
            remember(Channel.GANG);
            return true;
        }
        // "ads" needs its own check because \bad\b does not match inside "ads".
        if (mentions(normalized, "ad") || mentions(normalized, "ads") || mentions(normalized, "advert")) {
            remember(Channel.ADS);
            return true;
        }

        return false;
    }

    private static boolean mentions(String text, String word) {
        // The pattern must match the whole string, which works because the callers pass text whose
        // whitespace has already been collapsed, so no line breaks remain.
        return text.matches(".*\\b" + Pattern.quote(word) + "\\b.*");
    }

    public static boolean handleNotInGang(String message) {
        if (message == null) return false;
        String lower = message.toLowerCase(Locale.ROOT);
        // This returns true whenever the phrase appears, even when the channel is not GANG, and it
        // falls back to PUBLIC only when GANG was current.
        if (!lower.contains("you are not in a gang")) return false;

        if (current() == Channel.GANG) {
            remember(Channel.PUBLIC);
        }
        return true;
    }

    /**
     * If the current channel is not in the list (for example ADS with includeAds false), idx stays
     * 0 and the result is GANG. With GANG and two channels, (1+1)%2=0 gives PUBLIC.
     */
    public static Channel next(boolean includeAds) {
        Channel[] realChannels = includeAds
                ? new Channel[]{Channel.PUBLIC, Channel.GANG, Channel.ADS}
                : new Channel[]{Channel.PUBLIC, Channel.GANG};

        Channel cur = current();
        int idx = 0;
        for (int i = 0; i < realChannels.length; i++) {
            if (realChannels[i] == cur) { idx = i; break; }
        }

        Channel nextCh = realChannels[(idx + 1) % realChannels.length];
        remember(nextCh);
        return nextCh;
    }
}
