package com.galretix.features.banpanel;

import java.time.Duration;
import java.time.Instant;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Mirrors the JSON shape returned by {@code https://www.cosmicprisons.com/api/bans}.
 * Extra fields are ignored by Gson.
 */
@Environment(EnvType.CLIENT)
public class BanEntry {
    public String id;
    public String username;
    public String uuid;
    public String targetKind;
    public String type;          // "Ban", "Temporary Ban", "Warning", "Mute", "Temporary Mute"
    public String reason;
    public String duration;
    public String issuedAt;      // ISO-8601
    public String expiresAt;
    public boolean expired;
    public boolean revoked;
    public String revokedAt;
    public String staffMember;
    public Issuer issuer;

    @Environment(EnvType.CLIENT)
    public static class Issuer {
        public String mcUuid;
        public String mcUsername;
        public String avatarUrl;
        public Rank primaryRank;
    }

    @Environment(EnvType.CLIENT)
    public static class Rank {
        public String id;
        public String name;
        public String colorCode;   // Legacy format char e.g. "&c" or "\u00a7c"
        public int hierarchy;
    }

    /**
     * Formats "issuedAt" as a short relative time ("2m ago", "1h ago", "3d ago").
     * Returns an empty string if the field is missing or unparseable.
     */
    public String relativeTime() {
        // A null or empty issuedAt returns "" without attempting to parse.
        if (issuedAt == null || issuedAt.isEmpty()) return "";
        try {
            // Any parse failure is caught below and also yields "".
            Instant t = Instant.parse(issuedAt);
            long secs = Duration.between(t, Instant.now()).getSeconds();
            // A timestamp ahead of the local clock gives "now" rather than a negative count.
            if (secs < 0) return "now";
            if (secs < 60) return secs + "s ago";
            // Integer division truncates: 119 s gives "1m ago" and 7199 s gives "1h ago".
            if (secs < 3600) return (secs / 60) + "m ago";
            if (secs < 86400) return (secs / 3600) + "h ago";
            return (secs / 86400) + "d ago";
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Falls back from a non-empty issuer username, to staffMember (which may be empty), to "?".
     */
    public String issuerName() {
        if (issuer != null && issuer.mcUsername != null && !issuer.mcUsername.isEmpty()) {
            return issuer.mcUsername;
        }
        return staffMember != null ? staffMember : "?";
    }

    public String issuerRank() {
        if (issuer != null && issuer.primaryRank != null && issuer.primaryRank.name != null) {
            return issuer.primaryRank.name;
        }
        return "?";
    }

    /** ARGB color for the issuer's rank name (falls back to white). */
    public int issuerRankColor() {
        // A missing issuer or rank gives opaque white.
        if (issuer == null || issuer.primaryRank == null) return 0xFFFFFFFF;
        return colorFromCode(issuer.primaryRank.colorCode);
    }

    /**
     * Maps the {@code colorCode} field ("&c", "§c", etc.) to the standard
     * Minecraft formatting colors.
     */
    private static int colorFromCode(String code) {
        if (code == null || code.length() < 2) return 0xFFFFFFFF;
        char c = Character.toLowerCase(code.charAt(1));
        return switch (c) {
            case '0' -> 0xFF000000;
            case '1' -> 0xFF0000AA;
            case '2' -> 0xFF00AA00;
            case '3' -> 0xFF00AAAA;
            case '4' -> 0xFFAA0000;
            case '5' -> 0xFFAA00AA;
            case '6' -> 0xFFFFAA00;
            case '7' -> 0xFFAAAAAA;
            case '8' -> 0xFF555555;
            case '9' -> 0xFF5555FF;
            case 'a' -> 0xFF55FF55;
            case 'b' -> 0xFF55FFFF;
            case 'c' -> 0xFFFF5555;
            case 'd' -> 0xFFFF55FF;
            case 'e' -> 0xFFFFFF55;
            case 'f' -> 0xFFFFFFFF;
            // Any unlisted character falls back to opaque white.
            default -> 0xFFFFFFFF;
        };
    }
}
