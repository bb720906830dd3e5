/*
 * Test helpers shared by the client tests. run writes the given JSON as config/Mexican.json and
 * hands the console lines to Launcher.runScript. frame then slices the printed lines into groups,
 * one per render, so an assertion can look at a single frame.
 */
package com.galretix;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import standin.Launcher;

/** Runs a client with a config file, and reads its printed lines by `render`. */
public final class Frames {
    private Frames() {
    }

    /** Starts a client with this config file and runs the console lines. */
    public static List<String> run(Path gameDir, String config, String... lines) throws Exception {
        // Files.writeString needs the parent directory to exist, and a fresh temporary game
        // directory has none.
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/Mexican.json"), config);
        return Launcher.runScript(gameDir, List.of(lines));
    }

    /** The lines the n-th `render` drew (counting from 0), without their "[draw] " tag. */
    public static List<String> frame(List<String> out, int n) {
        List<String> draws = new ArrayList<>();
        // Starts at -1 so the first "[render]" line moves it to frame 0, and draw lines printed
        // before any render are never collected.
        int render = -1;
        for (String line : out) {
            // For example, with the lines "[render]", "[draw] a", "[render]", "[draw] b",
            // frame(out, 1) returns ["b"]; substring(7) strips exactly the seven characters of
            // "[draw] ".
            if (line.startsWith("[render]")) render++;
            else if (render == n && line.startsWith("[draw] ")) draws.add(line.substring(7));
        }
        return draws;
    }
}
