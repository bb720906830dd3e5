/*
 * Two Launcher runs share one game directory. The first reorders tasks and sets a colour in the
 * /cluescroll screen, then closes it, and the test reads config/Mexican.json. The second run
 * renders a scroll item, opens the screen, resets and closes it, then renders again.
 */
package com.galretix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/** /cluescroll: the task order and colours the player sets are saved and drawn on clue scrolls. */
class ClueScrollJobsTest {
    @TempDir
    Path gameDir;

    @Test
    void reorderedAndRecolouredTaskIsSavedAndNumberedSoOnTheScrollUntilReset() throws Exception {
        String scroll = "inv 0 minecraft:paper name=\"Clue Scroll\" lore=\"Tasks:|* Tinker a Pickaxe\"";
        Launcher.runScript(gameDir, List.of("join singleplayer", "/cluescroll", "tick 3",
                "click 45 74", "click 80 89", "click 80 89", "click 80 89 right", "click 330 210"));
        // Whitespace is stripped so the contains checks do not depend on formatting.
        String config = Files.readString(gameDir.resolve("config/Mexican.json")).replaceAll("\\s+", "");
        // The colour -1 is 0xFFFFFFFF, which is why the task number is drawn as #FFFFFFFF before
        // the reset.
        assertTrue(config.contains("\"clueScrollOrder\":[0,2,1,3,") && config.contains("\"clueScrollColors\":{\"1\":-1}"), config);
        List<String> out = Launcher.runScript(gameDir, List.of("join singleplayer", scroll, "render",
                "/cluescroll", "tick 3", "click 60 210", "click 330 210", "render"));
        // The last screen close splits the output: draws before it come from before the reset,
        // draws after it from after.
        int second = out.lastIndexOf("[screen] closed ClueScrollScreen");
        assertTrue(out.subList(0, second).contains("[draw] text x=130 y=225 color=#FFFFFFFF \"2\""), out::toString);
        // After the reset, the task's number goes back to 1, in colour #FFFFE65C.
        assertTrue(out.subList(second, out.size()).contains("[draw] text x=130 y=225 color=#FFFFE65C \"1\""), out::toString);
    }
}
