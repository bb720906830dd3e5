/*
 * Serves a bans.json from a temporary directory over local HTTP with JsonFileServer. Before each
 * test it points the client at that server through the galretix.banpanel.url system property.
 * Scripts then open /banpanel or the settings screen. Runnable steps change, delete or stop the
 * served data between two console lines, so the next refresh sees the change. The checks cover
 * toasts for new entries, the list view and failed fetches.
 */
package com.galretix.features.banpanel;

import static com.galretix.Frames.frame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleInput;
import standin.JsonFileServer;
import standin.Launcher;

/** The ban panel against the local stand-in of the ban list: new punishments as toasts, /banpanel, failed fetches. */
class BanPanelJobsTest {
    /**
     * Click points of the panel's refresh and close buttons at the default window size.
     */
    private static final String REFRESH = "click 60 200";
    private static final String CLOSE = "click 360 200";

    @TempDir
    Path gameDir;
    @TempDir
    Path served;
    private Path bans;
    private JsonFileServer server;

    @BeforeEach
    void serveTwoEntries() throws Exception {
        // The file sits at api/bans.json under the served directory, matching the /api/bans path
        // of the URL.
        bans = Files.createDirectories(served.resolve("api")).resolve("bans.json");
        // Entries are written newest first: b2, then b1.
        write(entry("b2", "Griefer42", "Temporary Ban"), entry("b1", "Spammer7", "Mute"));
        // Port 0 leaves the choice of port to the server, and port() puts the port in use into the
        // URL.
        server = new JsonFileServer(0, served);
        // The property is JVM-wide, so each test sets it again with its own server's port.
        System.setProperty("galretix.banpanel.url", "http://127.0.0.1:" + server.port() + "/api/bans?pageSize=20");
    }

    @AfterEach
    void stopServer() {
        // Runs after every test, including the one that has already stopped the server.
        server.stop();
    }

    /**
     * The id also builds the reason and staff text, so a toast showing "Reason b3" and "Staffb3"
     * belongs to entry b3.
     */
    private static String entry(String id, String user, String type) {
        return "{\"id\":\"" + id + "\",\"username\":\"" + user + "\",\"type\":\"" + type + "\",\"reason\":\"Reason " + id
                + "\",\"duration\":\"7d\",\"issuedAt\":\"2026-01-01T10:00:00Z\",\"staffMember\":\"Staff" + id + "\"}";
    }

    /**
     * Replaces the whole served file, so every write must include all the entries the list should
     * hold.
     */
    private void write(String... entries) throws Exception {
        Files.writeString(bans, "{\"entries\":[" + String.join(",", entries) + "]}");
    }

    /** Runs the client with this config on console lines; a Runnable among them runs between two lines. */
    private List<String> run(String config, Object... steps) throws Exception {
        Files.writeString(Files.createDirectories(gameDir.resolve("config")).resolve("Mexican.json"), config);
        Deque<Object> queue = new ArrayDeque<>(List.of(steps));
        return Launcher.runScript(gameDir, timeout -> {
            Object step = queue.poll();
            if (step instanceof Runnable r) r.run();
            // Each call takes one step: a Runnable runs at once and the client gets "#" for that
            // turn, and an empty queue ends the script.
            return step == null ? ConsoleInput.END : step instanceof String line ? line : "#";
        });
    }

    /**
     * Puts the given entries ahead of the two starting ones, newest first; the checked exception
     * is wrapped because Runnable cannot throw it.
     */
    private Runnable adding(String... newest) {
        return () -> {
            try {
                write(String.join(",", newest), entry("b2", "Griefer42", "Temporary Ban"), entry("b1", "Spammer7", "Mute"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
    }

    @Test
    void laterPollToastsOnlyNewEntriesOldestFirstAsTheTypeSwitchesAllow() throws Exception {
        // The first refresh only loads the two starting entries; the second finds three new ones.
        List<String> out = run("{\"banPanelShowTempMute\":false}", "join singleplayer", "/banpanel", "tick 3", REFRESH,
                "wait 2000", adding(entry("b5", "Dave", "Warning"), entry("b4", "Carol", "Ban"), entry("b3", "Bob", "Temporary Mute")),
                REFRESH, "wait 1000", CLOSE, "wait 400", "render");
        List<String> toast = frame(out, 0).stream().filter(d -> d.startsWith("text")).toList();
        // Taken oldest first, the temporary mute is hidden by banPanelShowTempMute, so the ban is
        // the first toast shown.
        assertTrue(toast.contains("text x=209 y=11 color=#FFFFFFFF \"  Carol\""), toast::toString);
        // The warning waits for its turn, and the two starting entries, already known from the
        // first poll, get no toast.
        assertTrue(toast.stream().noneMatch(d -> d.matches(".*\"  (Dave|Bob|Griefer42|Spammer7)\"")), toast::toString);
    }

    @Test
    void toastsSlideInAtTheCornerAndTakeTurns() throws Exception {
        List<String> out = run("{\"banPanelCorner\":\"BOTTOM_LEFT\"}", "join singleplayer", "/banpanel", "tick 3", REFRESH,
                "wait 2000", adding(entry("b4", "Carol", "Ban"), entry("b3", "Bob", "Warning")), REFRESH, "wait 1000",
                CLOSE, "render", "wait 400", "render", "wait 6300", "render");
        // Rendered right after closing, the toast is still sliding in: its left edge is negative
        // while its top and bottom already sit at 184 and 234.
        assertTrue(frame(out, 0).stream().anyMatch(d -> d.matches("fill -\\d+ 184 -?\\d+ 234 #CC000000")), out::toString);
        // After 400 ms the toast rests at x 6..246. The older warning comes first, with its reason
        // and staff member from entry.
        assertTrue(frame(out, 1).containsAll(List.of("fill 6 184 246 234 #CC000000", "text x=16 y=189 color=#FFFFAA00 \"WARNING\"",
                "text x=58 y=189 color=#FFFFFFFF \"  Bob\"",
                "text x=16 y=202 color=#FFAAAAAA \"Reason b3\"",
                "text x=32 y=216 color=#FFFFFFFF \"Staffb3\"")), out::toString);
        // About 6.3 seconds later, the ban has its turn in the same place, drawn in red.
        assertTrue(frame(out, 2).contains("text x=16 y=189 color=#FFCC0000 \"BAN\""), out::toString);
    }

    @Test
    void testPopUpInTheSettingsShowsTheTestToastAtTheCorner() throws Exception {
        // The scroll reaches the ban panel settings and the click hits the test button; the test
        // toast uses the configured corner too.
        List<String> out = run("{\"banPanelCorner\":\"BOTTOM_LEFT\"}", "join singleplayer", "/pickle", "tick 3",
                "scroll 200 100 -60", "click 330 137", "wait 400", "render");
        assertTrue(frame(out, 0).containsAll(List.of("fill 6 184 246 234 #CC000000", "text x=58 y=189 color=#FFFFFFFF \"  TestPlayer\"")),
                out::toString);
    }

    @Test
    void banPanelListsScrollsRefreshesAndCloses() throws Exception {
        List<String> out = run("{}", "join singleplayer", "/banpanel", "tick 3", REFRESH, "wait 2000",
                adding(entry("b4", "Carol", "Ban"), entry("b3", "Bob", "Warning")), REFRESH, "wait 1000", "render",
                "scroll 200 100 -3", "render", CLOSE);
        // After the second refresh the header counts four entries. The newest is on the first row
        // with its duration at the right, and the status line reports the refresh.
        assertTrue(frame(out, 0).containsAll(List.of("text x=73 y=56 color=#FF999999 \"4 recent entries from cosmicprisons.com/api/bans\"",
                "text x=41 y=75 color=#FFDDDDDD \"  Carol\"", "text x=391 y=75 color=#FF999999 \"7d\"",
                "text x=154 y=176 color=#FF999999 \"Refresh requested...\"")), out::toString);
        // Scrolling down by 3 moves the newest entry out of view and brings the third entry to
        // y=105.
        assertTrue(frame(out, 1).stream().noneMatch(d -> d.contains("Carol")), out::toString);
        assertTrue(frame(out, 1).contains("text x=99 y=105 color=#FFDDDDDD \"  Griefer42\""), out::toString);
        // The close click is the last step, so the closed notice is near the end of the output.
        assertEquals("[screen] closed BanPanelScreen", out.get(out.size() - 3));
    }

    @Test
    void failedFetchesKeepTheListAndTheGameGoesOn() throws Exception {
        // The first failure is a missing file and the second a stopped server; neither may clear
        // the list fetched before.
        List<String> out = run("{}", "join singleplayer", "/banpanel", "tick 3", REFRESH, "wait 2000",
                (Runnable) () -> bans.toFile().delete(), REFRESH, "wait 1000", "render",
                (Runnable) server::stop, REFRESH, "wait 1000", "render", CLOSE, "msg still here");
        // Both renders after the failed fetches still show the two entries from the first fetch.
        for (int n = 0; n < 2; n++) {
            assertTrue(frame(out, n).contains("text x=73 y=56 color=#FF999999 \"2 recent entries from cosmicprisons.com/api/bans\""),
                    out::toString);
        }
        // A chat message still arrives after the panel closes, so the client keeps running.
        assertTrue(out.contains("[chat] still here"), out::toString);
        assertTrue(out.stream().noneMatch(l -> l.startsWith("[console] error")), out::toString);
    }
}
