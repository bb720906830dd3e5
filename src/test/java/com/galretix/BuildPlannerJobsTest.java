/*
 * Drives the client through Launcher scripts against a temporary game directory and a local
 * JsonFileServer that serves share files. It then checks the drawn lines and the saved
 * config/galretix_build_planner.json. The first test edits a build, tries three imports (an
 * invalid code, an unknown one and a real one), then restarts to read the save back. The second
 * test saves a profileIndex that is not a number and expects the planner to open at the first
 * profile.
 */
package com.galretix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.JsonFileServer;
import standin.Launcher;

/** /pickle set: profiles, tier, enchants and an imported shared build, saved and read at the next start. */
class BuildPlannerJobsTest {
    @TempDir
    Path gameDir;

    @TempDir
    Path shares;

    @Test
    void plannedAndImportedBuildIsSavedAndReadAtTheNextStart() throws Exception {
        // The server serves files from shares, so build_pvp1.json answers the share code pvp1
        // under /api/share/.
        Files.createDirectories(shares.resolve("api/share"));
        Files.writeString(shares.resolve("api/share/build_pvp1.json"), "{\"name\":\"PvP Set\",\"slots\":{\"H\":[{\"name\":\"Aegis\",\"level\":5},"
                + "{\"name\":\"Escapist\",\"level\":4}],\"S\":[{\"name\":\"Lifesteal\",\"level\":9}]}}");
        // Port 0 lets the server pick a free port, which port() reads back.
        JsonFileServer server = new JsonFileServer(0, shares);
        // Set before the script runs, so the import requests go to this local server.
        System.setProperty("galretix.buildShareApiUrl", "http://127.0.0.1:" + server.port() + "/api/share/");
        List<String> out = new ArrayList<>();
        // The finally block stops the server even when the script throws.
        try {
            out.addAll(Launcher.runScript(gameDir, List.of("join singleplayer", "window 1920 1080", "/pickle set", "tick 3",
                    "click 238 52", "click 850 52", "click 730 76", "click 100 280", "click 400 128", "key escape",
                    "click 100 118 right", "render", "click 100 118", "click 295 118", "render", "click 40 520",
                    "click 600 28", "type build_no pe", "click 880 28", "render", "click 600 28", "key backspace", "key backspace", "key backspace",
                    "key backspace", "key backspace", "type nope", "click 880 28", "wait 1000", "render",
                    "click 600 28", "key backspace", "key backspace", "key backspace", "key backspace", "type pvp1", "click 880 28", "wait 1000", "render",
                    "click 100 52", "click 290 52")));
        } finally {
            server.stop();
        }
        // Whitespace is stripped so the prefix check below does not depend on the file's
        // indentation.
        String saved = Files.readString(gameDir.resolve("config/galretix_build_planner.json")).replaceAll("\\s+", "");
        // A second run on the same game directory starts fresh and must read the file saved by the
        // first. Its draw lines join out, so "Profile 1/1: PvP Set" comes from the restart.
        out.addAll(Launcher.runScript(gameDir, List.of("join singleplayer", "window 1920 1080", "/pickle set", "tick 3", "render")));
        // The leading quote ties each text to the start of a drawn string. "Import failed: Illegal
        // character" has no closing quote, so only that prefix of the message is fixed.
        for (String drawn : List.of("\"Aegis IV\"", "\"Aegis VI\"", "\"Import failed: Illegal character", "\"Import failed: HTTP 404\"",
                "\"Imported PvP Set.\"", "\"Profile 1/1: PvP Set\"", "\"Lifesteal IV\"")) {
            assertTrue(out.stream().anyMatch(l -> l.startsWith("[draw] ") && l.contains(drawn)), drawn + " in " + out);
        }
        // buildName reads PvPSet because the whitespace removal above also strips the space inside
        // the string.
        assertTrue(saved.startsWith("{\"profileIndex\":0,\"profiles\":[{\"buildName\":\"PvPSet\",\"gearTier\":\"IRON\",\"stoneWeapon\":true,"
                + "\"pieces\":{\"HELMET\":[{\"id\":\"aegis\",\"level\":5},{\"id\":\"escapist\",\"level\":4}]"), saved);
    }

    @Test
    void savedProfilesWithANonNumericIndexOpenAtTheFirstProfile() throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        // profileIndex holds a string where a number is expected.
        Files.writeString(gameDir.resolve("config/galretix_build_planner.json"), "{\"profileIndex\": \"two\", \"profiles\": [{\"buildName\": \"Mine\"}]}");
        List<String> out = Launcher.runScript(gameDir, List.of("join singleplayer", "window 1920 1080", "/pickle set", "tick 3", "render"));
        assertTrue(out.contains("[draw] button x=8 y=42 w=200 h=20 \"Profile 1/1: Mine\""), out::toString);
    }
}
