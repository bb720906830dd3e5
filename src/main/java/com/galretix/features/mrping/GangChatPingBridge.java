package com.galretix.features.mrping;

import com.galretix.ModConfig;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens for incoming chat messages and forwards "has pinged at ..." events
 * to {@link PingManager}.
 *
 * There are FOUR distinct ping formats recognised:
 *
 * ── Format 1 ──────────────────────────────────────────────────────────────────
 *   [!] PlayerName has pinged at (1234 64 -5678) (Planet Name) | HP 16/20
 *        ^coords are SPACE-SEPARATED, not comma-separated
 *   The HP segment is OPTIONAL.
 *
 * ── Format 2 ──────────────────────────────────────────────────────────────────
 *   [GPING] PlayerName at (1234, 64, -5678) facing north in Planet Name.
 *   With rank: [GPING] PlayerName [Admin] at (1234, 64, -5678) facing north in …
 *
 * ── Format 3 ──────────────────────────────────────────────────────────────────
 *   [!] PlayerName has pinged at X:1234 Y:64 Z:-5678! HP: 16/20
 *   With dimension:       ... HP: 16/20 DIM: minecraft:overworld
 *   Always includes HP. DIM suffix is optional.
 *   Same "[!]" prefix as format 1, distinguished by "X:" / "Y:" / "Z:" labels.
 *
 * ── Format 4 ──────────────────────────────────────────────────────────────────
 *   [!] PlayerName has pinged at 1945x 64y -1164z overworld | HP: 20/20
 *   [T!] prefix is accepted as well.
 *
 * The chat line is also kept in the player's normal chat log (we always return
 * true) so the user still sees it.
 */
@Environment(EnvType.CLIENT)
public class GangChatPingBridge {

    private static final Logger LOGGER = LoggerFactory.getLogger("mrscript96/GangChatBridge");

    // ── Format 1 ──────────────────────────────────────────────────────────────────
    // "[!]  Name has pinged at (X Y Z) (Planet) | HP 16/20"
    // The  | HP X/Y  segment is OPTIONAL.
    //
    // Groups: 1=name  2=x  3=y  4=z  5=planet  6=hp?  7=maxhp?
    private static final Pattern FORMAT1_PATTERN = Pattern.compile(
            "\\[!]\\s+(.+?)\\s+has pinged at\\s+\\((-?\\d+)\\s+(-?\\d+)\\s+(-?\\d+)\\)\\s+\\((.+?)\\)" +
            "(?:\\s*\\|\\s*HP\\s+(\\d+)/(\\d+))?"
    );

    // ── Format 2 ──────────────────────────────────────────────────────────────────
    // Matches "[GPING]" and "[TPING]" with an optional inline rank tag before the at-clause.
    //   [GPING] PlayerName at (-4856, 54, 4145) facing west in Overworld.
    //   [GPING] PlayerName [Admin] at (-5479, 66, 2554) facing southwest in Overworld.
    //   [TPING] PlayerName at (27670, 69, -25340) facing east in Frontier Woods.
    //
    // Groups: 1=name  2=x  3=y  4=z  5=planet
    private static final Pattern FORMAT2_PATTERN = Pattern.compile(
            "\\[(?:G|T)PING]\\s+(.+?)\\s+(?:\\[.+?]\\s+)?at\\s+\\((-?\\d+),\\s*(-?\\d+),\\s*(-?\\d+)\\)\\s+facing\\s+\\w+\\s+in\\s+(.+?)\\."
    );

    // ── Format 3 ──────────────────────────────────────────────────────────────────
    // Uses "X:" / "Y:" / "Z:" axis labels.
    //   [!] PlayerName has pinged at X:1234 Y:64 Z:-5678! HP: 16/20
    //   [!] PlayerName has pinged at X:1234 Y:64 Z:-5678! HP: 16/20 DIM: overworld
    //
    // The optional dimension is passed on as written.
    // Groups: 1=name  2=x  3=y  4=z  5=hp_current  6=hp_max
    //         7=dim? — null when DIM absent
    private static final Pattern FORMAT3_PATTERN = Pattern.compile(
            "\\[!]\\s+(.+?)\\s+has pinged at\\s+X:(-?\\d+)\\s+Y:(-?\\d+)\\s+Z:(-?\\d+)!\\s+HP:\\s+([0-9]+(?:\\.[0-9]+)?)/([0-9]+(?:\\.[0-9]+)?)" +
            "(?:\\s+DIM:\\s+(\\S+))?"
    );

    // ── Format 4 ──────────────────────────────────────────────────────────────────
    //   "[!] PlayerName has pinged at 1945x 64y -1164z overworld | HP: 20/20"
    // The [T!] and [!] prefixes are both accepted; dimension and HP are optional.
    //
    // Groups: 1=name  2=x  3=y  4=z  5=dimension?  6=hp_current?  7=hp_max?
    private static final Pattern FORMAT4_PATTERN = Pattern.compile(
            "\\[T?!]\\s+(.+?)\\s+has pinged at\\s+(-?\\d+)x\\s+(-?\\d+)y\\s+(-?\\d+)z(?:\\s+([^\\s|]+))?" +
            "(?:\\s*\\|\\s*HP:?\\s*([0-9]+(?:\\.[0-9]+)?)/([0-9]+(?:\\.[0-9]+)?))?"
    );

    // ── Not-in-a-gang message ─────────────────────────────────────────────────────
    // Match is intentionally permissive (case-insensitive).
    private static final Pattern NOT_IN_GANG = Pattern.compile(
            "(?i)you are not in a gang|not in a gang|you must be in a gang");

    // ── Channel switch confirmation ───────────────────────────────────────────────
    // Lenient regex catches variants like "Switched to ... chat" or "now speaking in ... chat"
    private static final Pattern CHANNEL_SWITCHED = Pattern.compile(
            "(?i)chat channel switched to|switched to .* chat|you are now speaking in .* chat");

    /**
     * Register the message listeners.
     *
     * We intercept BOTH system game messages (ALLOW_GAME) and player chat
     * (ALLOW_CHAT) because ping messages may arrive via either path.
     *
     * We always return true (pass through) so the message is NOT hidden from
     * the player.
     */
    public static void register() {
        // ── ALLOW_GAME — system / game messages ──────────────────────────────────
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, actionBar) -> {
            if (!ModConfig.isModActive()) return true;
            // Action-bar text is never parsed, but it is still shown.
            if (actionBar) return true;
            String raw = message.getString();
            if (raw == null || raw.isEmpty()) return true;
            // Strip Minecraft colour codes (§ followed by any hex/formatting char)
            String stripped = raw.replaceAll("§[0-9a-fk-or]", "").trim();

            // ── Channel lifecycle: not-in-a-gang / switched confirmation ──────────
            if (NOT_IN_GANG.matcher(stripped).find()) {
                // The gang lifecycle lines are checked before the parseChatPings switch, so they
                // reach PingManager even when ping parsing is off. A matching line is never also
                // parsed as a ping.
                PingManager.onNotInGangMessage();
                return true;
            }
            if (CHANNEL_SWITCHED.matcher(stripped).find()) {
                PingManager.onChatChannelSwitched();
                return true;
            }

            if (!PingConfig.parseChatPings) return true;
            processMessage(stripped);
            return true; // never suppress — player still sees the message in chat
        });

        // ── ALLOW_CHAT — player chat path ────────────────────────────────────────
        ClientReceiveMessageEvents.ALLOW_CHAT.register((message, signedMessage, sender, type, timestamp) -> {
            // The player-chat path only looks for pings, never for the not-in-gang or
            // channel-switch lines.
            if (!ModConfig.isModActive() || !PingConfig.parseChatPings) return true;
            String raw = message.getString();
            if (raw == null || raw.isEmpty()) return true;
            // Only lowercase codes are removed. A "§" followed by an uppercase letter stays in the
            // text and can stop a pattern from matching.
            String stripped = raw.replaceAll("§[0-9a-fk-or]", "").trim();
            processMessage(stripped);
            return true;
        });

        LOGGER.info("GangChatPingBridge registered (4 formats)");
    }

    /** Dispatch a (color-code-stripped) chat line to the appropriate format parser. */
    private static void processMessage(String stripped) {
        // Format 2: [GPING] / [TPING] lines without a chat-channel prefix
        if (stripped.startsWith("[GPING]") || stripped.startsWith("[TPING]")) {
            // A line that starts with a ping tag has no chat header to count stars in, so isLeader
            // is false.
            tryParsePing(stripped, /*isLeader=*/false);
            return;
        }
        // "[!]" / "[T!]" prefixed ping without a chat-channel prefix
        if (stripped.startsWith("[!]") || stripped.startsWith("[T!]")) {
            tryParsePing(stripped, /*isLeader=*/false);
            return;
        }

        // Inside gang/truce chat — strip the prefix first so the formats can match the body.
        // [GC] and [TC] are treated the same.
        boolean isGang = stripped.startsWith("[GC]");
        boolean isTruce = stripped.startsWith("[TC]");
        if (isGang || isTruce) {
            boolean isLeader = detectLeader(stripped);
            // The body starts after the first colon. For example, "[GC] ★★ Bob: [!] Bob has pinged
            // at (1 2 3) (Overworld)" gives "[!] Bob has pinged at (1 2 3) (Overworld)". A
            // prefixed line without any colon is dropped.
            int colonIdx = stripped.indexOf(':');
            if (colonIdx < 0) return;
            String body = stripped.substring(colonIdx + 1).trim();
            tryParsePing(body, isLeader);
        }
    }

    /**
     * Detects whether the sender of a gang-chat message is the gang leader.
     * We count the ★ characters that appear before the colon in the message header.
     *
     * @param stripped  colour-code-stripped chat message
     * @return true if the sender holds the leader rank (≥ 2 stars before the colon)
     */
    private static boolean detectLeader(String stripped) {
        int colonIdx = stripped.indexOf(':');
        if (colonIdx < 0) return false;
        String header = stripped.substring(0, colonIdx);
        // Example: the header "[GC] ★★ Bob" has two stars and counts as leader; a single star does
        // not.
        long starCount = header.chars().filter(c -> c == '★').count();
        return starCount >= 2;
    }

    /**
     * Attempt to parse a ping message against all four known formats.
     * Tries FORMAT1, FORMAT2, FORMAT3, then FORMAT4. If the message still doesn't
     * match, strips a "Sender: " chat prefix (splits at the first ':') and retries
     * with each format.
     *
     * @param body    the message content (after any chat-channel prefix stripping)
     * @param isLeader whether the sender is the gang leader (from gang-chat ★★ prefix)
     */
    private static void tryParsePing(String body, boolean isLeader) {
        // The first format that both matches and parses wins. A NumberFormatException in one
        // format, such as a coordinate beyond int range, returns false and lets the next format
        // try.
        if (tryFormat1(body, isLeader)) return;
        if (tryFormat2(body, isLeader)) return;
        if (tryFormat3(body, isLeader)) return;
        if (tryFormat4(body, isLeader)) return;

        // Fallback: strip a leading "Sender: " prefix and retry all formats,
        // in case the gang-chat prefix wasn't removed by the caller.
        int colonIdx = body.indexOf(':');
        // The index must be above zero, so a body starting with a colon is not retried. The retry
        // uses only the text after the first colon.
        if (colonIdx > 0) {
            String innerBody = body.substring(colonIdx + 1).trim();
            if (tryFormat1(innerBody, isLeader)) return;
            if (tryFormat2(innerBody, isLeader)) return;
            if (tryFormat3(innerBody, isLeader)) return;
            tryFormat4(innerBody, isLeader);
        }
    }

    /**
     * Try to match and register a Format-1 ping.
     * Format 1 has an OPTIONAL HP segment: "| HP 16/20" may be absent.
     * Returns {@code true} if matched and parsed, {@code false} otherwise.
     */
    private static boolean tryFormat1(String body, boolean isLeader) {
        // find() is used rather than matches(), so text before the "[!]" tag or after the optional
        // HP segment does not prevent a match.
        Matcher m = FORMAT1_PATTERN.matcher(body);
        if (!m.find()) return false;
        try {
            String playerName = m.group(1).trim();
            int x = Integer.parseInt(m.group(2));
            int y = Integer.parseInt(m.group(3));
            int z = Integer.parseInt(m.group(4));
            String dimLabel = m.group(5).trim();
            // Without the HP segment both values stay 0. Either both HP groups are present or
            // neither is.
            float hp = 0, maxHp = 0;
            if (m.group(6) != null && m.group(7) != null) {
                hp    = Float.parseFloat(m.group(6));
                maxHp = Float.parseFloat(m.group(7));
            }
            // Formats 1 and 2 carry a display label, which is converted to an id here. Formats 3
            // and 4 pass their dimension text on unchanged.
            String dimId = reverseDimensionLabel(dimLabel);
            LOGGER.info("Parsed Format1 ping: {} at {},{},{} dim={} leader={}",
                    playerName, x, y, z, dimId, isLeader);
            PingManager.onGangChatPing(playerName, x, y, z, hp, maxHp, dimId, isLeader);
            return true;
        } catch (NumberFormatException e) {
            LOGGER.warn("Format1 parse error: {}", e.getMessage());
            return false;
        }
    }

    /**
     * Try to match and register a Format-2 ([GPING]/[TPING]) ping.
     * Format 2 never carries HP data — stored as 0/0.
     * Returns {@code true} if matched and parsed, {@code false} otherwise.
     */
    private static boolean tryFormat2(String body, boolean isLeader) {
        Matcher m = FORMAT2_PATTERN.matcher(body);
        if (!m.find()) return false;
        try {
            String playerName = m.group(1).trim();
            int x = Integer.parseInt(m.group(2));
            int y = Integer.parseInt(m.group(3));
            int z = Integer.parseInt(m.group(4));
            String dimLabel = m.group(5).trim();
            String dimId = reverseDimensionLabel(dimLabel);
            LOGGER.info("Parsed Format2 (TPING) ping: {} at {},{},{} dim={}",
                    playerName, x, y, z, dimId);
            // 0/0 is the same no-data value Format 1 uses when HP is absent.
            PingManager.onGangChatPing(playerName, x, y, z, 0, 0, dimId, isLeader);
            return true;
        } catch (NumberFormatException e) {
            LOGGER.warn("Format2 parse error: {}", e.getMessage());
            return false;
        }
    }

    /**
     * Try to match and register a Format-3 ([!], X:/Y:/Z: axis labels) ping.
     * Format 3 always includes HP; dimension is optional ("unknown" when absent).
     * Returns {@code true} if matched and parsed, {@code false} otherwise.
     */
    private static boolean tryFormat3(String body, boolean isLeader) {
        Matcher m = FORMAT3_PATTERN.matcher(body);
        if (!m.find()) return false;
        try {
            String playerName = m.group(1).trim();
            int x = Integer.parseInt(m.group(2));
            int y = Integer.parseInt(m.group(3));
            int z = Integer.parseInt(m.group(4));
            // Unlike Format 1, HP here may have a decimal part, e.g. "16.5/20".
            float hp    = Float.parseFloat(m.group(5));
            float maxHp = Float.parseFloat(m.group(6));
            String dim  = m.group(7);
            if (dim == null || dim.isBlank()) dim = "unknown";
            LOGGER.info("Parsed Format3 (cosmic-addons) ping: {} at {},{},{} HP:{}/{} DIM:{}",
                    playerName, x, y, z, hp, maxHp, dim);
            PingManager.onGangChatPing(playerName, x, y, z, hp, maxHp, dim, isLeader);
            return true;
        } catch (NumberFormatException e) {
            LOGGER.warn("Format3 parse error: {}", e.getMessage());
            return false;
        }
    }

    /**
     * Try to match and register a Format-4 ping ("Xx Yy Zz" coordinates).
     * Dimension and HP are optional; a missing dimension becomes "unknown".
     * Returns {@code true} if matched and parsed, {@code false} otherwise.
     */
    private static boolean tryFormat4(String body, boolean isLeader) {
        Matcher m = FORMAT4_PATTERN.matcher(body);
        if (!m.find()) return false;
        try {
            String playerName = m.group(1).trim();
            int x = Integer.parseInt(m.group(2));
            int y = Integer.parseInt(m.group(3));
            int z = Integer.parseInt(m.group(4));
            String dim = m.group(5);
            if (dim == null || dim.isBlank()) dim = "unknown";
            float hp = 0, maxHp = 0;
            if (m.group(6) != null && m.group(7) != null) {
                hp    = Float.parseFloat(m.group(6));
                maxHp = Float.parseFloat(m.group(7));
            }
            LOGGER.info("Parsed Format4 (Xx Yy Zz) ping: {} at {},{},{} DIM:{}",
                    playerName, x, y, z, dim);
            PingManager.onGangChatPing(playerName, x, y, z, hp, maxHp, dim, isLeader);
            return true;
        } catch (NumberFormatException e) {
            LOGGER.warn("Format4 parse error: {}", e.getMessage());
            return false;
        }
    }

    /**
     * Reverse-map display labels back to Minecraft dimension IDs.
     *
     * Known labels are mapped explicitly; any other label becomes
     * "minecraft:" + the lowercased label with spaces replaced by underscores.
     * Null or blank labels yield "unknown".
     */
    private static String reverseDimensionLabel(String label) {
        // Examples: "Trainee" becomes "minecraft:outpost_trainee", and "Frontier Woods" becomes
        // "minecraft:frontier_woods".
        if (label == null || label.isBlank()) return "unknown";
        String lower = label.toLowerCase().trim();
        return switch (lower) {
            case "overworld"           -> "minecraft:overworld";
            case "badlands"            -> "minecraft:badlands";
            case "trainee"             -> "minecraft:outpost_trainee";
            case "hero"                -> "minecraft:outpost_hero";
            case "cosmo"               -> "minecraft:outpost_cosmo";
            case "citizen plot"        -> "minecraft:cell_plot_citizen";
            default -> "minecraft:" + lower.replace(' ', '_');
        };
    }
}
