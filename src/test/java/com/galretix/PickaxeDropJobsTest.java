/*
 * Tests the pickaxe drop guard by filtering the client's printed lines down to action bar messages
 * and server drop requests and comparing them, in order, with the expected list.
 */
package com.galretix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** The drop key on a held pickaxe: the first press warns, a second within 3 s drops it. */
class PickaxeDropJobsTest {
    @TempDir
    Path gameDir;

    @Test
    void pickaxeDropsOnlyOnASecondPressWithinThreeSeconds() throws Exception {
        // Trace: the first q only warns. After 3100 ms the window has passed, so the next q warns
        // again. The third q, within the window, drops. The held paper stack then drops at once
        // with no warning.
        List<String> out = Launcher.runScript(gameDir, List.of("join singleplayer", "inv 0 minecraft:diamond_pickaxe",
                "key q", "tick", "wait 3100", "key q", "tick", "key q", "tick", "inv 1 minecraft:paper 5", "held 1", "key q", "tick"));
        String warning = "[actionbar] [!] Press drop again to confirm dropping your pickaxe.";
        assertEquals(List.of(warning, warning, "[server] drop held item", "[server] drop held item"),
                out.stream().filter(l -> l.startsWith("[actionbar]") || l.startsWith("[server] drop")).toList());
    }
}
