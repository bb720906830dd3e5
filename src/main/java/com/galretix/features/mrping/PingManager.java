package com.galretix.features.mrping;

import com.galretix.ModConfig;
import com.galretix.ModSounds;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Core ping manager: handles ping creation, server API calls, WebSocket (global), and local beam.
 * Responsibilities:
 * - Manage WebSocket connection with backoff
 * - Create and display local beams for instant feedback
 * - Send pings to server via HTTP
 * - Receive pings from server via WebSocket
 * - Trigger chat notifications and sounds
 */
@Environment(EnvType.CLIENT)
public class PingManager {
	private static final Logger LOGGER = LoggerFactory.getLogger("examplemod/PingMgr");

	// Configuration
	private static final long PING_LIFETIME_MS = 60_000; // 60 seconds default beam lifetime

	// State
	private static final ConcurrentHashMap<String, PingModels.ActivePing> active = new ConcurrentHashMap<>();
	private static final ConcurrentHashMap<String, Long> shownChatMessages = new ConcurrentHashMap<>();
	private static final ConcurrentHashMap<String, Long> pendingLocalPings = new ConcurrentHashMap<>();
	private static long lastPingTimeMs = 0L;

	// WebSocket state
	private static volatile boolean wsConnected = false;
	private static volatile boolean wsConnecting = false;
	private static volatile long nextWsAttemptMs = 0L;
	private static int wsFailures = 0;

	// Gang chat fallback state
	private static volatile boolean gangFallbackPending = false;
	private static double gangFallbackX, gangFallbackY, gangFallbackZ;

	// Pending channel-switch payload — deferred until the channel switch is confirmed
	private static volatile String pendingChatPayload = null;
	private static volatile long pendingChatTimeMs = 0L;
	private static final long PENDING_CHAT_TIMEOUT_MS = 3000L;
	/**
	 * Initialize the ping manager.
	 */
	public static void init() {
		LOGGER.info("PingManager initialized");
	}

	/**
	 * Main tick method.
	 * Manages WebSocket connection, context updates, and cleanup.
	 */
	public static void tick(class_310 client) {
		long now = System.currentTimeMillis();

		// Cleanup expired pings and old tracking data
		cleanupExpired(now);

		// Expired beams and stale tracking entries are cleared before the player check, so they
		// still expire while no player is present.
		if (client.field_1724 == null) {
			return;
		}

		// Deferred gang chat fallback, flagged by onNotInGangMessage()
		if (gangFallbackPending) {
			// The flag is cleared first so the fallback runs once per "not in a gang" message, and
			// the held payload is dropped because the channel switch did not happen.
			gangFallbackPending = false;
			pendingChatPayload = null;
			LOGGER.info("Gang ping failed (not in gang), falling back to host ping");
			sendHostPingFallback(client, gangFallbackX, gangFallbackY, gangFallbackZ);
		}

		// Confirmed channel switch timeout — if server didn't confirm within 3s,
		// cancel the deferred payload to avoid leaking it to public chat.
		if (pendingChatPayload != null && now - pendingChatTimeMs > PENDING_CHAT_TIMEOUT_MS) {
			LOGGER.warn("Pending chat payload timed out, cancelling to prevent public chat leak");
			pendingChatPayload = null;
		}

		// Without a server URL and the ping toggle, the WebSocket is never attempted and the
		// session context is not updated.
		boolean serverEnabled = PingConfig.pingEnabled &&
			!PingConfig.pingServerUrl.isBlank();

		if (!serverEnabled) {
			return;
		}

		// Update session context
		PingHttpClient.updateSessionContext(client.field_1724.method_5667().toString(),
			client.field_1724.method_5477().getString());

		// Handle WebSocket connection
		boolean isWsUp = PingWebSocket.isConnected();
		// A new attempt starts only when the socket is down, no attempt is in flight and the
		// backoff time has passed. If the socket reports up while wsConnected is still false, the
		// flag is just synced.
		if (!wsConnected || !isWsUp) {
			if (!isWsUp && !wsConnecting && now >= nextWsAttemptMs) {
				connectWebSocket(client);
			} else if (isWsUp) {
				wsConnected = true;
			}
		}
	}

	/** Called when "You are not in a gang." is received. */
	public static void onNotInGangMessage() {
		// The channel switch failed, so the deferred payload must never be sent.
		pendingChatPayload = null;
		// lastPingTimeMs is set by any ping that passed checkCooldown, host pings included. The
		// fallback itself runs from tick on the game thread, using the coordinates stored by the
		// last gang or truce ping.
		if (System.currentTimeMillis() - lastPingTimeMs < 3000) {
			// A ping was sent within the last 3 seconds: fall back to a host ping on the next tick
			gangFallbackPending = true;
		}
	}

	/**
	 * Called when a gang or truce channel switch is confirmed.
	 * Sends the deferred ping payload, if any.
	 * If no payload is pending, this is a no-op (user switched channel manually).
	 */
	public static void onChatChannelSwitched() {
		if (pendingChatPayload == null) {
			return; // user-initiated switch, not ours
		}
		// The payload is read and cleared before sending, so a second confirmation for the same
		// switch finds nothing and returns early.
		String payload = pendingChatPayload;
		pendingChatPayload = null;

		// Send on the game thread after a short delay
		class_310 client = class_310.method_1551();
		if (client.field_1724 == null || client.field_1724.field_3944 == null) return;

		// The 150 ms wait runs on its own thread so the caller is not blocked. The send is then
		// handed back to the client thread.
		new Thread(() -> {
			try { Thread.sleep(150); } catch (InterruptedException ignored) {}
			client.execute(() -> {
				// The player or its connection may have gone during the delay, so both are checked
				// again before sending.
				if (client.field_1724 != null && client.field_1724.field_3944 != null) {
					client.field_1724.field_3944.method_45729(payload);
					LOGGER.info("Sent ping payload after channel switch confirmation");
				}
			});
		}).start();
	}

	private static void connectWebSocket(class_310 client) {
		if (PingConfig.pingServerUrl.isBlank()) {
			return;
		}

		// This is set before any async work so later ticks cannot start a second connection while
		// this one is pending.
		wsConnecting = true;
		// The server id is captured now. Pings received on this socket stay tied to the server
		// seen at connect time.
		String serverId = PingUtil.currentServerId(client);

		PingHttpClient.ensureSessionToken().thenCompose(hasSession -> {
			if (!hasSession) {
				// Without a session token this completes with false, so the thenAccept below
				// schedules a backoff.
				wsConnecting = false;
				return CompletableFuture.completedFuture(false);
			}
			String token = PingHttpClient.getSessionToken();
			return PingWebSocket.connect(serverId, token,
				(ping) -> client.execute(() -> {
					onServerPingReceived(client, ping);
				}),
				(requestedName) -> client.execute(() -> {
					// Ping requested for this player: ping at own position
					if (client.field_1724 != null && requestedName.equalsIgnoreCase(client.field_1724.method_5477().getString())) {
						createLocalPing();
					}
				}));
		}).thenAccept(connected -> {
			// Both flags are reset on the completing thread. wsFailures only returns to 0 after a
			// successful connect.
			wsConnecting = false;
			wsConnected = connected;
			if (connected) {
				wsFailures = 0;
				LOGGER.info("WebSocket connected");
			} else {
				scheduleWsBackoff();
			}
		}).exceptionally(ex -> {
			// Any exception in the chain, including one from connect itself, counts as a failure
			// for the backoff.
			wsConnecting = false;
			wsConnected = false;
			scheduleWsBackoff();
			return null;
		});
	}

	/**
	 * Delay doubles per consecutive failure. The failure count is capped at 5 and the delay at 60
	 * s.
	 */
	private static void scheduleWsBackoff() {
		wsFailures = Math.min(wsFailures + 1, 5);
		// With failures 1..5 this gives 5 s, 10 s, 20 s, 40 s, then 80 s capped to 60 s. The cap
		// on the count keeps the shift small.
		long backoffMs = Math.min(60_000L, 5_000L * (1L << (wsFailures - 1)));
		nextWsAttemptMs = System.currentTimeMillis() + backoffMs;
		LOGGER.warn("[Ping] WebSocket reconnect in {}s (attempt {})", backoffMs / 1000, wsFailures);
	}

	/**
	 * Disconnect WebSocket and reset the connection state.
	 */
	public static void disconnectWebSocket() {
		// Clearing nextWsAttemptMs and wsFailures lets the next tick reconnect at once with a
		// fresh backoff sequence.
		PingWebSocket.disconnect();
		wsConnected = false;
		wsConnecting = false;
		wsFailures = 0;
		nextWsAttemptMs = 0;
	}

	/**
	 * Create a ping at the player's current position.
	 * Shows local beam immediately and sends to server if possible.
	 */
	public static void createLocalPing() {
		class_310 client = class_310.method_1551();
		class_746 player = client.field_1724;
		if (player == null) {
			return;
		}

		sendHostPing(client, player.method_23317(), player.method_23318(), player.method_23321());
	}

	/**
	 * Create a ping at a specific world position.
	 * Shows local beam immediately and sends to server if possible.
	 */
	public static void createPingAt(double x, double y, double z) {
		class_310 client = class_310.method_1551();
		if (client.field_1724 == null) {
			return;
		}

		sendHostPing(client, x, y, z);
	}

	/**
	 * Send a gang chat ping at the player's current feet position.
	 */
	public static void sendGangPingAtFeet() {
		class_310 client = class_310.method_1551();
		class_746 player = client.field_1724;
		if (player == null) return;
		sendGangPing(client, player.method_23317(), player.method_23318(), player.method_23321());
	}

	/**
	 * Send a gang chat ping at a specific world position.
	 */
	public static void sendGangPingAt(double x, double y, double z) {
		class_310 client = class_310.method_1551();
		if (client.field_1724 == null) return;
		sendGangPing(client, x, y, z);
	}

	/**
	 * Send a truce chat ping at the player's current feet position.
	 */
	public static void sendTrucePingAtFeet() {
		class_310 client = class_310.method_1551();
		class_746 player = client.field_1724;
		if (player == null) return;
		sendTrucePing(client, player.method_23317(), player.method_23318(), player.method_23321());
	}

	/**
	 * Send a truce chat ping at a specific world position.
	 */
	public static void sendTrucePingAt(double x, double y, double z) {
		class_310 client = class_310.method_1551();
		if (client.field_1724 == null) return;
		sendTrucePing(client, x, y, z);
	}

	// Preview ping shown at the cursor
	private static class_243 previewPing = null;
	private static long previewExpiresAtMs = 0L;

	/**
	 * Updates or removes the temporary preview ping.
	 * A null position clears it.
	 */
	public static void updatePreviewPing(class_243 pos) {
		previewPing = pos;
		// The preview lapses 150 ms after the last update, so callers must keep refreshing it
		// while it should stay visible.
		previewExpiresAtMs = pos != null ? System.currentTimeMillis() + 150 : 0L; // ~3 ticks expiry
	}

	/**
	 * Get the current preview ping if it's active and not expired.
	 */
	public static PingModels.ActivePing getPreviewPing() {
		// A new ActivePing is built on each call, always using the player's current uuid and
		// dimension. It never enters the active map.
		if (previewPing == null || System.currentTimeMillis() > previewExpiresAtMs) return null;
		
		class_310 client = class_310.method_1551();
		class_746 player = client.field_1724;
		if (player == null) return null;

		PingModels.Ping p = new PingModels.Ping(
			"preview",
			"Preview", 
			player.method_5667().toString(),
			previewPing.field_1352, previewPing.field_1351, previewPing.field_1350,
			System.currentTimeMillis() / 1000L, null,
			PingUtil.currentDimensionId(client), null, null, null
		);
		return new PingModels.ActivePing(p, previewExpiresAtMs);
	}

	/**
	 * Send a ping to gang chat at the specified position.
	 * Switches to gang chat and queues the payload, shows a local beam,
	 * and also sends the ping to the server in the background.
	 */
	private static void sendGangPing(class_310 client, double x, double y, double z) {
		class_746 player = client.field_1724;
		if (player == null) return;

		// Mod Check
		if (!ModConfig.isModActive()) {
			sendChat(client, "§c[Mexican]§r Mod is disabled.");
			return;
		}

		// Permission Check
		if (!PingConfig.gangChatPingEnabled) {
			sendChat(client, "§6[Mexican]§r Gang ping is disabled. Enable in /pickle > Ping.");
			return;
		}

		// Cooldown Check
		if (!checkCooldown(client)) return;

		// Remember the position in case the gang ping fails (not in gang)
		gangFallbackX = x;
		gangFallbackY = y;
		gangFallbackZ = z;

		// Switch to Gang Chat and queue ping
		String payload = buildPingPayload(client, x, y, z);
		// The payload is held until onChatChannelSwitched confirms the switch. The local beam and
		// the background host ping below run whether or not that confirmation arrives.
		sendChatPing(client, "g c g", payload);

		// Show local beam immediately, without the ping chat message
		createLocalBeamSilent(client, x, y, z);
		sendChat(client, "§6[Mexican]§r §aPing sent to gang chat!");

		// Host ping in background to keep the server beam in sync
		sendHostPingBackground(client, x, y, z);
	}

	/**
	 * Send a ping to truce chat at the specified position.
	 */
	private static void sendTrucePing(class_310 client, double x, double y, double z) {
		class_746 player = client.field_1724;
		if (player == null) return;

		// Mod Check
		if (!ModConfig.isModActive()) {
			sendChat(client, "§c[Mexican]§r Mod is disabled.");
			return;
		}

		// Permission Check
		if (!PingConfig.truceChatPingEnabled) {
			sendChat(client, "§6[Mexican]§r Truce ping is disabled. Enable in /pickle > Ping.");
			return;
		}

		// Cooldown Check
		if (!checkCooldown(client)) return;

		// Remember the position for the fallback
		gangFallbackX = x;
		gangFallbackY = y;
		gangFallbackZ = z;

		// Switch to Truce Chat and queue ping
		String payload = buildPingPayload(client, x, y, z);
		// Truce pings also write the gang fallback coordinates, so a "not in a gang" reply falls
		// back the same way here.
		sendChatPing(client, "g c t", payload);

		// Show local beam immediately, without the ping chat message
		createLocalBeamSilent(client, x, y, z);
		sendChat(client, "§6[Mexican]§r §aPing sent to truce chat!");

		// Host ping in background
		sendHostPingBackground(client, x, y, z);
	}

	/**
	 * Core logic for sending a ping. Checks cooldown, sends to server, and shows local beam.
	 */
	private static void sendHostPing(class_310 client, double x, double y, double z) {
		class_746 player = client.field_1724;
		if (player == null) {
			return;
		}

		// Mod Check
		if (!ModConfig.isModActive()) {
			sendChat(client, "§c[Mexican]§r Mod is disabled.");
			return;
		}

		// Cooldown check: 1 second minimum between regular pings
		if (!checkCooldown(client)) {
			return;
		}

		// Show local beam immediately for instant feedback
		createLocalBeam(client, x, y, z);

		// Send to server if configured
		boolean serverEnabled = PingConfig.pingEnabled &&
			!PingConfig.pingServerUrl.isBlank();

		// With a server configured, success is not announced. Only rate-limit and error results
		// reach chat.
		if (serverEnabled) {
			sendHostPingToServer(client, x, y, z);
		} else {
			sendChat(client, "§6[Mexican]§r §aPing created!");
		}
	}

	private static long lastFallbackMessageMs = 0L;

	/**
	 * Fallback when the user has no gang: sends the ping to the server
	 * if configured, with a notice at most every 5 seconds.
	 */
	private static void sendHostPingFallback(class_310 client, double x, double y, double z) {
		class_746 player = client.field_1724;
		if (player == null) return;

		long now = System.currentTimeMillis();
		boolean serverEnabled = PingConfig.pingEnabled &&
			!PingConfig.pingServerUrl.isBlank();

		// User has no gang/truce - send as host ping instead (local beam already shown)
		if (serverEnabled) {
			sendHostPingToServer(client, x, y, z);
			// The fallback notice is throttled to one every 5 s. The host ping itself is still
			// sent each time.
			if (now - lastFallbackMessageMs > 5000) {
				sendChat(client, "§6[Mexican]§r §eFallback: sent as host ping.");
				lastFallbackMessageMs = now;
			}
		} else if (now - lastFallbackMessageMs > 5000) {
			sendChat(client, "§6[Mexican]§r §eNot in a gang — beam shown locally only.");
			lastFallbackMessageMs = now;
		}
	}

	/**
	 * Sends a host ping to the server in the background if the server is configured.
	 * Used when gang/truce pings are pushed to chat to keep the beam in sync.
	 */
	private static void sendHostPingBackground(class_310 client, double x, double y, double z) {
		boolean serverEnabled = PingConfig.pingEnabled &&
			!PingConfig.pingServerUrl.isBlank();
		// Unlike sendHostPing, this skips the cooldown because the gang or truce caller already
		// passed checkCooldown.
		if (!serverEnabled) return;

		// No cooldown check, no local beam (already created silently)
		sendHostPingToServer(client, x, y, z);
	}

	/** Internal helper — sends a CreatePingRequest to the server. */
	private static void sendHostPingToServer(class_310 client, double x, double y, double z) {
		class_746 player = client.field_1724;
		if (player == null) return;

		float hp = player.method_6032();
		float maxHp = player.method_6063();
		String serverId = PingUtil.currentServerId(client);
		String dimId = PingUtil.currentDimensionId(client);
		String playerName = player.method_5477().getString();
		String playerUuid = player.method_5667().toString();
		// nowMs is the send time recorded in pendingLocalPings on success. The server echo is
		// matched against it within 5 s.
		long nowMs = System.currentTimeMillis();
		long nowSeconds = nowMs / 1000;

		PingHttpClient.postPing(new PingModels.CreatePingRequest(
			playerName,
			playerUuid,
			x, y, z,
			nowSeconds,
			serverId,
			dimId,
			hp,
			maxHp
		)).thenAccept(result -> client.execute(() -> {
			switch (result.type) {
				case SUCCESS:
					// This is keyed by player uuid, so only the most recent successful send is
					// remembered.
					pendingLocalPings.put(playerUuid, nowMs);
					if (result.pingId != null) {
						// Re-key the local beam under the server's ping id
						String existingKey = null;
						// The active map holds at most one beam per uuid, since every insert first
						// removes the same uuid. The first match is therefore the local beam for
						// this player.
						for (Map.Entry<String, PingModels.ActivePing> entry : active.entrySet()) {
							if (entry.getValue().ping.playerUuid.equals(playerUuid)) {
								existingKey = entry.getKey();
								break;
							}
						}
						if (existingKey != null) {
							PingModels.ActivePing existing = active.remove(existingKey);
							if (existing != null) {
								// The ping id is changed before re-inserting, so the entry's key
								// and its pingId agree. A later WebSocket echo then finds it
								// through containsKey.
								existing.ping.pingId = result.pingId;
								active.put(result.pingId, existing);
							}
						}
					}
					break;
				case RATE_LIMITED:
					sendChat(client, "§6[Mexican]§r §eServer: please wait before pinging again.");
					break;
				case ERROR:
					sendChat(client, "§6[Mexican]§r §cServer: " + result.error);
					break;
			}
		})).exceptionally(ex -> {
			client.execute(() -> sendChat(client, "§6[Mexican]§r §cServer error: " + ex.getMessage()));
			return null;
		});
	}

	/** Returns true if the ping is allowed (at least 1s since last). */
	private static boolean checkCooldown(class_310 client) {
		long nowMs = System.currentTimeMillis();
		if (nowMs - lastPingTimeMs < 1000) {
			// The remaining time never shows below 0.1 s. For example, 950 ms elapsed gives 0.05,
			// which is shown as "0.1s".
			double remaining = Math.max(0.1, (1000 - (nowMs - lastPingTimeMs)) / 1000.0);
			sendChat(client, String.format("§6[Mexican]§r Please wait %.1fs before pinging again.", remaining));
			return false;
		}
		// The cooldown only advances on an allowed ping, so rejected attempts do not extend the
		// wait.
		lastPingTimeMs = nowMs;
		return true;
	}

	private static String buildPingPayload(class_310 client, double x, double y, double z) {
		class_746 player = client.field_1724;
		String playerName = player.method_5477().getString();
		// Math.floor gives the containing block for negative coordinates, for example -0.5 becomes
		// -1, where a plain cast would give 0.
		int ix = (int) Math.floor(x), iy = (int) Math.floor(y), iz = (int) Math.floor(z);
		float hp = player.method_6032(), maxHp = player.method_6063();
		String dimId = PingUtil.currentDimensionId(client);
		String hpStr = trimHp(hp);
		String maxHpStr = trimHp(maxHp);
		// Get player facing direction for teammates
		String facing = player.method_5735().method_10151();
		// The first letter is capitalised, for example "north" becomes "North". An empty name
		// becomes "Unknown".
		facing = facing.isEmpty() ? "Unknown" : Character.toUpperCase(facing.charAt(0)) + facing.substring(1);
		return "[!] " + playerName + " has pinged at " + ix + "x " + iy + "y " + iz + "z " + dimId + " | HP " + hpStr + "/" + maxHpStr + " | Facing: " + facing;
	}

	private static void sendChatPing(class_310 client, String chatCommand, String payload) {
		if (client.field_1724 == null || client.field_1724.field_3944 == null) return;
		// Store the payload — it is only sent once the channel switch is confirmed
		// (onChatChannelSwitched); otherwise it is cleared and never leaks.
		pendingChatPayload = payload;
		// tick drops the payload if no confirmation arrives within PENDING_CHAT_TIMEOUT_MS of this
		// time.
		pendingChatTimeMs = System.currentTimeMillis();
		client.field_1724.field_3944.method_45730(chatCommand);
	}

	/** Shows the local beam without the ping chat message; the ping sound still plays. */
	private static void createLocalBeamSilent(class_310 client, double x, double y, double z) {
		class_746 player = client.field_1724;
		if (player == null) return;

		long nowMs = System.currentTimeMillis();
		String playerName = player.method_5477().getString();
		String playerUuid = player.method_5667().toString();
		String dimId = PingUtil.currentDimensionId(client);
		// The id contains the millisecond time. Two beams created by one player in the same
		// millisecond would share an id.
		String localId = "local:" + playerName + ":" + nowMs;

		PingModels.Ping localPing = new PingModels.Ping(
			localId,
			playerName,
			playerUuid,
			x, y, z,
			nowMs / 1000,
			null,
			dimId,
			null,
			player.method_6032(),
			player.method_6063()
		);

		long expires = nowMs + PING_LIFETIME_MS;
		// Any earlier beam from this player is replaced, matching the one-beam-per-uuid rule in
		// onReceivedPing.
		active.entrySet().removeIf(e -> e.getValue().ping.playerUuid.equals(playerUuid));
		active.put(localPing.pingId, new PingModels.ActivePing(localPing, expires));
		// The local id is marked as shown so later processing under this id plays no sound and
		// posts no chat.
		shownChatMessages.put(localPing.pingId, nowMs);

		try {
			player.method_5783(ModSounds.PING, 0.7f, 1.0f);
		} catch (Exception ignored) {}
	}

	/**
	 * Create a local beam entry for immediate visual feedback.
	 */
	private static void createLocalBeam(class_310 client, double x, double y, double z) {
		class_746 player = client.field_1724;
		if (player == null) {
			return;
		}

		long nowMs = System.currentTimeMillis();
		String playerName = player.method_5477().getString();
		String playerUuid = player.method_5667().toString();
		String serverId = PingUtil.currentServerId(client);
		String dimId = PingUtil.currentDimensionId(client);
		String localId = "local:" + playerName + ":" + nowMs;

		PingModels.Ping localPing = new PingModels.Ping(
			localId,
			playerName,
			playerUuid,
			x, y, z,
			nowMs / 1000,
			serverId,
			dimId,
			null,
			player.method_6032(),
			player.method_6063()
		);

		// This goes through the normal receive path, so the local beam obeys the distance filter
		// and posts the ping chat line.
		onReceivedPing(localPing, true);
	}

	private static String trimHp(float hp) {
		// Whole values print without decimals, for example 20.0 becomes "20". Other values keep
		// one decimal, for example 13.5 becomes "13.5". Locale.US keeps the dot as the decimal
		// separator.
		if (Math.abs(hp - Math.round(hp)) < 0.001f) {
			return String.valueOf(Math.round(hp));
		}
		return String.format(Locale.US, "%.1f", hp);
	}

	/**
	 * Handle ping received from server WebSocket.
	 * Own pings are only accepted if they match a recently sent or already shown ping.
	 */
	private static void onServerPingReceived(class_310 client, PingModels.Ping ping) {
		if (client.field_1724 == null) {
			return;
		}

		String myUuid = client.field_1724.method_5667().toString();
		boolean isOwn = myUuid.equals(ping.playerUuid);

		if (isOwn) {
			// Check if this is a duplicate of a local ping we already showed
			long pingTimeMs = ping.timestamp * 1000L;
			// The timestamp is in seconds, so an echo is accepted if it lies within 5 s of the
			// recorded send time in milliseconds.
			boolean hasPending = pendingLocalPings.entrySet().stream()
				.anyMatch(e -> e.getKey().equals(myUuid) &&
					Math.abs(pingTimeMs - e.getValue()) < 5000);
			boolean alreadyHave = active.containsKey(ping.pingId);

			// Own pings that are neither pending nor already known are dropped, so no extra beam
			// appears for them.
			if (hasPending || alreadyHave) {
				// Promote local beam to server beam (silent)
				pendingLocalPings.remove(myUuid);
				onReceivedPing(ping, true, false);
			}
		} else {
			// Pings from other players show a beam with chat notification
			onReceivedPing(ping, false);
		}
	}

	/**
	 * Handle an in-game chat ping message from another player.
	 */
	public static void onGangChatPing(String playerName, int x, int y, int z, float hp, float maxHp, String dim, boolean isLeader) {
		class_310 client = class_310.method_1551();
		if (client.field_1724 == null) {
			return;
		}
		
		// Skip own gang chat pings — the local beam was already created when sending
		String myName = client.field_1724.method_5477().getString();
		if (playerName.equalsIgnoreCase(myName)) {
			LOGGER.debug("Skipping own gang chat ping from {}", playerName);
			return;
		}

		// Skip if a ping from this player within 1 block (X/Z) was added in the last 5 seconds.
		long now = System.currentTimeMillis();
		// Duplicates are matched by name, an X/Z distance of at most 1 and an age under 5 s. Y and
		// dimension are not compared.
		boolean isDuplicate = active.values().stream().anyMatch(ap -> {
			PingModels.Ping p = ap.ping;
			return p.playerName.equals(playerName) &&
				   Math.abs((int) p.x - x) <= 1 &&
				   Math.abs((int) p.z - z) <= 1 &&
				   (now - (p.timestamp * 1000L)) < 5000; // within 5 seconds
		});
		if (isDuplicate) {
			LOGGER.debug("Gang chat ping from {} is duplicate of server ping, skipping", playerName);
			return;
		}

		String localId = "gangchat:" + playerName + ":" + now;

		// The uuid here is built from the name, so this beam replaces earlier chat pings from the
		// same name but not that player's server beam.
		PingModels.Ping ping = new PingModels.Ping(
			localId,
			playerName,
			"gangchat:" + playerName,
			x + 0.5, y, z + 0.5,
			now / 1000,
			null,
			dim,
			null,
			hp,
			maxHp,
			isLeader
		);
		
		// Chat pings show no chat line. The sender is known not to be this player, so the quieter
		// sound plays.
		onReceivedPing(ping, false, false);
		LOGGER.info("Added gang chat ping from {} at {},{},{} leader={}", playerName, x, y, z, isLeader);
	}

	/**
	 * Process a received ping. Filter by distance, add to map, trigger chat/sound.
	 * Skips chat/sound if ping was already displayed (duplicate guard).
	 */
	private static void onReceivedPing(PingModels.Ping ping, boolean isOwnPing) {
		onReceivedPing(ping, isOwnPing, true);
	}

	/**
	 * Process a received ping with optional chat message suppression.
	 */
	private static void onReceivedPing(PingModels.Ping ping, boolean isOwnPing, boolean showChat) {
		class_310 client = class_310.method_1551();
		class_746 player = client.field_1724;
		if (player == null) {
			return;
		}

		// Apply distance filter on 2D distance (X/Z)
		double dist = PingUtil.distance2D(player.method_23317(), player.method_23321(), ping.x, ping.z);
		// Out-of-range pings are rejected before anything else, so they neither replace an
		// existing beam nor notify.
		if (dist > PingConfig.pingMaxDistance) {
			return;
		}

		// alreadyShown is read before the same-player removal below, so replacing a beam does not
		// reset its shown state.
		long now = System.currentTimeMillis();

		// Check if we've already shown this ping to us
		boolean alreadyShown = shownChatMessages.containsKey(ping.pingId);

		// Remove any existing pings from the same player (replace old beam)
		active.entrySet().removeIf(e -> e.getValue().ping.playerUuid.equals(ping.playerUuid));

		// Add to active pings map
		long timestampMs = ping.timestamp * 1000L;
		long expires;
		// expiresAt and timestamp are in seconds. Without expiresAt the beam lasts
		// PING_LIFETIME_MS from the ping's own timestamp, not from when it arrived.
		if (ping.expiresAt != null) {
			expires = ping.expiresAt * 1000L;
		} else {
			expires = timestampMs + PING_LIFETIME_MS;
		}

		active.put(ping.pingId, new PingModels.ActivePing(ping, expires));

		// Show chat message and sound only once per ping (skip the message if showChat is false)
		if (!alreadyShown && showChat) {
			shownChatMessages.put(ping.pingId, now);

			try {
				player.method_5783(ModSounds.PING, 0.7f, 1.0f);
			} catch (Exception ignored) {}

			// Build and send chat message with direction, distance, and health/leader info
			String dir = PingUtil.direction8(player.method_23317(), player.method_23321(), ping.x, ping.z);
			// The distance is rounded for display, while the coordinates below are truncated
			// toward zero by the int casts.
			int distInt = (int) Math.round(dist);

			// Format dimension label
			String dimLabel = PingUtil.formatDimensionLabel(ping.dimensionId);

			// Format HP/leader text
			String healthText = PingUtil.formatHealthText(ping);
			
			// Calculate closest warp
			String closestWarp = PingUtil.getClosestWarp(ping.x, ping.z);

			StringBuilder msg = new StringBuilder();
			msg.append("§6[Mexican]§r ").append(ping.playerName);
			msg.append(" pinged at §e(").append((int) ping.x).append(" ").append((int) ping.y).append(" ").append((int) ping.z).append(")§r");
			msg.append(" §7(").append(dimLabel).append(")§r");
			
			if (healthText != null) {
				msg.append(" §c| ").append(healthText).append("§r");
			}
			
			msg.append(" §b| ").append(distInt).append("m ").append(dir);
			msg.append("§r §a| Warp: ").append(closestWarp).append("§r");

			sendChat(client, msg.toString());
		} else if (!alreadyShown) {
			// Silent ping: no chat message, only a quieter sound
			shownChatMessages.put(ping.pingId, now);

			// Play sound unless it's my own ping
			boolean isMine = ping.playerName != null && ping.playerName.equalsIgnoreCase(player.method_5477().getString());
			// The comparison is by name, not uuid, so this also silences promoted own server
			// pings.
			if (!isMine) {
				try {
					player.method_5783(ModSounds.PING, 0.4f, 1.0f);
				} catch (Exception ignored) {}
			}
		}
	}

	/**
	 * Get all currently active pings for rendering.
	 */
	public static Collection<PingModels.ActivePing> getActivePings() {
		// This returns the live values view of a concurrent map. Callers may iterate it while
		// ticks remove entries, and they see those changes.
		return active.values();
	}

	/**
	 * Clean up expired pings and old chat message tracking data.
	 */
	private static void cleanupExpired(long now) {
		// Remove expired pings
		active.entrySet().removeIf(e -> e.getValue().expiresAtMs <= now);

		// Clean up chat message tracking for old pings
		shownChatMessages.entrySet().removeIf(e -> now - e.getValue() > 120_000); // 2 minutes

		// Clean up local ping tracking for old entries
		pendingLocalPings.entrySet().removeIf(e -> now - e.getValue() > 10_000);
	}

	/**
	 * Send a chat message to the local player, if present.
	 */
	private static void sendChat(class_310 client, String msg) {
		// Messages are shown only to the local player and are skipped when there is none.
		if (client.field_1724 != null) {
			client.field_1724.method_7353(class_2561.method_43470(msg), false);
		}
	}
}
