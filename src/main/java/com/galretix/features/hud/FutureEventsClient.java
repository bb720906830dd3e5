/*
 * Runs the client side of a small binary protocol carried inside a single raw custom payload
 * channel. Each message starts with a protocol version and a message type, both as VarInts. On
 * join, the client resets its state and sends a few hello messages that advertise its capabilities
 * on a tick timer. The server's hello sets which features are honoured. Later widget-state
 * messages feed the events HUD and pet state, and marker deltas maintain a set of entity ids that
 * other code queries through isPeacefulMiningPassThroughEntity.
 */
package com.galretix.features.hud;

import com.galretix.ServerPetState;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

@Environment(EnvType.CLIENT)
public final class FutureEventsClient
{
    /**
     * Every message written or accepted carries this version first; packets with any other version
     * are dropped without touching state.
     */
    private static final int PROTOCOL_VERSION = 1;
    private static final int MESSAGE_CLIENT_HELLO_C2S = 1;
    private static final int MESSAGE_SERVER_HELLO_S2C = 2;
    private static final int MESSAGE_HUD_WIDGET_STATE_S2C = 3;
    private static final int MESSAGE_ENTITY_MARKER_DELTA_S2C = 4;
    /**
     * Bit flags shared by the server hello's feature mask and the client's capability mask; the
     * client advertises both, so CLIENT_CAPABILITIES is 3.
     */
    private static final int SERVER_FEATURE_HUD_WIDGETS = 1 << 0;
    private static final int SERVER_FEATURE_ENTITY_MARKERS = 1 << 1;
    private static final int CLIENT_CAPABILITIES = SERVER_FEATURE_HUD_WIDGETS | SERVER_FEATURE_ENTITY_MARKERS;
    private static final int MARKER_TYPE_PEACEFUL_MINING_PASS_THROUGH = 2;
    private static final String EVENTS_WIDGET_ID = "events";
    private static final String PETS_WIDGET_ID = "pets";
    /**
     * Upper bound checked both when the payload object is built and again when a BinaryReader
     * wraps the bytes.
     */
    private static final int MAX_PACKET_BYTES = 16 * 1024;
    private static final int MAX_STRING_BYTES = 2048;
    private static final int MAX_WIDGET_COUNT = 64;
    private static final int MAX_WIDGET_LINES = 16;
    private static final int MAX_ENTITY_MARKER_DELTA = 2048;
    private static boolean initialized;
    private static boolean serverHudWidgetsSupported;
    private static boolean serverEntityMarkersSupported;
    /**
     * Kept concurrent because it is written from the payload handler and read through the public
     * query, which may run on other paths.
     */
    private static final Set<Integer> peacefulMiningPassThroughIds = ConcurrentHashMap.newKeySet();
    /**
     * Hello scheduling: JOIN sets 4 attempts after a 10-tick wait, and DISCONNECT zeroes both so
     * tickHello stops.
     */
    private static int helloAttemptsRemaining;
    private static int helloCooldownTicks;

    private FutureEventsClient()
    {
    }

    /**
     * Guarded by the flag and synchronized so repeated calls register the channel, receivers and
     * event hooks only once.
     */
    public static synchronized void init()
    {
        if (initialized)
        {
            return;
        }
        initialized = true;
        // Disabled when cosmicprisonsmod is present.
        if (FabricLoader.getInstance().isModLoaded("cosmicprisonsmod"))
        {
            return;
        }
        // The same payload type is registered in both directions, because hello goes
        // client-to-server and everything else comes back on it.
        PayloadTypeRegistry.playS2C().register(RawPayload.TYPE, RawPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(RawPayload.TYPE, RawPayload.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(RawPayload.TYPE, (payload, context) -> handlePayload(payload.payloadBytes()));
        // Joining a server drops anything learned from a previous one and re-arms the hello timer;
        // feature flags stay false until a new server hello arrives.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) ->
        {
            serverHudWidgetsSupported = false;
            serverEntityMarkersSupported = false;
            FutureEventsHud.clearServerEvents();
            ServerPetState.clearAll();
            peacefulMiningPassThroughIds.clear();
            helloAttemptsRemaining = 4;
            helloCooldownTicks = 10;
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) ->
        {
            serverHudWidgetsSupported = false;
            serverEntityMarkersSupported = false;
            FutureEventsHud.clearServerEvents();
            ServerPetState.clearAll();
            peacefulMiningPassThroughIds.clear();
            helloAttemptsRemaining = 0;
            helloCooldownTicks = 0;
        });
        ClientTickEvents.END_CLIENT_TICK.register(client -> tickHello());
    }

    /**
     * Runs each client tick: it waits out the cooldown, then tries one send every 20 ticks. A tick
     * where the channel can't send yet still resets the cooldown but keeps the attempt count. A
     * server reply doesn't change the schedule, so with a sendable channel all four hellos go out.
     */
    private static void tickHello()
    {
        if (helloAttemptsRemaining <= 0)
        {
            return;
        }
        if (helloCooldownTicks > 0)
        {
            helloCooldownTicks--;
            return;
        }
        try
        {
            if (ClientPlayNetworking.canSend(RawPayload.TYPE))
            {
                ClientPlayNetworking.send(new RawPayload(encodeClientHello()));
                helloAttemptsRemaining--;
            }
        }
        catch (Exception ignored)
        {
            helloAttemptsRemaining--;
        }
        helloCooldownTicks = 20;
    }

    /**
     * Any parse error, such as an out-of-bounds count, a truncated packet or an oversized VarInt,
     * lands in the catch. That path clears only the server events, leaving pet state and markers
     * as they were.
     */
    private static void handlePayload(byte[] payload)
    {
        try
        {
            BinaryReader reader = new BinaryReader(payload);
            int protocolVersion = reader.readVarInt();
            int messageType = reader.readVarInt();
            // Both header VarInts are read before the version check, so a short packet fails in
            // the reader instead.
            if (protocolVersion != PROTOCOL_VERSION)
            {
                return;
            }
            if (messageType == MESSAGE_SERVER_HELLO_S2C)
            {
                // The two hello strings are read only to move the reader past them to the feature
                // mask.
                readString(reader, MAX_STRING_BYTES);
                readString(reader, MAX_STRING_BYTES);
                int featureFlags = reader.readVarInt();
                serverHudWidgetsSupported = (featureFlags & SERVER_FEATURE_HUD_WIDGETS) != 0;
                serverEntityMarkersSupported = (featureFlags & SERVER_FEATURE_ENTITY_MARKERS) != 0;
            }
            else if (messageType == MESSAGE_HUD_WIDGET_STATE_S2C)
            {
                readHudWidgets(reader);
            }
            else if (messageType == MESSAGE_ENTITY_MARKER_DELTA_S2C)
            {
                readEntityMarkerDelta(reader);
            }
        }
        catch (Exception ignored)
        {
            FutureEventsHud.clearServerEvents();
        }
    }

    /**
     * A widget-state message is a full snapshot, so a widget missing from it is cleared. Unknown
     * widget ids are still read in full so that the next widget starts at the right byte.
     */
    private static void readHudWidgets(BinaryReader reader)
    {
        int widgetCount = bounded(reader.readVarInt(), MAX_WIDGET_COUNT);
        boolean sawEventsWidget = false;
        boolean sawPetsWidget = false;
        for (int widgetIndex = 0; widgetIndex < widgetCount; widgetIndex++)
        {
            String widgetId = readString(reader, MAX_STRING_BYTES).trim().toLowerCase(Locale.ROOT);
            int lineCount = bounded(reader.readVarInt(), MAX_WIDGET_LINES);
            List<String> lines = new ArrayList<>(lineCount);
            for (int lineIndex = 0; lineIndex < lineCount; lineIndex++)
            {
                lines.add(readString(reader, MAX_STRING_BYTES));
            }
            // A negative VarInt, encoded as five bytes, becomes a TTL of 0.
            int ttlSeconds = Math.max(0, reader.readVarInt());
            if (EVENTS_WIDGET_ID.equals(widgetId))
            {
                sawEventsWidget = true;
                FutureEventsHud.updateServerEvents(lines, ttlSeconds, serverHudWidgetsSupported);
            }
            else if (PETS_WIDGET_ID.equals(widgetId))
            {
                sawPetsWidget = true;
                applyPetsWidget(lines);
            }
        }
        if (!sawEventsWidget)
        {
            FutureEventsHud.clearServerEvents();
        }
        if (!sawPetsWidget)
        {
            ServerPetState.clearAll();
        }
    }

    /**
     * Replaces all pet state with the lines of this message. Each line is pipe-separated with at
     * least seven fields, and field 4 is skipped. For example, "wolf|Wolf|0|2|x|30|-5" gives level
     * 1 because 0 falls back, count 2, active 30 and cooldown 0.
     */
    private static void applyPetsWidget(List<String> lines)
    {
        ServerPetState.clearAll();
        for (String line : lines)
        {
            if (line == null) continue;
            // The -1 limit keeps trailing empty fields, so "a|b|1|1||5|" still splits into seven
            // parts.
            String[] parts = line.split("\\|", -1);
            // Fields used: 0 key, 1 name, 2 level, 3 count, 5 active remaining, 6 cooldown remaining
            if (parts.length < 7) continue;
            String petKey = parts[0].trim();
            if (petKey.isEmpty() || "overflow".equalsIgnoreCase(petKey)) continue;
            String displayName = parts[1].trim();
            int level = parsePositive(parts[2], 1);
            int count = parsePositive(parts[3], 1);
            long activeRem = parseNonNegative(parts[5]);
            long cooldownRem = parseNonNegative(parts[6]);
            ServerPetState.updatePet(petKey, displayName, level, count, activeRem, cooldownRem);
        }
    }

    /**
     * Returns the parsed value only when it is above zero. Zero, negatives, blanks and non-numbers
     * all yield defaultVal.
     */
    private static int parsePositive(String raw, int defaultVal)
    {
        try { int n = Integer.parseInt(raw.trim()); return n > 0 ? n : defaultVal; }
        catch (Exception ignored) { return defaultVal; }
    }

    /**
     * Clamps to zero: "-5", "" and "abc" all give 0.
     */
    private static long parseNonNegative(String raw)
    {
        try { long n = Long.parseLong(raw.trim()); return n > 0 ? n : 0L; }
        catch (Exception ignored) { return 0L; }
    }

    /**
     * The wire layout is a marker type, then the added ids, then the removed ids. Deltas that
     * arrive before the server has advertised entity markers are ignored whole.
     */
    private static void readEntityMarkerDelta(BinaryReader reader)
    {
        if (!serverEntityMarkersSupported)
        {
            return;
        }
        int markerType = reader.readVarInt();
        int addedCount = bounded(reader.readVarInt(), MAX_ENTITY_MARKER_DELTA);
        // The ids are consumed for every marker type so the removed list is read at the right
        // offset, but only the pass-through type changes the set.
        for (int i = 0; i < addedCount; i++)
        {
            int entityId = reader.readVarInt();
            if (markerType == MARKER_TYPE_PEACEFUL_MINING_PASS_THROUGH)
            {
                peacefulMiningPassThroughIds.add(entityId);
            }
        }
        int removedCount = bounded(reader.readVarInt(), MAX_ENTITY_MARKER_DELTA);
        for (int i = 0; i < removedCount; i++)
        {
            int entityId = reader.readVarInt();
            if (markerType == MARKER_TYPE_PEACEFUL_MINING_PASS_THROUGH)
            {
                peacefulMiningPassThroughIds.remove(entityId);
            }
        }
    }

    public static boolean isPeacefulMiningPassThroughEntity(int entityId)
    {
        // Also checks the flag, so ids left from a server that stopped advertising markers report
        // false.
        return serverEntityMarkersSupported && peacefulMiningPassThroughIds.contains(entityId);
    }

    /**
     * Message layout: version, type, client name string, capability mask.
     */
    private static byte[] encodeClientHello()
    {
        BinaryWriter writer = new BinaryWriter();
        writer.writeVarInt(PROTOCOL_VERSION);
        writer.writeVarInt(MESSAGE_CLIENT_HELLO_C2S);
        writer.writeString("galretix-companion", MAX_STRING_BYTES);
        writer.writeVarInt(CLIENT_CAPABILITIES);
        return writer.toByteArray();
    }

    /**
     * Accepts 0..max inclusive; anything else throws and aborts the whole message in
     * handlePayload.
     */
    private static int bounded(int count, int max)
    {
        if (count < 0 || count > max)
        {
            throw new IllegalArgumentException("Count out of bounds: " + count);
        }
        return count;
    }

    private static String readString(BinaryReader reader, int maxBytes)
    {
        int length = bounded(reader.readVarInt(), maxBytes);
        byte[] bytes = reader.readBytes(length);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Sequential cursor over one payload, with every read checked against the array end.
     */
    @Environment(EnvType.CLIENT)
    private static final class BinaryReader
    {
        private final byte[] data;
        private int index;

        private BinaryReader(byte[] data)
        {
            if (data.length > MAX_PACKET_BYTES)
            {
                throw new IllegalArgumentException("Packet too large");
            }
            this.data = data;
        }

        /**
         * Little-endian base-128: each byte adds its low 7 bits at the next 7-bit position, and a
         * set high bit means more bytes follow. The bytes 0xAC 0x02 give 44 + (2 << 7) = 300. A
         * fifth byte that still has its continuation bit pushes the position to 35 and throws, so
         * at most five bytes are read.
         */
        private int readVarInt()
        {
            int value = 0;
            int position = 0;
            while (true)
            {
                byte current = readByte();
                value |= (current & 0x7F) << position;
                if ((current & 0x80) == 0)
                {
                    return value;
                }
                position += 7;
                if (position >= 32)
                {
                    throw new IllegalArgumentException("VarInt too large");
                }
            }
        }

        private byte[] readBytes(int length)
        {
            // The negative check matters because a caller may pass a length that has not gone
            // through bounded.
            if (length < 0 || index + length > data.length)
            {
                throw new IllegalArgumentException("Read past packet end");
            }
            byte[] bytes = Arrays.copyOfRange(data, index, index + length);
            index += length;
            return bytes;
        }

        private byte readByte()
        {
            if (index >= data.length)
            {
                throw new IllegalArgumentException("Read past packet end");
            }
            return data[index++];
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class BinaryWriter
    {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        /**
         * The inverse of readVarInt: 300 writes 0xAC and then 0x02. The unsigned shift makes a
         * negative value end after five bytes instead of looping forever.
         */
        private void writeVarInt(int value)
        {
            int remaining = value;
            while ((remaining & ~0x7F) != 0)
            {
                out.write((remaining & 0x7F) | 0x80);
                remaining >>>= 7;
            }
            out.write(remaining);
        }

        private void writeString(String value, int maxBytes)
        {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            // The limit is measured in UTF-8 bytes, not characters, which matches the length
            // prefix that readString checks.
            if (bytes.length > maxBytes)
            {
                throw new IllegalArgumentException("String too large");
            }
            writeVarInt(bytes.length);
            out.writeBytes(bytes);
        }

        private byte[] toByteArray()
        {
            return out.toByteArray();
        }
    }

    @Environment(EnvType.CLIENT)
    public record RawPayload(byte[] payloadBytes) implements class_8710
    {
        public static final class_8710.class_9154<RawPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("servercompanion", "main"));
        /**
         * Pairs the byte-array constructor and write method with the payload type registered for
         * both directions.
         */
        public static final class_9139<class_9129, RawPayload> CODEC = class_8710.method_56484(RawPayload::write, RawPayload::new);

        public RawPayload(class_9129 buf)
        {
            // Reads the raw bytes from the network buffer, passing MAX_PACKET_BYTES as the limit,
            // and then goes through the size check in the compact constructor.
            this(buf.method_10803(MAX_PACKET_BYTES));
        }

        public RawPayload
        {
            if (payloadBytes.length > MAX_PACKET_BYTES)
            {
                throw new IllegalArgumentException("Companion payload too large");
            }
            // The array is copied on the way in and again in the accessor, so neither the sender
            // nor a receiver can change the stored bytes.
            payloadBytes = payloadBytes.clone();
        }

        private void write(class_9129 buf)
        {
            buf.method_10813(payloadBytes);
        }

        public byte[] payloadBytes()
        {
            return payloadBytes.clone();
        }

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479()
        {
            return TYPE;
        }
    }
}
