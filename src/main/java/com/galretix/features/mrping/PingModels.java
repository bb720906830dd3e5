/*
 * Plain data holders for the ping feature: a ping as exchanged with the backend, the bodies of
 * create, list and session calls, and the two JSON shapes that PingWebSocket reads from its
 * socket. Fields are public and mutable, apart from those of ActivePing and PingPostResult. Gson
 * maps JSON keys onto these fields by name. The boxed Long and Float fields can be null when a
 * value is absent. PingPostResult is the only type whose instances come solely from factory
 * methods.
 */
package com.galretix.features.mrping;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class PingModels {
    
    /**
     * isLeader is a primitive, so it reads false when a JSON message omits it. health, maxHealth
     * and expiresAt stay null in that case, and PingUtil.formatHealthText and healthFraction then
     * return null.
     */
    @Environment(EnvType.CLIENT)
    public static class Ping {
        public String pingId;
        public String playerName;
        public String playerUuid;
        public double x;
        public double y;
        public double z;
        public long timestamp;
        public String serverId;
        public String dimensionId;
        public Long expiresAt;
        public Float health;
        public Float maxHealth;
        public boolean isLeader;
        
        /**
         * Leaves every field at its default, so an instance can be filled in field by field.
         */
        public Ping() {}
        
        public Ping(String pingId, String playerName, String playerUuid, double x, double y, double z, 
                   long timestamp, String serverId, String dimensionId, Long expiresAt,
                   Float health, Float maxHealth) {
            // Delegates with isLeader false, so callers of the twelve-argument form always get a
            // non-leader ping.
            this(pingId, playerName, playerUuid, x, y, z, timestamp, serverId, dimensionId,
                    expiresAt, health, maxHealth, false);
        }
        
        public Ping(String pingId, String playerName, String playerUuid, double x, double y, double z, 
                   long timestamp, String serverId, String dimensionId, Long expiresAt,
                   Float health, Float maxHealth, boolean isLeader) {
            this.pingId = pingId;
            this.playerName = playerName;
            this.playerUuid = playerUuid;
            this.x = x;
            this.y = y;
            this.z = z;
            this.timestamp = timestamp;
            this.serverId = serverId;
            this.dimensionId = dimensionId;
            this.expiresAt = expiresAt;
            this.health = health;
            this.maxHealth = maxHealth;
            this.isLeader = isLeader;
        }
    }

    // Pairs a ping with its local expiry timestamp
    @Environment(EnvType.CLIENT)
    public static class ActivePing {
        public final Ping ping;
        /**
         * A local millisecond clock value, kept apart from ping.expiresAt, which arrives as a
         * nullable Long.
         */
        public final long expiresAtMs;
        public ActivePing(Ping ping, long expiresAtMs) {
            this.ping = ping; this.expiresAtMs = expiresAtMs;
        }
    }
    
    @Environment(EnvType.CLIENT)
    public static class CreatePingRequest {
        public String playerName;
        public String playerUuid;
        public double x;
        public double y;
        public double z;
        public long timestamp;
        public String serverId;
        public String dimensionId;
        public Float health;
        public Float maxHealth;
        
        public CreatePingRequest(String playerName, String playerUuid, double x, double y, double z, 
                               long timestamp, String serverId, String dimensionId, Float health, 
                               Float maxHealth) {
            this.playerName = playerName;
            this.playerUuid = playerUuid;
            this.x = x;
            this.y = y;
            this.z = z;
            this.timestamp = timestamp;
            this.serverId = serverId;
            this.dimensionId = dimensionId;
            this.health = health;
            this.maxHealth = maxHealth;
        }
    }
    
    @Environment(EnvType.CLIENT)
    public static class CreatePingResponse {
        public boolean success;
        public String message;
        public String pingId;
        public String error;
    }
    
    @Environment(EnvType.CLIENT)
    public static class PingListResponse {
        public boolean success;
        public List<Ping> pings;
    }
    
    @Environment(EnvType.CLIENT)
    public static class SessionRequest {
        public String playerUuid;
        public String playerName;
        
        public SessionRequest(String playerUuid, String playerName) {
            this.playerUuid = playerUuid;
            this.playerName = playerName;
        }
    }
    
    @Environment(EnvType.CLIENT)
    public static class SessionResponse {
        public boolean success;
        public String token;
        public Long expiresAt;
        public String error;
    }
    
    @Environment(EnvType.CLIENT)
    public static class WebSocketMessage {
        public String type;
        public Ping data;
    }
    
    @Environment(EnvType.CLIENT)
    public static class PingRequestMessage {
        public String type;
        public String requestedPlayerName;
    }

    @Environment(EnvType.CLIENT)
    public enum PingPostResultType { SUCCESS, RATE_LIMITED, ERROR }
    
    @Environment(EnvType.CLIENT)
    public static class PingPostResult {
        public final PingPostResultType type;
        public final String pingId;
        public final String error;
        /**
         * Private, so only the factories below build results: SUCCESS carries a pingId, ERROR
         * carries an error, and RATE_LIMITED carries neither, so check type before reading either
         * field.
         */
        private PingPostResult(PingPostResultType type, String pingId, String error) {
            this.type = type; this.pingId = pingId; this.error = error;
        }
        public static PingPostResult success(String pingId) { return new PingPostResult(PingPostResultType.SUCCESS, pingId, null); }
        public static PingPostResult rateLimited() { return new PingPostResult(PingPostResultType.RATE_LIMITED, null, null); }
        public static PingPostResult error(String msg) { return new PingPostResult(PingPostResultType.ERROR, null, msg); }
    }
}
