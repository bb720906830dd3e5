/*
 * Tests pings against a local PingServer. runWithServer writes a config that enables pinging and
 * points at the server's URL, captures everything the client prints by swapping Out's sink for a
 * byte buffer, and feeds console lines through a callback that can first post pings as other
 * players. The assertions read chat, sound, server command and ping-server log lines as well as
 * beam and label draws in chosen renders. The last test needs no server: it feeds gang chat lines
 * in several formats and checks the beams they produce.
 */
package com.galretix;

import static com.galretix.Frames.frame;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleInput;
import standin.Launcher;
import standin.Out;
import standin.PingServer;

/** Gang pings, pings through the ping server and pings read from gang chat, as beams in the world. */
class PingJobsTest {
    @TempDir
    Path gameDir;
    /**
     * Set by runWithServer and stopped after each test; it stays null in tests that never start a
     * server, hence the check in stopServer.
     */
    private PingServer server;

    @AfterEach
    void stopServer() throws Exception {
        if (server != null) server.stop();
    }

    /**
     * Starts the ping server (pings last lifetime seconds), points the ping settings at it and runs
     * the console lines; a line "#post NAME X Y Z DIM" first posts that player's ping to the server.
     */
    private List<String> runWithServer(long lifetime, String... lines) throws Exception {
        // Port 0 lets the server pick a free port, which port() then reports for the URL.
        server = new PingServer(0, "", lifetime);
        String url = "http://127.0.0.1:" + server.port();
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/Mexican.json"), "{\"pingEnabled\": true, \"pingServerUrl\": \"" + url + "\"}");
        // The console callback reads this iterator; once it is empty, returning ConsoleInput.END
        // ends the client run.
        Iterator<String> script = List.of(lines).iterator();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The sink is restored in finally so a failing run does not leave later tests printing
        // into this buffer.
        Out.setSink(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            Launcher.run(gameDir, "Player", true, timeout -> {
                if (!script.hasNext()) return ConsoleInput.END;
                String line = script.next();
                // The post completes before the line is handed on, so the other player's ping is
                // already on the server by the time the client reads that line.
                if (line.startsWith("#post ")) post(url, line.split(" "));
                return line;
            });
        } finally {
            Out.setSink(System.out);
        }
        // \R splits on any line break, so output with \r\n endings still yields clean lines.
        return List.of(bytes.toString(StandardCharsets.UTF_8).split("\\R"));
    }

    /** What another player's client does: a session, then POST /ping with its token. */
    private static void post(String url, String[] w) throws InterruptedException {
        // An IOException is rethrown as UncheckedIOException, while InterruptedException passes
        // through unchanged.
        try {
            postPing(url, w);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void postPing(String url, String[] w) throws IOException, InterruptedException {
        // w holds the words of a "#post" line: w[1] is the name, w[2] to w[4] the coordinates, and
        // w[5] the dimension. The session call gets a token for "uuid-" plus the name, and the
        // ping is sent with that token as a Bearer header. Health is fixed at 18 of 20, which is
        // what the chat notice check expects. The ping response is not read.
        HttpClient http = HttpClient.newHttpClient();
        String session = http.send(HttpRequest.newBuilder(URI.create(url + "/auth/session"))
                .POST(HttpRequest.BodyPublishers.ofString("{\"playerUuid\": \"uuid-" + w[1] + "\", \"playerName\": \"" + w[1] + "\"}"))
                .build(), HttpResponse.BodyHandlers.ofString()).body();
        String token = JsonParser.parseString(session).getAsJsonObject().get("token").getAsString();
        http.send(HttpRequest.newBuilder(URI.create(url + "/ping")).header("Authorization", "Bearer " + token)
                .POST(HttpRequest.BodyPublishers.ofString("{\"x\": " + w[2] + ", \"y\": " + w[3] + ", \"z\": " + w[4]
                        + ", \"serverId\": \"singleplayer\", \"dimensionId\": \"" + w[5] + "\", \"health\": 18, \"maxHealth\": 20}"))
                .build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Substring match over any line, used where only part of a draw or log line is fixed.
     */
    private static boolean has(List<String> lines, String part) {
        return lines.stream().anyMatch(l -> l.contains(part));
    }

    @Test
    void gangPingKeySwitchesChannelPostsPreviewsTheLookedAtPointAndFallsBackWithoutAGang() throws Exception {
        // Trace: the first middle press comes before the switch to gang chat. The second sends
        // ping-1 from (0.5, 64, 0.5), drawn in frame 0. Holding the key while looking at the stone
        // placed at x=30 draws the preview in frame 1, and the release posts ping-2. The "not in a
        // gang" reply then makes the client resend as host ping-3.
        List<String> out = runWithServer(60, "join singleplayer", "wait 1000",
                "hold mouse.middle", "release mouse.middle", "wait 300", "msg Chat channel switched to gang chat", "wait 400",
                "hold mouse.middle", "release mouse.middle", "wait 300", "pos 20 64 0", "render", "pos 0.5 64 0.5", "wait 1500",
                "block 30 65 0 minecraft:stone", "look 270 0", "hold mouse.middle", "wait 200", "render",
                "release mouse.middle", "wait 300", "msg You are not in a gang.", "wait 1000");
        assertTrue(out.contains("[sound] galretix:ping") && out.contains("[chat] [Mexican] Ping sent to gang chat!"), out::toString);
        // The chat line floors the 0.5 coordinates to block numbers and reports full health, since
        // the local player is never damaged.
        assertTrue(out.contains("[server] chat: [!] Player has pinged at 0x 64y 0z minecraft:overworld | HP 20/20 | Facing: South"), out::toString);
        assertTrue(has(frame(out, 0), "beam debug_quads x=0.5 z=0.5") && has(frame(out, 0), "label \"[Player] 20/20 HP\""), out::toString);
        assertTrue(has(frame(out, 1), "beam debug_quads x=30.0 z=0.5") && has(frame(out, 1), "label \"[Preview]\""), out::toString);
        // The channel command must be sent exactly twice during the script.
        assertTrue(out.stream().filter(l -> l.equals("[server] command: g c g")).count() == 2, out::toString);
        assertTrue(has(out, "[ping-server] ping-1 from Player at 0.5 64.0 0.5") && has(out, "[ping-server] ping-2 from Player at 30.0 65.6"), out::toString);
        assertTrue(out.contains("[chat] [Mexican] Fallback: sent as host ping.") && has(out, "[ping-server] ping-3 from Player at 30.0"), out::toString);
    }

    @Test
    void theTruceAndHostPingKeysPingLikeTheGangKey() throws Exception {
        // The truce key only answers with the disabled notice, while the host key posts ping-1
        // from the spawn position.
        List<String> out = runWithServer(60, "join singleplayer", "wait 1000", "key j", "wait 1600", "key h", "wait 500");
        assertTrue(out.contains("[chat] [Mexican] Truce ping is disabled. Enable in /pickle > Ping."), out::toString);
        assertTrue(has(out, "[ping-server] ping-1 from Player at 0.5 64.0 0.5"), out::toString);
    }

    @Test
    void pingsPostedByOthersArriveOverTheSocketUnlessTooFarOrElsewhereAndExpire() throws Exception {
        // Pings live 2 seconds. Of the three posts, only the first is near and in the same
        // dimension: the second is 20,000 blocks away and the third is in the nether. After a
        // further 2000 ms wait, the second render shows that the first has expired.
        List<String> out = runWithServer(2, "join singleplayer", "wait 1500",
                "#post Bob 100 64 -20 minecraft:overworld", "#post Carl 20000 64 0 minecraft:overworld",
                "#post Dana 50 64 0 minecraft:the_nether", "wait 300", "render", "wait 2000", "render");
        // The 102m is the horizontal distance from (0.5, 0.5) to (100, -20): the square root of
        // 99.5² + 20.5² = 10320.5, about 101.6, rounded to 102.
        assertTrue(out.contains("[sound] galretix:ping") && out.contains("[chat] [Mexican] Bob pinged at (100 64 -20) (Overworld) | 18/20 HP | 102m E | Warp: Redstone"), out::toString);
        // The beam spans y from -64 to 320, whatever the ping's own height.
        assertTrue(has(frame(out, 0), "beam debug_quads x=100.0 z=-20.0 y=-64..320") && has(frame(out, 0), "label \"[Bob] 18/20 HP\""), out::toString);
        // A single assertion covers both rejected pings and the expired beam in the later render.
        assertFalse(has(out, "Carl pinged") || has(frame(out, 0), "x=50.0") || has(frame(out, 1), "beam"), out::toString);
    }

    @Test
    void gangChatPingsInEachFormShowABeamAndTheLeadersIsRed() throws Exception {
        // Five chat formats carry pings: gang chat with rank stars, a [GPING] line with commas and
        // a facing, an X:/Y:/Z: line with a DIM, an x/y/z line with a dimension id, and one with
        // no dimension at all.
        List<String> out = Launcher.runScript(gameDir, List.of("join singleplayer",
                "msg [GC] ★★ Alice: [!] Alice has pinged at (40 64 0) (Overworld) | HP 16/20",
                "msg [GPING] Carl at (0, 64, 40) facing north in Overworld.",
                "msg [!] Dave has pinged at X:-40 Y:64 Z:0! HP: 5/20 DIM: minecraft:overworld",
                "msg [GC] Eve: [!] Eve has pinged at 0x 64y -40z minecraft:overworld | HP: 20/20",
                "msg [!] Finn has pinged at 60x 64y 0z | HP: 12/20", "render"));
        List<String> frame = frame(out, 0);
        // Only the starred sender's beam is red; whole-block coordinates are drawn at block
        // centres, so 40 becomes 40.5.
        assertTrue(has(frame, "beam debug_quads x=40.5 z=0.5 y=-64..320 color=#57FF5454"), frame::toString);
        // Negative coordinates also gain 0.5, so -40 is drawn at -39.5.
        for (String beam : List.of("x=0.5 z=40.5", "x=-39.5 z=0.5", "x=0.5 z=-39.5", "x=60.5 z=0.5")) {
            assertTrue(has(frame, "beam debug_quads " + beam + " y=-64..320 color=#575555FF"), frame::toString);
        }
        // Pings read from chat draw labels with their sender's health but add no "[Mexican]" chat
        // notice.
        assertTrue(has(frame, "label \"[Dave] 5/20 HP\"") && has(frame, "label \"[Finn] 12/20 HP\"") && !has(out, "[chat] [Mexican]"), out::toString);
    }
}
